/*
 * Binds the pad-list layout: a FrameLayout root holding a RecyclerView and an empty-state
 * TextView, each looked up once by id and kept in a final field. inflate builds the view tree and
 * passes it to bind, which throws a NullPointerException naming the first child id it cannot find.
 */
package com.talbera.device.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.device.R;

public final class DeviceFragmentPadLargeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvPadList;

  @NonNull
  public final TextView tvPadEmpty;

  private DeviceFragmentPadLargeBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvPadList,
      @NonNull TextView tvPadEmpty) {
    this.rootView = rootView;
    this.rvPadList = rvPadList;
    this.tvPadEmpty = tvPadEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceFragmentPadLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceFragmentPadLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params; adding to it is a
    // separate step. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.device_fragment_pad_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceFragmentPadLargeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the missing child's id
    // for the message below.
    missingId: {
      id = R.id.rv_pad_list;
      RecyclerView rvPadList = rootView.findViewById(id);
      if (rvPadList == null) {
        break missingId;
      }

      id = R.id.tv_pad_empty;
      TextView tvPadEmpty = rootView.findViewById(id);
      if (tvPadEmpty == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout, or the cast throws ClassCastException.
      return new DeviceFragmentPadLargeBinding((FrameLayout) rootView, rvPadList, tvPadEmpty);
    }
    // getResourceName gives the package:type/name form of the id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
