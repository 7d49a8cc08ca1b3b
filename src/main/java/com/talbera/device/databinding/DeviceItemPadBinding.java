/*
 * Binds one pad list item: a LinearLayout root with an instance icon, a screenshot view, a name
 * text and a remaining-time text. The inflate overloads build the item and hand it to bind. bind
 * checks the four children in order and throws a NullPointerException naming the first missing id,
 * so a returned binding has every field set.
 */
package com.talbera.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.device.R;

public final class DeviceItemPadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivInsIcon;

  @NonNull
  public final SimpleDraweeView sdvScreenshot;

  @NonNull
  public final TextView tvInsName;

  @NonNull
  public final TextView tvLeftTime;

  private DeviceItemPadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivInsIcon,
      @NonNull SimpleDraweeView sdvScreenshot,
      @NonNull TextView tvInsName,
      @NonNull TextView tvLeftTime) {
    this.rootView = rootView;
    this.ivInsIcon = ivInsIcon;
    this.sdvScreenshot = sdvScreenshot;
    this.tvInsName = tvInsName;
    this.tvLeftTime = tvLeftTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceItemPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceItemPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false. The parent still supplies layout params, and the view is
    // added to it only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.device_item_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceItemPadBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. On the first null, break leaves this block with id set to that
    // child's id, so if both icon and screenshot are absent the error names the icon.
    missingId: {
      id = R.id.iv_ins_icon;
      ImageView ivInsIcon = rootView.findViewById(id);
      if (ivInsIcon == null) {
        break missingId;
      }

      id = R.id.sdv_screenshot;
      SimpleDraweeView sdvScreenshot = rootView.findViewById(id);
      if (sdvScreenshot == null) {
        break missingId;
      }

      id = R.id.tv_ins_name;
      TextView tvInsName = rootView.findViewById(id);
      if (tvInsName == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView tvLeftTime = rootView.findViewById(id);
      if (tvLeftTime == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. A root that is not a LinearLayout fails with
      // ClassCastException.
      return new DeviceItemPadBinding((LinearLayout) rootView, ivInsIcon, sdvScreenshot, tvInsName, tvLeftTime);
    }
    // The resource name of the missing id goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
