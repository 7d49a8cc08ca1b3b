/*
 * View binding for the share dialog layout. It holds the root LinearLayout and its five
 * share-target TextViews. It is created either by inflating the layout or by binding an already
 * inflated root, and it fails at once if any expected view is absent.
 */
package com.talbera.basic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.basic.R;

public final class BasicDialogShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvShareCircleFriends;

  @NonNull
  public final TextView tvShareLink;

  @NonNull
  public final TextView tvShareQq;

  @NonNull
  public final TextView tvShareQqSpace;

  @NonNull
  public final TextView tvShareWechat;

  private BasicDialogShareBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvShareCircleFriends,
      @NonNull TextView tvShareLink,
      @NonNull TextView tvShareQq,
      @NonNull TextView tvShareQqSpace,
      @NonNull TextView tvShareWechat) {
    this.rootView = rootView;
    this.tvShareCircleFriends = tvShareCircleFriends;
    this.tvShareLink = tvShareLink;
    this.tvShareQq = tvShareQq;
    this.tvShareQqSpace = tvShareQqSpace;
    this.tvShareWechat = tvShareWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicDialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false and adds the view to the parent afterwards, so bind always
   * gets the layout's own root rather than the parent.
   */
  @NonNull
  public static BasicDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.basic_dialog_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicDialogShareBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: the lookups run in order, and the first one that finds nothing breaks out
    // with id still holding that view's id.
    missingId: {
      id = R.id.tv_share_circle_friends;
      TextView tvShareCircleFriends = rootView.findViewById(id);
      if (tvShareCircleFriends == null) {
        break missingId;
      }

      id = R.id.tv_share_link;
      TextView tvShareLink = rootView.findViewById(id);
      if (tvShareLink == null) {
        break missingId;
      }

      id = R.id.tv_share_qq;
      TextView tvShareQq = rootView.findViewById(id);
      if (tvShareQq == null) {
        break missingId;
      }

      id = R.id.tv_share_qq_space;
      TextView tvShareQqSpace = rootView.findViewById(id);
      if (tvShareQqSpace == null) {
        break missingId;
      }

      id = R.id.tv_share_wechat;
      TextView tvShareWechat = rootView.findViewById(id);
      if (tvShareWechat == null) {
        break missingId;
      }

      // The cast assumes that the layout root is a LinearLayout.
      return new BasicDialogShareBinding((LinearLayout) rootView, tvShareCircleFriends, tvShareLink, tvShareQq, tvShareQqSpace, tvShareWechat);
    }
    // Turns the missing id into its resource name, in the package:id/name form such as
    // com.talbera.basic:id/tv_share_qq, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
