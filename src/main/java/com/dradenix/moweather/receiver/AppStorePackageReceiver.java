/*
 * Passes package install, removal and replacement broadcasts, plus the app store's own download
 * broadcasts, to an IPackageInfoAction callback. getInstance lazily builds one shared receiver
 * backed by a DefaultPackageInfoAction on the application context. register builds the static
 * filter and registers on the application context. reRegister registers again with that same
 * filter, so register must have run first.
 */
package com.dradenix.moweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dradenix.moweather.activity.appstore.DefaultPackageInfoAction;

/**
 * 用于监听apk的状态
 */
public class AppStorePackageReceiver extends BroadcastReceiver
{
    /**
     * May be null, so onReceive checks it before every callback.
     */
    private IPackageInfoAction packageInfoAction;
    private static AppStorePackageReceiver instance = null;
    private static IntentFilter packageFilter;

    public AppStorePackageReceiver(IPackageInfoAction packageInfoAction)
    {
        this.packageInfoAction = packageInfoAction;
    }

    /**
     * The first call builds the instance, and later calls return it and ignore their context.
     */
    public static AppStorePackageReceiver getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppStorePackageReceiver(new DefaultPackageInfoAction(context.getApplicationContext()));
            return instance;
        }
        else
        {
            return instance;
        }
    }

    public static void register(Context context, AppStorePackageReceiver appStorePackageReceiver)
    {
        packageFilter = new IntentFilter();
        // Because the filter names the package scheme, an intent matches only if its data URI uses
        // that scheme. The download broadcasts therefore need a package: URI to arrive.
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction("com.dradenix.moweather.appstore.package_downloading");
        packageFilter.addAction("com.dradenix.moweather.appstore.package_download_finish");
        packageFilter.addAction("com.dradenix.moweather.appstore.package_download_failure");
        // A null receiver falls back to the shared instance.
        if(appStorePackageReceiver==null){
            appStorePackageReceiver = AppStorePackageReceiver.getInstance(context);
        }
        registerOn(context.getApplicationContext(), appStorePackageReceiver);
    }
    
    /**
     * Unlike register, this leaves packageFilter as it is.
     */
    public static void reRegister(Context context , AppStorePackageReceiver appStorePackageReceiver){
        if(appStorePackageReceiver==null){
            appStorePackageReceiver = AppStorePackageReceiver.getInstance(context);
        }
        registerOn(context.getApplicationContext(), appStorePackageReceiver);
    }

    /**
     * Apps targeting Android 14 must say a run-time receiver of their own download actions is not
     * exported (the flag exists from Android 13); the system's package broadcasts still arrive.
     */
    private static void registerOn(Context appContext, AppStorePackageReceiver receiver) {
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, packageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, packageFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Installs and replacements both report onPackageChanged, and removals report
        // onPackageRemoved. A download failure also reports onPackageChanged rather than a
        // callback of its own. Any other action does nothing.
        String action = intent.getAction();

        // 安装一个package成功，接收到这个广播的应用程序(登陆程序)可以在这里刷新页面，显示已安装
        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onPackageChanged();
            }
        }

        // 当删除一个package成功后，接收到这个广播的应用程序(登陆程序)可以在这里刷新页面，不显示已安装
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onPackageRemoved();
            }
        }

        // 重新安装程序时会先卸载原来的程序再安装，之间不会卸载安装的程序包名相同，接收到这个广播的应用程序(登陆程序)可以在这里刷新页面，显示已安装程序。
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onPackageChanged();
            }
        }
        else if ("com.dradenix.moweather.appstore.package_downloading".equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onDownloading();
            }
        }
        else if ("com.dradenix.moweather.appstore.package_download_finish".equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onDownloadFinish();
            }
        }
        else if ("com.dradenix.moweather.appstore.package_download_failure".equals(action))
        {
            if (packageInfoAction != null)
            {
                packageInfoAction.onPackageChanged();
            }
        }
    }

    /**
     * For a receiver registered without a handler, these callbacks run on the main thread.
     */
    public interface IPackageInfoAction
    {
        void onPackageChanged();

        void onPackageRemoved();

        void onDownloading();

        void onDownloadFinish();
    }

}
