package com.liulishuo.filedownloader.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import unnamed.DownloadMessageRouter;
import unnamed.FieldInjector;
import unnamed.FileDownloadConfig;
import unnamed.SeparateProcessServiceDelegate;
import unnamed.ServiceDelegate;
import unnamed.ServiceHolder;
import unnamed.SharedProcessServiceDelegate;

@SuppressLint("Registered")
public class FileDownloadService extends Service {

    private ServiceDelegate serviceDelegate;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned on every onCreate, before the providers are injected and the delegate is built,
        // so the holder always refers to the most recently created service.
        ServiceHolder.service = this;

        // An injection failure is only printed; the service still creates its delegate and keeps
        // running.
        try {
            FieldInjector.inject(FileDownloadConfig.getInstance().databaseProvider);
            FieldInjector.inject(FileDownloadConfig.getInstance().monitorProvider);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        DownloadMessageRouter messageRouter = new DownloadMessageRouter();

        // Delegates get only a weak reference, so they do not keep a destroyed service reachable.
        if (FileDownloadConfig.getInstance().isSeparateProcess) {
            serviceDelegate = new SeparateProcessServiceDelegate(new WeakReference<>(this), messageRouter);
        } else {
            serviceDelegate = new SharedProcessServiceDelegate(new WeakReference<>(this), messageRouter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceDelegate.start();
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is unused here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the superclass runs its own cleanup.
        serviceDelegate.destroy();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceDelegate.getBinder();
    }

    public static class SharedMainProcessService extends FileDownloadService {
    }

    public static class SeparateProcessService extends FileDownloadService {
    }


}
