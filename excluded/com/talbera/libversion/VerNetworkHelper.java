/*
 * Watches connectivity while an activity is started and pauses or resumes a download through
 * DownloadActionCallback, reporting to the UI through NetworkStateCallback. onStart stores the
 * activity and registers a CONNECTIVITY_ACTION receiver on the application context; onStop
 * unregisters it, cancels the countdown, clears pending work and drops the activity, so the two
 * are meant to be called in pairs. On a connection, handleNetWorkAvailable classifies the network
 * and resumes, or pauses on a move from Wi-Fi to cellular. On a loss, it pauses and runs a
 * five-second countdown that polls each second, falling to the no-network path if still offline.
 * UI work is posted to the main thread through scheduleCheck, and each posted handler first
 * re-checks that the activity is alive.
 */
package com.talbera.libversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

import com.talbera.bizlibrary.utils.NetworkUtil;
import com.talbera.libutil.commonutil.AbstractNetworkHelper;
import com.talbera.libutil.commonutil.Clog;
import com.talbera.libutil.uiutil.LifeCycleChecker;
import com.talbera.libutil.uiutil.widget.ToastHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 网络状态帮助类（2G 3G 4G 5G 无网络（Wi-Fi））
 */
public class VerNetworkHelper {
    public static final String TAG = "VerNetworkHelper";

    /**
     * Countdown length in milliseconds; with the 1000 ms interval used below this gives up to
     * about five connectivity polls before onFinish.
     */
    private static final int NETWORK_WAIT_TIME = 5000;

    /**
     * The switch in handleNetWorkAvailable matches these strings against what
     * AbstractNetworkHelper.getCurrentNetworkType returns; a string matching none of them falls to
     * default and changes nothing.
     */
    public static final String NETWORK_NO = "无";
    public static final String NETWORK_WIFI = "Wi-Fi";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_5G = "5G";
    public static final String NETWORK_UNKNOWN = "未知";

    /**
     * 网络检测倒计时（5秒）
     */
    private CountDownTimer netCheckTimer;

    private final NetworkStateCallback networkStateCallback;
    private DownloadActionCallback downloadActionCallback;
    private FragmentActivity activity;
    /**
     * 用来记录网络变化
     */
    private String networkType;

    /**
     * Last state announced to the user by toast. It is compared before each toast so the same
     * state is not announced twice, and onStop resets it to an empty string.
     */
    private final AtomicReference<String> currentNetworkType;

    /**
     * Holds the subscriptions made by scheduleCheck; onStop clears it so posted handlers still
     * pending do not run after the helper stops.
     */
    private final CompositeDisposable disposables;
    /**
     * Prevents registering the receiver twice when onStart is called again without an onStop in
     * between.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver networkReceiver;

    public VerNetworkHelper(NetworkStateCallback networkStateCallback) {
        this.networkStateCallback = networkStateCallback;
        this.disposables = new CompositeDisposable();
        this.currentNetworkType = new AtomicReference<>();
    }

    /**
     * 处理无网络时逻辑
     */
    private void pauseAndCheckNetwork() {
        // The pause happens right away on the calling thread, while the no-network UI update is
        // posted to the main thread.
        if (downloadActionCallback != null) {
            downloadActionCallback.pauseDownload();
        }
        scheduleCheck(integer -> onNoNetwork(integer));
    }

    /**
     * The Integer is the single value scheduleCheck emits and is ignored, as in the other posted
     * handlers.
     */
    private void onNetworkTypeChecked(String currentNetType, Integer integer) throws Exception {
        if (!LifeCycleChecker.isActivitySurvival(activity)) {
            return;
        }
        networkStateCallback.onNetworkTypeChanged(currentNetType);
    }

    /**
     * 处理网络切换后的逻辑
     */
    private void onNetworkSwitched(String currentNetType, Integer v) throws Exception {
        if (!LifeCycleChecker.isActivitySurvival(activity)) {
            return;
        }
        //网络切换子逻辑
        networkStateCallback.setContinueButtonVisible(true);
        // Example: last announced "Wi-Fi", now "4G": the values differ, so "4G" is stored and the
        // toast shows. A second 4G broadcast finds them equal and returns with no toast.
        if (currentNetType.equals(currentNetworkType.get())) {
            return;
        }
        currentNetworkType.set(currentNetType);
        ToastHelper.show("检测到您已切换为" + NETWORK_4G + "/" + NETWORK_5G + "网络，已为您暂停下载");
    }

    /**
     * Runs on the main thread through scheduleCheck, so the new countdown is created there.
     */
    private void onNetCheckRetry(Integer integer) throws Exception {
        startNetCheckCountDown();
    }

    /**
     * 处理无网络子逻辑
     */
    private void onNoNetwork(Integer integer) throws Exception {
        if (!LifeCycleChecker.isActivitySurvival(activity)) {
            return;
        }
        // Null signals that there is no network type to show.
        networkStateCallback.onNetworkTypeChanged(null);
        networkStateCallback.setContinueButtonVisible(true);
        // If no-network has already been announced in this session, only the UI calls above are
        // repeated.
        if (NETWORK_NO.equals(currentNetworkType.get())) {
            return;
        }
        currentNetworkType.set(NETWORK_NO);
        Clog.d(TAG, "当前无网络，已暂停下载。");
        ToastHelper.show("当前无网络，已暂停下载。");
    }

    private void startNetCheckCountDown() {
        // Cancelling first keeps a single countdown alive and leaves netCheckTimer pointing at the
        // one created here.
        cancelNetCheckCountDownTime();
        int interval = 1000;
        netCheckTimer = new CountDownTimer(NETWORK_WAIT_TIME, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Clog.d(TAG, "onTick=" + millisUntilFinished);
                Clog.d(TAG, "检测一次网络，onTick=" + millisUntilFinished / 1000 + "s");
                // The cancel is posted rather than run inline, so a further tick may still arrive
                // and hit this same guard. A posted cancel only stops the timer that posted it, not
                // a newer countdown started meanwhile.
                if (!LifeCycleChecker.isActivitySurvival(activity)) {
                    //如果当前的activity对象不存在则直接释放timer
                    scheduleCheck(integer -> cancelWhenActivityGone(integer));
                    return;
                }
                boolean netAvailable = NetworkUtil.INSTANCE.isConnected(activity);
                Clog.d(TAG, "netAvailable:" + netAvailable);
                if (netAvailable) {
                    // The cancel is posted, but handleNetWorkAvailable runs inline on this tick.
                    scheduleCheck(integer -> cancelOnNetAvailable(integer));
                    handleNetWorkAvailable();
                }
            }

            @Override
            public void onFinish() {
                Clog.d(TAG, "结束倒计时：onFinish");
                // The pause is applied only if the activity is alive and still offline when the
                // countdown ends. The timer is released either way.
                if (LifeCycleChecker.isActivitySurvival(activity) && !NetworkUtil.INSTANCE.isConnected(activity)) {
                    pauseAndCheckNetwork();
                }
                scheduleCheck(integer -> cancelAfterFinish(integer));
            }

            private void cancelOnNetAvailable(Integer integer) throws Exception {
                // Compares against the field so that a cancel posted by an older timer leaves a
                // newer countdown running.
                if (netCheckTimer == this) {
                    cancelNetCheckCountDownTime();
                }
            }

            private void cancelAfterFinish(Integer integer) throws Exception {
                if (netCheckTimer == this) {
                    cancelNetCheckCountDownTime();
                }
            }

            private void cancelWhenActivityGone(Integer integer) throws Exception {
                if (netCheckTimer == this) {
                    cancelNetCheckCountDownTime();
                }
            }
        };
        netCheckTimer.start();
    }

    /**
     * 发射一次事件，在主线程执行回调
     */
    private void scheduleCheck(Consumer<Integer> integerConsumer) {
        // 事件发出后即完成，完成时从 disposables 中移除，不会一直积攒到 onStop
        Disposable[] disposable = new Disposable[1];
        // Emits 1 on an io thread and delivers it on the main thread, so the consumer runs later
        // and never inline with the caller.
        disposable[0] = Observable.<Integer>create(emitter -> {
                    emitter.onNext(1);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> disposables.delete(disposable[0]))
                .subscribe(integerConsumer, throwable -> Clog.e(TAG, throwable.getMessage()));
        disposables.add(disposable[0]);
    }

    /**
     * 注册网络监听
     */
    private void registerNetworkReceiver() {
        // Registration is skipped when the activity is not alive at onStart; a later onStart with
        // a live activity can still register.
        if (!LifeCycleChecker.isActivitySurvival(activity)) {
            return;
        }
        try {
            if (!receiverRegistered) {
                receiverRegistered = true;
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            Clog.d(TAG, "CONNECTIVITY_ACTION");
                            if (!LifeCycleChecker.isActivitySurvival(activity)) {
                                return;
                            }
                            if (NetworkUtil.INSTANCE.isConnected(activity)) {
                                // A connect broadcast goes straight to classification; a
                                // disconnect pauses and starts the countdown, which itself calls
                                // handleNetWorkAvailable if the link comes back.
                                handleNetWorkAvailable();
                            } else {
                                if (downloadActionCallback != null) {
                                    downloadActionCallback.pauseDownload();
                                }
                                startNetCheckCountDown();
                            }
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // From API 33 (TIRAMISU) a receiver flag must be given; this one is registered
                // with RECEIVER_EXPORTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.getApplicationContext().registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    activity.getApplicationContext().registerReceiver(networkReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            Clog.e(TAG, e.getMessage());
        }
    }

    /**
     * 注销网络监听
     */
    private void unregisterNetworkReceiver() {
        // Does nothing when there is no activity, for example after a second onStop, because the
        // application context is reached through it.
        if (activity == null) {
            return;
        }
        if (receiverRegistered) {
            // The flag is cleared before the attempt, so a failed unregister is logged and not
            // retried.
            receiverRegistered = false;
            if (networkReceiver != null) {
                try {
                    activity.getApplicationContext().unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                } catch (Exception e) {
                    Clog.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; it does nothing once the timer is gone.
     */
    public void cancelNetCheckCountDownTime() {
        if (netCheckTimer != null) {
            netCheckTimer.cancel();
            netCheckTimer = null;
        }
    }

    /**
     * Returns the last accepted Wi-Fi or cellular type; it stays null until one is accepted and is
     * not reset by onStop.
     */
    public String getNetworkType() {
        return networkType;
    }

    /**
     * The UI is always told the type, but when the continue button is showing, this returns before
     * any automatic pause or resume.
     */
    public void handleNetWorkAvailable() {
        if (!LifeCycleChecker.isActivitySurvival(activity)) {
            return;
        }
        String netType = AbstractNetworkHelper.getCurrentNetworkType(activity.getApplicationContext());
        Clog.d(TAG, "网络类型：netType=" + netType);
        scheduleCheck(integer -> onNetworkTypeChecked(netType, integer));
        boolean continueBtnIsShow = networkStateCallback.isContinueButtonVisible();
        Clog.d(TAG, "继续下载按钮显示状态：" + continueBtnIsShow);
        if (continueBtnIsShow) {
            return;
        }
        switch (netType) {
            case NETWORK_5G:
            case NETWORK_4G:
            case NETWORK_3G:
            case NETWORK_2G:
                // Example: networkType "Wi-Fi", netType "4G": the download pauses and the switch
                // handler is posted, while networkType stays "Wi-Fi" so the switch is detected
                // again until the type is accepted.
                if (NETWORK_WIFI.equals(networkType)) {
                    if (downloadActionCallback != null) {
                        downloadActionCallback.pauseDownload();
                    }
                    scheduleCheck(integer -> onNetworkSwitched(netType, integer));
                    return;
                }
                // The cellular type is accepted when the previous type was not Wi-Fi, for example
                // when the first network seen is 3G.
                networkType = netType;
                currentNetworkType.set(netType);
                if (downloadActionCallback != null) {
                    downloadActionCallback.resumeDownload();
                }
                break;
            case NETWORK_WIFI:
                networkType = netType;
                currentNetworkType.set(netType);
                if (downloadActionCallback != null) {
                    downloadActionCallback.resumeDownload();
                }
                break;
            // The type helper can report no network even after a connect broadcast; in that case
            // the download pauses and a new countdown is posted.
            case NETWORK_NO:
                if (downloadActionCallback != null) {
                    downloadActionCallback.pauseDownload();
                }
                scheduleCheck(integer -> onNetCheckRetry(integer));
                break;
            case NETWORK_UNKNOWN:
            default:
                break;
        }
    }

    /**
     * The activity must be set before registration, because the receiver and every alive check
     * read it.
     */
    public void onStart(FragmentActivity activity) {
        Clog.d(TAG, "开始网络状态监听");
        this.activity = activity;
        Clog.d(TAG, "onStart");
        registerNetworkReceiver();
    }

    public void onStop() {
        Clog.d(TAG, "onStop");
        unregisterNetworkReceiver();
        cancelNetCheckCountDownTime();
        disposables.clear();
        // Resetting here lets the next session announce no-network or a switch again, even if it
        // matches the last state shown.
        currentNetworkType.set("");
        activity = null;
        Clog.d(TAG, "结束网络状态监听");
    }

    /**
     * May be null; every call site checks for null before pausing or resuming.
     */
    public void setDownloadActionCallback(DownloadActionCallback downloadActionCallback) {
        this.downloadActionCallback = downloadActionCallback;
    }


    /**
     * setContinueButtonVisible is only called here with true, and isContinueButtonVisible decides
     * whether handleNetWorkAvailable may pause or resume on its own.
     */
    public interface NetworkStateCallback {
        /**
         * 处理网络状态变化
         *
         * @param isVisible 更新控件可见性
         */
        void setContinueButtonVisible(boolean isVisible);

        /**
         * 检查当前是否应显示特定 UI 元素
         *
         * @return boolean 是否显示特定 UI 元素
         */
        boolean isContinueButtonVisible();

        /**
         * 更新当前的网络类型
         *
         * @param currentNetType 当前网络类型
         */
        void onNetworkTypeChanged(String currentNetType);
    }

    /**
     * pauseDownload can be called several times for one outage: by the receiver, then by
     * pauseAndCheckNetwork when the countdown ends offline.
     */
    public interface DownloadActionCallback {
        void pauseDownload();

        void resumeDownload();
    }

}
