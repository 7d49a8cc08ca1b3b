/*
 * View binding for the other_activity_settings_switch layout: inflate builds the view tree and
 * passes its root to bind. bind looks up every child view by id and hands them all to the private
 * constructor, so an instance exists only when all eleven views are found. The root itself is cast
 * to LinearLayout, so the layout root must be one.
 */
package com.talbera.other.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.other.R;

public final class OtherActivitySettingsSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSwitch1;

  @NonNull
  public final LinearLayout llSwitch2;

  @NonNull
  public final LinearLayout llSwitch3;

  @NonNull
  public final LinearLayout llSwitch4;

  @NonNull
  public final TextView tvItem1;

  @NonNull
  public final TextView tvItem2;

  @NonNull
  public final TextView tvItem3;

  @NonNull
  public final CheckBox cbSwitch1;

  @NonNull
  public final CheckBox cbSwitch2;

  @NonNull
  public final CheckBox cbSwitch3;

  @NonNull
  public final CheckBox cbSwitch4;

  private OtherActivitySettingsSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSwitch1,
      @NonNull LinearLayout llSwitch2,
      @NonNull LinearLayout llSwitch3,
      @NonNull LinearLayout llSwitch4,
      @NonNull TextView tvItem1,
      @NonNull TextView tvItem2,
      @NonNull TextView tvItem3,
      @NonNull CheckBox cbSwitch1,
      @NonNull CheckBox cbSwitch2,
      @NonNull CheckBox cbSwitch3,
      @NonNull CheckBox cbSwitch4) {
    this.rootView = rootView;
    this.llSwitch1 = llSwitch1;
    this.llSwitch2 = llSwitch2;
    this.llSwitch3 = llSwitch3;
    this.llSwitch4 = llSwitch4;
    this.tvItem1 = tvItem1;
    this.tvItem2 = tvItem2;
    this.tvItem3 = tvItem3;
    this.cbSwitch1 = cbSwitch1;
    this.cbSwitch2 = cbSwitch2;
    this.cbSwitch3 = cbSwitch3;
    this.cbSwitch4 = cbSwitch4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherActivitySettingsSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to resolve against and are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtherActivitySettingsSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching, so inflate returns the layout's own
    // root rather than the parent, and bind receives that root; the parent is used only to build
    // matching layout params.
    View root = inflater.inflate(R.layout.other_activity_settings_switch, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherActivitySettingsSwitchBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of this block leaves id naming
    // the first view that was not found, and the later lookups are skipped.
    missingId: {
      id = R.id.ll_switch1;
      // findViewById searches rootView and all its descendants, returning the first match.
      LinearLayout llSwitch1 = rootView.findViewById(id);
      if (llSwitch1 == null) {
        break missingId;
      }

      id = R.id.ll_switch2;
      LinearLayout llSwitch2 = rootView.findViewById(id);
      if (llSwitch2 == null) {
        break missingId;
      }

      id = R.id.ll_switch3;
      LinearLayout llSwitch3 = rootView.findViewById(id);
      if (llSwitch3 == null) {
        break missingId;
      }

      id = R.id.ll_switch4;
      LinearLayout llSwitch4 = rootView.findViewById(id);
      if (llSwitch4 == null) {
        break missingId;
      }

      id = R.id.tv_item1;
      TextView tvItem1 = rootView.findViewById(id);
      if (tvItem1 == null) {
        break missingId;
      }

      id = R.id.tv_item2;
      TextView tvItem2 = rootView.findViewById(id);
      if (tvItem2 == null) {
        break missingId;
      }

      id = R.id.tv_item3;
      TextView tvItem3 = rootView.findViewById(id);
      if (tvItem3 == null) {
        break missingId;
      }

      id = R.id.cb_switch1;
      CheckBox cbSwitch1 = rootView.findViewById(id);
      if (cbSwitch1 == null) {
        break missingId;
      }

      id = R.id.cb_switch2;
      CheckBox cbSwitch2 = rootView.findViewById(id);
      if (cbSwitch2 == null) {
        break missingId;
      }

      id = R.id.cb_switch3;
      CheckBox cbSwitch3 = rootView.findViewById(id);
      if (cbSwitch3 == null) {
        break missingId;
      }

      id = R.id.cb_switch4;
      CheckBox cbSwitch4 = rootView.findViewById(id);
      if (cbSwitch4 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new OtherActivitySettingsSwitchBinding((LinearLayout) rootView, llSwitch1, llSwitch2, llSwitch3, llSwitch4, tvItem1, tvItem2, tvItem3, cbSwitch1, cbSwitch2, cbSwitch3, cbSwitch4);
    }
    // Reached only after a break. getResourceName gives the form package:type/entry, so a missing
    // ll_switch3, for example, yields a message ending in id/ll_switch3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
