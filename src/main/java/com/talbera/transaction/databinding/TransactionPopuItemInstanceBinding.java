/*
 * View binding for the transaction_popu_item_instance layout: bind finds the check mark, icon and
 * name views by id and returns a binding only when all three exist, with the root cast to
 * LinearLayout. A missing view raises a NullPointerException carrying its resource name.
 */
package com.talbera.transaction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.transaction.R;

public final class TransactionPopuItemInstanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivInsIcon;

  @NonNull
  public final TextView tvInsName;

  private TransactionPopuItemInstanceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCheck,
      @NonNull ImageView ivInsIcon,
      @NonNull TextView tvInsName) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivInsIcon = ivInsIcon;
    this.tvInsName = tvInsName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionPopuItemInstanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionPopuItemInstanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind gets the layout root; when attachToParent is true, the root is
    // added to parent afterwards, and parent then must not be null.
    View root = inflater.inflate(R.layout.transaction_popu_item_instance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionPopuItemInstanceBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so after a break it holds the first view that was absent.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = rootView.findViewById(id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_ins_icon;
      ImageView ivInsIcon = rootView.findViewById(id);
      if (ivInsIcon == null) {
        break missingId;
      }

      id = R.id.tv_ins_name;
      TextView tvInsName = rootView.findViewById(id);
      if (tvInsName == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new TransactionPopuItemInstanceBinding((LinearLayout) rootView, ivCheck, ivInsIcon, tvInsName);
    }
    // For example, if only iv_check is found, the message ends in id/iv_ins_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
