/*
 * Fragment base built from business presenters. Presenters attach in onCreate and then follow the
 * fragment lifecycle. Views are bound with ButterKnife before inflateView, and once the view
 * exists each presenter gets onViewCreated. Loading calls go to the host activity when it is a
 * BaseActivity2.
 */
package com.talbera.bizlibrary.uibase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talbera.bizlibrary.uibase.activity.BaseActivity2;
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter;

import java.util.List;

/**
 * 由多个业务 presenter 组成的页面：绑定 butterknife，把页面和生命周期交给每个 presenter
 */
public abstract class BaseMvpFragment2 extends Fragment {
    protected FragmentActivity mActivity;
    private Unbinder unbinder;

    protected abstract List<? extends BaseFragBizPresenter> getLifeCyclePresenters();

    protected abstract void inflateView(View rootView);

    protected abstract int getContentLayoutId();

    /**
     * 页面刷新
     */
    protected abstract void clickPageRefresh();

    /**
     * The presenter type is raw, so attach(this) is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = requireActivity();
        // Attaching before the fragment reaches CREATED lets each presenter receive ON_CREATE.
        // getLifeCyclePresenters must return the same instances here and in onViewCreated, because
        // a presenter that was never attached has no host fragment.
        for (BaseFragBizPresenter presenter : getLifeCyclePresenters()) {
            presenter.attach(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentLayoutId(), container, false);
        // Fields are bound before inflateView so that it can use them; onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, rootView);
        inflateView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (BaseFragBizPresenter presenter : getLifeCyclePresenters()) {
            presenter.onViewCreated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 显示加载中
     */
    public void startLoad() {
        // Does nothing when the host is any other kind of activity; the same holds for
        // loadSuccess.
        if (mActivity instanceof BaseActivity2) {
            ((BaseActivity2) mActivity).startLoad();
        }
    }

    /**
     * 加载完成
     */
    public void loadSuccess() {
        if (mActivity instanceof BaseActivity2) {
            ((BaseActivity2) mActivity).endLoad();
        }
    }
}
