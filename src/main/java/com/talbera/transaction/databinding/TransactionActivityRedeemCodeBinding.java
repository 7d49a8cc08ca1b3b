/*
 * View binding for transaction_activity_redeem_code: inflate builds the layout, and bind finds the
 * two exchange rows and the two titles by id, building a binding only when all four exist. The
 * root is cast to LinearLayout, and any missing view ends in a NullPointerException that names it.
 */
package com.talbera.transaction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talbera.transaction.R;

public final class TransactionActivityRedeemCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlExchangeAdd;

  @NonNull
  public final RelativeLayout rlExchangeRenewal;

  @NonNull
  public final AppCompatTextView tvTitlePurchase;

  @NonNull
  public final AppCompatTextView tvTitleRenew;

  private TransactionActivityRedeemCodeBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rlExchangeAdd,
      @NonNull RelativeLayout rlExchangeRenewal,
      @NonNull AppCompatTextView tvTitlePurchase,
      @NonNull AppCompatTextView tvTitleRenew) {
    this.rootView = rootView;
    this.rlExchangeAdd = rlExchangeAdd;
    this.rlExchangeRenewal = rlExchangeRenewal;
    this.tvTitlePurchase = tvTitlePurchase;
    this.tvTitleRenew = tvTitleRenew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionActivityRedeemCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransactionActivityRedeemCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the layout root as the returned view; the manual addView below then needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.transaction_activity_redeem_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionActivityRedeemCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so on a break id identifies the first view not found, and
    // the rest are skipped.
    missingId: {
      id = R.id.rl_exchange_add;
      RelativeLayout rlExchangeAdd = rootView.findViewById(id);
      if (rlExchangeAdd == null) {
        break missingId;
      }

      id = R.id.rl_exchange_renewal;
      RelativeLayout rlExchangeRenewal = rootView.findViewById(id);
      if (rlExchangeRenewal == null) {
        break missingId;
      }

      id = R.id.tv_title_purchase;
      AppCompatTextView tvTitlePurchase = rootView.findViewById(id);
      if (tvTitlePurchase == null) {
        break missingId;
      }

      id = R.id.tv_title_renew;
      AppCompatTextView tvTitleRenew = rootView.findViewById(id);
      if (tvTitleRenew == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout root is not a LinearLayout.
      return new TransactionActivityRedeemCodeBinding((LinearLayout) rootView, rlExchangeAdd, rlExchangeRenewal, tvTitlePurchase, tvTitleRenew);
    }
    // For example, a layout without tv_title_renew gets through three lookups and fails with a
    // message ending in id/tv_title_renew.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
