/*
 * The device list screen with a drawer side menu, filter, refresh and activity-entrance controls.
 * It hands its work to seven presenters, and getLifeCyclePresenters returns those same field
 * instances to the base class. Presenters reach back through public methods such as
 * onRequestPadListDone, onPagerDataUpdated and getInstanceCount, and through public fields like
 * mInstanceList and mainCallBack. LiveDataBus observers are registered in onViewCreated and
 * removed by key in onDestroyView. deviceDataRefresh is the refresh path: when logged out it
 * resets to an empty state, otherwise it requests the instance count and the ad data.
 */
package com.talbera.device.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.talbera.basic.bean.GroupBean;
import com.talbera.basic.bean.InstanceBean;
import com.talbera.basic.bean.PageBean;
import com.talbera.basic.data.DataManager;
import com.talbera.basic.global.GlobalJumpUtil;
import com.talbera.basic.helper.report.EventTrackingHelper;
import com.talbera.basic.listener.MainPageListener;
import com.talbera.bizlibrary.uibase.fragment.BaseMvpFragment2;
import com.talbera.bizlibrary.uibase.mvp.biz.BaseFragBizPresenter;
import com.talbera.bizlibrary.utils.GlobalUtil;
import com.talbera.bizlibrary.utils.LiveDataBus;
import com.talbera.device.DeviceManager;
import com.talbera.device.R;
import com.talbera.device.page.presenter.PagePresenter;
import com.talbera.device.page.presenter.SideMenuPresenter;
import com.talbera.device.page.presenter.instance.InstancePresenter;
import com.talbera.device.page.presenter.filtrate.FiltratePresenter;
import com.talbera.device.page.presenter.panel.PanelPresenter;
import com.talbera.device.biz.device.activity.AdActivityPresenter;
import com.talbera.device.biz.device.screenshot.ScreenshotPresenter;
import com.talbera.device.helper.DeviceHelper;
import com.talbera.libutil.commonutil.ClickUtil;
import com.talbera.libutil.commonutil.Clog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceFragment extends BaseMvpFragment2 {

        /*********** viewBind start ***************/

    @BindView(R.id.dl_layout)
    public DrawerLayout dlLayout;
    @BindView(R.id.fl_pad_list)
    public FrameLayout flPadList;
    @BindView(R.id.iv_device_function)
    public ImageView ivDevFunction;
    @BindView(R.id.iv_device_refresh)
    public ImageView ivDevRefresh;
    @BindView(R.id.iv_filtrate_status_tip)
    public ImageView ivFiltrateStatusTip;
    @BindView(R.id.tv_device_filtrate)
    public TextView tvDevFiltrate;
    @BindView(R.id.tv_newbie_guide)
    public TextView tvNewbieGuide;
    @Nullable
    @BindView(R.id.layout_filter_no_pad)
    public View layoutFilterNoPad;

    //菜单部分控件
    @BindView(R.id.layout_menu_side)
    public View layoutMenuSide;
    //菜单部分控件 用户信息部分
    @BindView(R.id.sdv_user_icon)
    public SimpleDraweeView sdvUserIcon;
    @BindView(R.id.tv_username)
    public TextView tvUsername;
    @BindView(R.id.tv_user_id)
    public TextView tvUserId;
    //菜单部分控件 续费部分
    @BindView(R.id.rl_item_side_renew)
    public RelativeLayout rlItemSideRenew;
    @BindView(R.id.rl_item_side_restart)
    public RelativeLayout rlItemSideRestart;
    @BindView(R.id.rl_item_side_upload)
    public RelativeLayout rlItemSideUpload;
    @BindView(R.id.rl_item_side_new_info)
    public RelativeLayout rlItemSideNewInfo;
    @BindView(R.id.rl_item_side_factory_reset)
    public RelativeLayout rlItemSideFactoryReset;
    //菜单部分控件 组分部分
    @BindView(R.id.rl_item_side_group)
    public RelativeLayout rlItemSideGroup;
    //菜单部分控件 展示模式部分
    @BindView(R.id.rl_item_side_display_mode)
    public RelativeLayout rlItemSideDisplayMode;



    @BindView(R.id.tv_go_purchase)
    public TextView tvGoPurchase;

    @BindView(R.id.cl_item_side_pay)
    public ConstraintLayout clItemSidePay;

    @BindView(R.id.iv_activity_entrance)
    public ImageView ivActivityEntrance;

    @BindView(R.id.rl_item_side_integral)
    public RelativeLayout rlItemSideIntegral;

    @BindView(R.id.tv_title_renew)
    public TextView tvTitleRenew;
    @BindView(R.id.tv_title_purchase)
    public TextView tvTitlePurchase;
        /*********** viewBind end ***************/

    private boolean firstResume = true;
    /**
     * Null until setMainCallback is called.
     */
    public MainPageListener mainCallBack;
    /**
     * Shared instance list; deviceDataRefresh clears it when the user is logged out.
     */
    public List<InstanceBean> mInstanceList = new ArrayList<>();

    public int currentPage = 1;

    /**
     * Each presenter is created once, so the click handlers and the lifecycle list both act on the
     * same object.
     */
    private InstancePresenter instancePresenter = new InstancePresenter();
    private ScreenshotPresenter screenshotPresenter = new ScreenshotPresenter();
    private SideMenuPresenter menuPresenter = new SideMenuPresenter();
    private PagePresenter pagePresenter = new PagePresenter();
    private FiltratePresenter filtratePresenter = new FiltratePresenter();
    private PanelPresenter panelPresenter = new PanelPresenter();
    private AdActivityPresenter adPresenter = new AdActivityPresenter();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every fragment creation, before any view exists, so the DeviceHelper singleton
        // is initialized before presenters use it.
        DeviceHelper.getInstance().init();
    }

    @Override
    protected List<? extends BaseFragBizPresenter> getLifeCyclePresenters() {
        // Arrays.asList returns a fixed-size view over these fields; adding a presenter means
        // adding a field and listing it here.
        return Arrays.asList(pagePresenter, screenshotPresenter, menuPresenter, instancePresenter, panelPresenter, filtratePresenter,adPresenter);
    }

    @Override
    protected void inflateView(View rootView) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.device_fragment_device_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are tied to getViewLifecycleOwner, so they stop receiving events once the
        // view is destroyed; deviceAdShow runs here for the first display.
        registerLiveDataObservers();
        deviceAdShow();
    }

    /**
     * 注册LiveDataBus数据变更监听
     */
    private void registerLiveDataObservers() {
        LiveDataBus.Companion.get().with("Logout").observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Any post on the "Logout" key, whatever its payload, sets the DeviceManager state
                // to 0.
                DeviceManager.getInstance().updateState(0);
            }
        });
        LiveDataBus.Companion.get().with("purpose_screenshots_on_off").observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // The payload is cast to boolean: a non-Boolean value throws ClassCastException,
                // and null fails on unboxing.
                doScreenshotsOnOff((boolean) o);
            }
        });
        LiveDataBus.Companion.get().with("call_selected_device").observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                try {
                    // Going through String.valueOf accepts either a Long or a numeric String, so
                    // both 123L and "123" become 123; a non-numeric payload is printed and
                    // ignored.
                    setDefaultSubInsId(Long.parseLong(String.valueOf(o)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LiveDataBus.Companion.get().with("purpose_to_top").observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                setToTop();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLiveDataObservers();
    }

    /**
     * 解除LiveDataBus数据变更监听
     */
    private void unregisterLiveDataObservers() {
        // Removes these four keys from the bus as a whole, matching the four channels observed in
        // registerLiveDataObservers; keep the two lists in sync.
        LiveDataBus.Companion.get().removeKey(
                "Logout",
                "purpose_screenshots_on_off",
                "call_selected_device",
                "purpose_to_top"
        );
    }


    @OnClick({R.id.iv_device_function, R.id.tv_newbie_guide, R.id.tv_device_filtrate, R.id.iv_device_refresh,
            R.id.iv_activity_entrance, R.id.cl_item_side_pay, R.id.rl_item_side_integral, R.id.rl_item_side_renew,
            R.id.rl_item_side_restart, R.id.rl_item_side_upload, R.id.rl_item_side_new_info,
            R.id.rl_item_side_factory_reset, R.id.rl_item_side_group, R.id.rl_item_side_display_mode,
            R.id.layout_menu_side, R.id.rl_item_side_rename_mode})
    public void onViewClicked(View view) {
        // Quick repeat taps are ignored so one gesture does not open a dialog or fire a presenter
        // action twice.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        // The checks are independent ifs rather than else-ifs; since a view has a single id, only
        // one branch acts.
        if (view.getId() == R.id.iv_device_function) {
            //侧边栏menu
            dlLayout.openDrawer(layoutMenuSide);
        }

        if (view.getId() == R.id.tv_newbie_guide) {
            //新人指引
            EventTrackingHelper.Companion.reportInfo("newusrguidepage_guidebtn_click", null);
            GlobalJumpUtil.launchGuidePage(mActivity);
        }

        if (view.getId() == R.id.tv_device_filtrate) {
            //筛选
            if (DataManager.instance().getSpFetcher().isUserNotLogin()) {
                return;
            }
            // The current filter type and main group come from instancePresenter, so the dialog
            // opens with the active filter.
            int selectType = instancePresenter.getSelectType();
            long mainGroupId = instancePresenter.getMainGroupId();
            filtratePresenter.showFiltrateDialog(selectType, mainGroupId);
        }
        if (view.getId() == R.id.iv_device_refresh) {
            //刷新按钮
            EventTrackingHelper.Companion.reportInfo("profpadpage_refresh_click", null);
            deviceDataRefresh();
        }
        if (view.getId() == R.id.iv_activity_entrance) {
            //活动入口
            this.adPresenter.clickAdActivity();
        }



        if (view.getId() == R.id.cl_item_side_pay) {
            menuPresenter.clickPay();
        }
        //侧边栏menu
        if (view.getId() == R.id.rl_item_side_integral) {
            menuPresenter.clickIntegral();
        }
        //侧边栏menu
        if (view.getId() == R.id.rl_item_side_renew) {
            menuPresenter.clickRenew();
        }
        if (view.getId() == R.id.rl_item_side_restart) {
            menuPresenter.clickRestart();
        }
        if (view.getId() == R.id.rl_item_side_upload) {
            menuPresenter.clickUpload();
        }
        if (view.getId() == R.id.rl_item_side_new_info) {
            menuPresenter.clickNewInfo();
        }
        if (view.getId() == R.id.rl_item_side_factory_reset) {
            menuPresenter.clickFactoryReset();
        }
        //侧边栏menu
        if (view.getId() == R.id.rl_item_side_group) {
            menuPresenter.clickGroup();
        }
        //侧边栏menu
        if (view.getId() == R.id.rl_item_side_display_mode) {
            menuPresenter.clickDisplayMode();
        }
        if (view.getId() == R.id.layout_menu_side) {
            //无效 用于阻断侧边菜单点击事件
        }
        if (view.getId() == R.id.rl_item_side_rename_mode) {
            //侧边栏menu
            menuPresenter.clickRenameMode();
        }
    }

    /**
     * 改变页面
     */
    public void changeFragment(String path) {
        // The page change takes the current filtered flag, and the instance count is then
        // requested again for the new page.
        pagePresenter.changePage(path, filtratePresenter.isFiltered());
        getInstanceCount();
    }

    /**
     * 点击后出现面板
     */
    public void clickShowFManagePanel(InstanceBean currentInstance) {
        panelPresenter.showManagePanel(currentInstance);
    }

    /**
     * 获取群组数据
     */
    public List<GroupBean> getGroupList() {
        return instancePresenter.getGroupList();
    }

    /**
     * 设置主页面回调
     */
    public void setMainCallback(MainPageListener mainCallBack) {
        this.mainCallBack = mainCallBack;
    }

    /**
     * 实例相关请求
     */
    public void requestGroupInstanceData() {
        instancePresenter.requestGroupInstanceData();
    }

    /**
     * @param type  筛选类型
     * @param group 群组id
     */
    public void setFiltrate(int type, long group) {
        instancePresenter.setFiltrate(type, group);
    }

    public void getInstanceCount() {
        // startLoad runs before the count request, so the loading state shows while the count is
        // fetched.
        startLoad();
        filtratePresenter.requestInstanceCount();
    }

    public void refreshInstances() {
        instancePresenter.refreshInstances();
    }

    public void deviceDataRefresh() {
        // Both global refresh flags are cleared first, on the logged-out path as well, so a
        // pending refresh request counts as handled.
        GlobalUtil.needRefreshDevice = false;
        GlobalUtil.needRefreshPad = false;
        if (DataManager.instance().getSpFetcher().isUserNotLogin()) {
            // Logged out: the load is marked successful, the list is emptied and the pages are
            // rebuilt unfiltered, with no request sent.
            loadSuccess();
            mInstanceList.clear();
            pagePresenter.refreshPages(false);
            return;
        }
        Clog.d("deviceFragment", " deviceDataRefresh");
        // Logged in: the instance count is requested first, then the activity-entrance ad data.
        getInstanceCount();
        getAdActivityData();
    }

    /**
     * 截图开关
     */
    public void doScreenshotsOnOff(boolean onOff) {
        Clog.d("fragmentVisibleHint", "DeviceFragment doOnOff ：" + onOff);
        screenshotPresenter.doScreenshotsOnOff(onOff);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onViewCreated already called deviceAdShow; every
        // later resume calls it again.
        if (firstResume) {
            firstResume = false;
        } else {
            deviceAdShow();
        }
    }

    @Override
    protected void clickPageRefresh() {
        // The base page-refresh action uses the same path as the refresh button.
        deviceDataRefresh();
    }

    /**
     * 页面个数发生变化时回调
     */
    public void onPagerDataUpdated() {
        Clog.d("InstancePage", "onPagerDataUpdated");
        // The pages are rebuilt with the current filtered flag, so an active filter survives a
        // change in page count.
        pagePresenter.refreshPages(filtratePresenter.isFiltered());
    }

    /**
     * 设置默认选中的子实例
     */
    public void setDefaultSubInsId(long id) {
        // Only a PadLargeFragment page takes a default sub-instance; for any other current page
        // the id is dropped.
        if (pagePresenter.getCurrentFragment() instanceof PadLargeFragment) {
            ((PadLargeFragment) pagePresenter.getCurrentFragment()).setDefaultSubInsId(id);
        }
    }

    public void setToTop() {
        pagePresenter.scrollToTop();
    }

    /**
     * 设置面板中的功能键
     */
    public void panelFunctionSwitch() {
        panelPresenter.switchPanelFunction();
    }

    public Fragment getThisShowFragment() {
        return pagePresenter.getCurrentFragment();
    }

    public void onRequestPadListDone(boolean success, List<InstanceBean> childList, PageBean pageBean) {
        // Results of a pad list request go straight to pagePresenter, which holds the page state.
        pagePresenter.onPadListLoaded(success, childList, pageBean);
    }

    public void adActivityResetTime() {
        adPresenter.resetTimer();
    }

    public void getAdActivityData(){
        adPresenter.getAdActivityData();
    }

    public void deviceAdShow(){
        // At present this only writes a log line.
        Clog.e("deviceFragment","HomeTop StatKey.APPADPAGE_SHOW");
    }
}
