/*
 * View binding for transaction_activity_redeem_code_add: bind looks up five child views by id and
 * returns a binding only if all of them exist; otherwise it throws NullPointerException with the
 * missing view's resource name. rlContent is not looked up; it is the root itself, so rlContent
 * and getRoot return the same RelativeLayout.
 */
package com.talbera.transaction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.transaction.R;

public final class TransactionActivityRedeemCodeAddBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView confirmed;

  @NonNull
  public final AppCompatEditText editCode;

  @NonNull
  public final LinearLayout llBottomBar;

  /**
   * The same instance as rootView, since bind assigns the cast root to it.
   */
  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final AppCompatTextView tvInstructionRule;

  @NonNull
  public final AppCompatTextView tvTitlePurchase;

  private TransactionActivityRedeemCodeAddBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView confirmed,
      @NonNull AppCompatEditText editCode,
      @NonNull LinearLayout llBottomBar,
      @NonNull RelativeLayout rlContent,
      @NonNull AppCompatTextView tvInstructionRule,
      @NonNull AppCompatTextView tvTitlePurchase) {
    this.rootView = rootView;
    this.confirmed = confirmed;
    this.editCode = editCode;
    this.llBottomBar = llBottomBar;
    this.rlContent = rlContent;
    this.tvInstructionRule = tvInstructionRule;
    this.tvTitlePurchase = tvTitlePurchase;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionActivityRedeemCodeAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionActivityRedeemCodeAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so the layout root, not the parent, goes to bind; when
    // attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.transaction_activity_redeem_code_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionActivityRedeemCodeAddBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first absent view.
    missingId: {
      id = R.id.confirmed;
      AppCompatTextView confirmed = rootView.findViewById(id);
      if (confirmed == null) {
        break missingId;
      }

      id = R.id.edit_code;
      AppCompatEditText editCode = rootView.findViewById(id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.ll_bottom_bar;
      LinearLayout llBottomBar = rootView.findViewById(id);
      if (llBottomBar == null) {
        break missingId;
      }

      // No lookup and no id update here. The cast throws ClassCastException if the root is not a
      // RelativeLayout, and a view missing further on is still reported by its own id.
      RelativeLayout rlContent = (RelativeLayout) rootView;

      id = R.id.tv_instruction_rule;
      AppCompatTextView tvInstructionRule = rootView.findViewById(id);
      if (tvInstructionRule == null) {
        break missingId;
      }

      id = R.id.tv_title_purchase;
      AppCompatTextView tvTitlePurchase = rootView.findViewById(id);
      if (tvTitlePurchase == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; rootView and rlContent are passed as the
      // same object.
      return new TransactionActivityRedeemCodeAddBinding((RelativeLayout) rootView, confirmed, editCode, llBottomBar, rlContent, tvInstructionRule, tvTitlePurchase);
    }
    // For example, if edit_code is absent, id still holds R.id.edit_code and the message ends in
    // id/edit_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
