/*
 * Subclasses supply the layout id, a state hook and a view hook. onCreateView calls these in a
 * fixed order, and setWindow waits for onStart, when the dialog window exists.
 */
package com.talbera.bizlibrary.uibase.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 弹窗基类：加载布局，绑定 butterknife，从保存的状态（没有时从参数）恢复数据
 */
public abstract class BaseDialog extends DialogFragment {
    protected View mRootView;
    protected FragmentActivity mActivity;
    private Unbinder unbinder;

    public abstract int getContentLayoutId();

    protected abstract void inflateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 加载布局之前
     */
    public void initBefore() {
    }

    protected abstract void initOrRestoreState(Bundle savedInstanceState);

    /**
     * 设置 window 属性
     */
    public void setWindow() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captured at attach time, so it is set before any view callback uses it.
        mActivity = requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initBefore();
        mRootView = inflater.inflate(getContentLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, mRootView);
        // State is restored before inflateView so that views can be filled from restored data. The
        // Bundle passed here is null when there are neither saved state nor arguments.
        initOrRestoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        // inflateView gets the original savedInstanceState, which is null on a first show.
        inflateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindow();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null) {
            // Copying the arguments means a recreated dialog finds them in savedInstanceState,
            // which takes priority over getArguments in onCreateView.
            outState.putAll(getArguments());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
