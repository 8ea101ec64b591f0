/*
 * Android service that, on creation, holds itself as context, applies progress step and time
 * limits, then picks a handler by the processNonSeparate property and forwards start, bind and
 * destroy calls to it.
 */
package com.liulishuo.filedownloader.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

@SuppressLint("Registered")
public class FileDownloadService extends Service {

    private IFileDownloadServiceHandler serviceDelegate;

    @Override
    public void onCreate() {
        super.onCreate();

        FileDownloadHelper.holdContext(this);

        try {
            // On IllegalAccessException the stack trace is printed and creation still goes on to
            // choose a handler.
            FileDownloadUtils.setMinProgressStep(FileDownloadProperties.getImpl().downloadMinProgressStep);
            FileDownloadUtils.setMinProgressTime(FileDownloadProperties.getImpl().downloadMinProgressTime);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FileDownloadManager messageRouter = new FileDownloadManager();

        // False picks the separate handler and true the shared one; each handler gets a weak
        // reference to this service.
        if (!FileDownloadProperties.getImpl().processNonSeparate) {
            serviceDelegate = new FDServiceSeparateHandler(new WeakReference<>(this), messageRouter);
        } else {
            serviceDelegate = new FDServiceSharedHandler(new WeakReference<>(this), messageRouter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceDelegate.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceDelegate.onDestroy();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceDelegate.onBind(intent);
    }

    /**
     * Empty subclasses: two class names with identical behavior.
     */
    public static class SharedMainProcessService extends FileDownloadService {
    }

    public static class SeparateProcessService extends FileDownloadService {
    }


}
