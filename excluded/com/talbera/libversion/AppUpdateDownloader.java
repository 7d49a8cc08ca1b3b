/*
 * Downloads an update package to a caller-given path through the shared NetworkClient download
 * manager and relays start, progress and finish events to one UpdateCallback. downloadUpdate
 * stores the callback, then checks that external storage is mounted, and only then calls
 * startDownload. startDownload builds the request, attaches a DownloadCallback for start and
 * progress, and subscribes to the observable. The observable's success and error both end in
 * onDownloadFinished. Only one disposable is kept at a time, so a newer download takes over the
 * slot from an older one.
 */
package com.talbera.libversion;

import android.os.Environment;

import com.talbera.libutil.commonutil.Clog;
import com.talbera.libversion.callback.UpdateCallback;
import com.talbera.network.NetworkClient;
import com.talbera.network.transfer.download.DownloadRequest;
import com.talbera.network.transfer.download.callback.DownloadCallback;

import io.reactivex.disposables.Disposable;

/**
 * APP更新下载辅助类
 */
public class AppUpdateDownloader {
    private final String TAG = AppUpdateDownloader.class.getSimpleName();

    private UpdateCallback callback;

    private Disposable disposable;

    /**
     * Reports success as (true, null); the finished request itself is not read.
     */
    private void onDownloadSuccess(DownloadRequest request) throws Exception {
        if (callback != null) {
            callback.onDownloadFinished(true, null);
        }
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        // Logs the exception class name and message joined by "_" before passing the same
        // throwable on as a failure.
        Clog.d("VerDownload", throwable.getClass().getSimpleName() + "_" + throwable.getMessage());
        if (callback != null) {
            callback.onDownloadFinished(false, throwable);
        }
    }

    /**
     * Each call disposes the previous download, if any, and stores the new disposable in its place.
     */
    private void startDownload(String downloadUrl, String fileSavePath) {
        DownloadRequest request = new DownloadRequest.Builder()
                .url(downloadUrl)
                .savePath(fileSavePath)
                .build();
        if (disposable != null) {
            disposable.dispose();
        }
        // The observable completes through onDownloadSuccess or fails through onDownloadError,
        // while start and progress reach the callback through the DownloadCallback below.
        disposable = NetworkClient.getInstance()
                .getDownloadManager()
                .download(request)
                .setDownloadCallback(new DownloadCallback() {
                    @Override
                    public void onProgress(DownloadRequest request) {
                        if (callback != null) {
                            // Passes the request's progress and total size straight through; no
                            // percentage is computed here.
                            callback.onDownloadProgress(request.getProgress(), request.getTotalSize());
                        }
                    }

                    @Override
                    public void onStart(DownloadRequest downloadRequest) {
                        super.onStart(downloadRequest);
                        if (callback != null) {
                            callback.onDownloadStart(downloadRequest.getTotalSize());
                        }
                    }

                })
                .toObservable()
                .subscribe(this::onDownloadSuccess, this::onDownloadError);
    }

    public void downloadUpdate(String downloadUrl, String fileSavePath, UpdateCallback callback) {
        // The new callback replaces the old one before the mount check, so on an unmounted card it
        // is stored but none of its methods are called.
        this.callback = callback;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Clog.e(TAG, "Unable to update app version for sdcard not mounted!");
            return;
        }
        startDownload(downloadUrl, fileSavePath);
    }

}
