/*
 * Binds the views of the redeem-code renewal layout to typed final fields, so callers reach each
 * child without repeated lookups. The inflate overloads build the layout from its resource and
 * pass the root to bind. bind finds each required child by id and builds the binding, or throws an
 * exception that names the first id it could not find. The layout root is also exposed as
 * rlContent, so getRoot() and rlContent return the same RelativeLayout.
 */
package com.talbera.transaction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.talbera.transaction.R;

public final class TransactionActivityRedeemCodeRenewalBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot(). bind also passes this same object as
   * rlContent.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView confirmed;

  @NonNull
  public final LinearLayout cphoneList;

  @NonNull
  public final AppCompatEditText editCode;

  @NonNull
  public final ImageView headImg;

  @NonNull
  public final RelativeLayout headLayout;

  @NonNull
  public final AppCompatTextView instructionTitle;

  @NonNull
  public final ImageView ivInsIcon;

  /**
   * Typed as a plain View, so a view of any class with this id is accepted.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout llBottomBar;

  @NonNull
  public final AppCompatImageView rightArrow;

  /**
   * The layout root itself, not a separate child found by id.
   */
  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final AppCompatTextView tvInsName;

  @NonNull
  public final AppCompatTextView tvInstructionRule;

  @NonNull
  public final AppCompatTextView tvTitleRenew;

  private TransactionActivityRedeemCodeRenewalBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView confirmed, @NonNull LinearLayout cphoneList,
      @NonNull AppCompatEditText editCode, @NonNull ImageView headImg,
      @NonNull RelativeLayout headLayout, @NonNull AppCompatTextView instructionTitle,
      @NonNull ImageView ivInsIcon, @NonNull View line, @NonNull LinearLayout llBottomBar,
      @NonNull AppCompatImageView rightArrow, @NonNull RelativeLayout rlContent,
      @NonNull AppCompatTextView tvInsName, @NonNull AppCompatTextView tvInstructionRule,
      @NonNull AppCompatTextView tvTitleRenew) {
    this.rootView = rootView;
    this.confirmed = confirmed;
    this.cphoneList = cphoneList;
    this.editCode = editCode;
    this.headImg = headImg;
    this.headLayout = headLayout;
    this.instructionTitle = instructionTitle;
    this.ivInsIcon = ivInsIcon;
    this.line = line;
    this.llBottomBar = llBottomBar;
    this.rightArrow = rightArrow;
    this.rlContent = rlContent;
    this.tvInsName = tvInsName;
    this.tvInstructionRule = tvInstructionRule;
    this.tvTitleRenew = tvTitleRenew;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionActivityRedeemCodeRenewalBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without being attached; the caller must add it
    // to the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionActivityRedeemCodeRenewalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested. Inflating with attach
    // set to true would return the parent instead of the layout root, and bind needs the layout
    // root.
    View root = inflater.inflate(R.layout.transaction_activity_redeem_code_renewal, parent, false);
    // A true flag requires a non-null parent; with a null parent this call throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionActivityRedeemCodeRenewalBinding bind(@NonNull View rootView) {
    // Any missing view jumps out of the block with its id left in "id".
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first failure, so the error names only the
      // first missing id, even if later ones are also absent. findViewById also checks the root
      // itself, not only its descendants.
      id = R.id.confirmed;
      AppCompatTextView confirmed = rootView.findViewById(id);
      if (confirmed == null) {
        break missingId;
      }

      id = R.id.cphone_list;
      LinearLayout cphoneList = rootView.findViewById(id);
      if (cphoneList == null) {
        break missingId;
      }

      id = R.id.edit_code;
      AppCompatEditText editCode = rootView.findViewById(id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.head_img;
      ImageView headImg = rootView.findViewById(id);
      if (headImg == null) {
        break missingId;
      }

      id = R.id.head_layout;
      RelativeLayout headLayout = rootView.findViewById(id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.instruction_title;
      AppCompatTextView instructionTitle = rootView.findViewById(id);
      if (instructionTitle == null) {
        break missingId;
      }

      id = R.id.iv_ins_icon;
      ImageView ivInsIcon = rootView.findViewById(id);
      if (ivInsIcon == null) {
        break missingId;
      }

      id = R.id.line;
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.ll_bottom_bar;
      LinearLayout llBottomBar = rootView.findViewById(id);
      if (llBottomBar == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      AppCompatImageView rightArrow = rootView.findViewById(id);
      if (rightArrow == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and id is not updated here. A root that is not a
      // RelativeLayout fails with a ClassCastException instead of the missing-view error.
      RelativeLayout rlContent = (RelativeLayout) rootView;

      id = R.id.tv_ins_name;
      AppCompatTextView tvInsName = rootView.findViewById(id);
      if (tvInsName == null) {
        break missingId;
      }

      id = R.id.tv_instruction_rule;
      AppCompatTextView tvInstructionRule = rootView.findViewById(id);
      if (tvInstructionRule == null) {
        break missingId;
      }

      id = R.id.tv_title_renew;
      AppCompatTextView tvTitleRenew = rootView.findViewById(id);
      if (tvTitleRenew == null) {
        break missingId;
      }

      // Reached only when all 13 lookups succeed. The same cast root fills both the rootView and
      // rlContent parameters.
      return new TransactionActivityRedeemCodeRenewalBinding((RelativeLayout) rootView, confirmed,
          cphoneList, editCode, headImg, headLayout, instructionTitle, ivInsIcon, line, llBottomBar,
          rightArrow, rlContent, tvInsName, tvInstructionRule, tvTitleRenew);
    }
    // Converts the numeric id into its full resource name in package:type/entry form, for example
    // "com.talbera.transaction:id/edit_code". This gives the message a readable view name instead
    // of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so the failure reaches the caller of bind or inflate unless that caller catches
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
