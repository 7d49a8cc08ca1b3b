/*
 * A bottom-anchored dialog that offers two actions, renew and upgrade, for a list of instances.
 * Each action passes the list to GlobalJumpUtil with the source tag "renewal_dialog" and then
 * dismisses the dialog. The list is filled from saved state under the "instance_bean" key, which
 * is the same key buildArguments writes. inflateView sets the label texts, initBefore strips the
 * dialog title, and setWindow docks the window full-width at the bottom of the screen.
 */
package com.talbera.device.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.talbera.basic.bean.InstanceBean;
import com.talbera.basic.global.GlobalJumpUtil;
import com.talbera.bizlibrary.uibase.dialog.BaseDialog;
import com.talbera.device.R;
import com.talbera.libutil.commonutil.ClickUtil;

import java.util.ArrayList;
import java.util.List;

public class RenewalDialog extends BaseDialog {
    private TextView tvTitle,tvRenew;

    /**
     * Wraps a single instance under the "instance_bean" key, the key initOrRestoreState reads
     * back; the caller must attach the returned Bundle itself.
     */
    public Bundle buildArguments(InstanceBean instanceBean) {
        Bundle args = new Bundle();
        args.putSerializable("instance_bean", instanceBean);
        return args;
    }

    /**
     * Holds at most one instance and is handed unchanged to both launch actions; it stays empty
     * until initOrRestoreState finds an InstanceBean.
     */
    List<InstanceBean> instanceList = new ArrayList<>();

    @Override
    public int getContentLayoutId() {
        return R.layout.device_dialog_renewal;
    }

    @Override
    protected void inflateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tvTitle=mRootView.findViewById(R.id.tv_title);
        tvRenew=mRootView.findViewById(R.id.tv_renew);
        // Both labels start with the same renew string resource followed by a fixed suffix, so
        // changing that resource changes the title and the button together.
        tvTitle.setText(tvTitle.getContext().getResources().getString(R.string.var_function_renew) + "/升级");
        tvRenew.setText(tvRenew.getContext().getResources().getString(R.string.var_function_renew) + "云手机");
    }

    @Override
    public void initBefore() {
        // requestWindowFeature only takes effect before the dialog content is set, and getDialog
        // returns null when the fragment has no dialog, hence the guard.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    protected void initOrRestoreState(Bundle savedInstanceState) {
        // On a first creation there is no saved state, so the list is left as it is, empty.
        if (savedInstanceState == null) {
            return;
        }
        Object instanceBean = savedInstanceState.getSerializable("instance_bean");

        // Clearing first keeps the list at one entry across repeated restores; a missing or
        // non-InstanceBean value leaves it empty.
        instanceList.clear();
        if (instanceBean != null && instanceBean instanceof InstanceBean) {
            instanceList.add((InstanceBean) instanceBean);
        }
    }

    @OnClick({R.id.cl_renew, R.id.cl_upgrade})
    public void onViewClicked(View view) {
        // Taps arriving in quick succession are dropped so a single gesture cannot launch the
        // target screen twice.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        // The two ids differ, so at most one branch runs; each branch dismisses only after its
        // launch call.
        if (id == R.id.cl_renew) {
            GlobalJumpUtil.launchRenew(mActivity, instanceList, "renewal_dialog");
            dismiss();
        }
        if(id == R.id.cl_upgrade){
            GlobalJumpUtil.launchUpgrade(mActivity, instanceList, "renewal_dialog");
            dismiss();
        }
    }

    /**
     * 设置window属性
     */
    @Override
    public void setWindow() {
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes a full-width sheet
        // that is as tall as its content.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // A color of 0 is fully transparent ARGB, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(com.talbera.basic.R.style.base_style_anim_dialog_bottom);
        // Leaves the dialog cancelable, so the back key closes it without running either action.
        setCancelable(true);
    }
}
