/*
 * Reacts to package added, removed and replaced broadcasts. On installs and replacements it
 * reports app-store statistics for a package the app store recorded or one named in the saved
 * pending download, and clears each record so it is reported once. Removing the skin package the
 * widgets use resets them to ORG. Replacing this app's own package runs the upgrade steps: skin
 * restore and reload, database and file deletion, setting and alarm migration, and last storing
 * v7version as the saved version.
 */
package com.dradenix.moweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.appstore.AsyncStasticUtil;
import com.dradenix.moweather.util.db.VoiceDbMgr;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.WidgetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (MojiLog.isEnabled())
            MojiLog.verbose("PackageReceiver", "action = " + action + ", PackageName = " + intent.getDataString());

        // A data string such as package:com.example.app becomes com.example.app.
        String packageName = intent.getDataString();

        // 去除装载包名信息中的"package:"
        packageName = packageName.substring("package:".length());

        // Read once, before any branch runs.
        String everPendingDownload = Gl.getPendingDownload();
        
        if (action.equals(Intent.ACTION_PACKAGE_ADDED))
        {
            Gl.markPackageAdded();
            
            if (AppUtil.appIdByKey.size() != 0 && AppUtil.appIdByKey.containsKey(packageName))
            {
                AsyncStasticUtil.reportPair(AppUtil.appIdByKey.get(packageName), packageName);
                AppUtil.appIdByKey.remove(packageName);
            }

            // contains is a substring test, so the saved string only has to include the package
            // name somewhere.
            if (!Util.isEmpty(everPendingDownload) && everPendingDownload.contains(packageName))
            {
                // 拆分保存的下载信息
                String[] idAndType = everPendingDownload.split("/");

                // Indexes 1 and 5 need the saved string to split into at least six slash-separated
                // parts.
                AsyncStasticUtil.reportSimple(idAndType[1],idAndType[5]);

                // 保存的位置设置为空
                Gl.setPendingDownload(null);
            }
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            if (packageName.equals("com.dradenix.moweather"))
            {
                checkCityInfoVersion();
            }
            else if (packageName.contains("com.mojichina.weather.skin"))
            {
                // For package com.mojichina.weather.skinBlue the suffix is Blue, which matches a
                // widget skin setting of skinBlue. Any other skin removal leaves the settings
                // alone.
                String suffix = packageName.substring("com.mojichina.weather.skin".length());
                String config = Gl.getWidgetSkin();
                if (config.equals("skin" + suffix))
                {
                    resetSkin(context, config);
                }
            }
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REPLACED))
        {            
            if (packageName.equals("com.dradenix.moweather"))
            {
                // Order matters here. restoreOrgfSkin may switch the widget skin to skinORGF
                // before the reload thread and the skin check below read it. migrateAlarms and
                // checkCityInfoVersion compare the saved version before updateVersion overwrites
                // it.
                restoreOrgfSkin(context);
                deleteMojicitysDb(context);
                deleteHuangliDb(context);
                clearCachedCity();
                startSkinReload(context);
                deleteUpdateFiles();
                Gl.setUpdateNotified(false);
                Gl.setNewVersionInstalled(true);
                Util.reinitialize();
                Util.refreshAfterUpgrade(context);
                Gl.clearUpgradeState();
                migrateWidgetConfigs();
                migrateAlarms(context);
                
                String widgetSkinPackage = Gl.getWidgetSkin();
                // Skins are looked for by name under the files directory. Only a non-ORG skin
                // missing there is reloaded, and only while storage is available.
                File file = new File(context.getFilesDir() + "/" + widgetSkinPackage);
                if (!widgetSkinPackage.equals("ORG") && !file.exists())
                {
                    if (Util.isStorageAvailable())
                    {
                        SkinUtil.reloadSkin(context, widgetSkinPackage);
                    }
                }
                
                checkCityInfoVersion();
                updateVersion();
            }
            // This runs for every replaced package, this app included. It matches the added branch
            // except that markPackageAdded is not called.
            if (AppUtil.appIdByKey.size() != 0 && AppUtil.appIdByKey.containsKey(packageName))
            {
                AsyncStasticUtil.reportPair(AppUtil.appIdByKey.get(packageName), packageName);
                AppUtil.appIdByKey.remove(packageName);
            }

            if (!Util.isEmpty(everPendingDownload) && everPendingDownload.contains(packageName))
            {
                // 拆分保存的下载信息
                String[] idAndType = everPendingDownload.split("/");

                AsyncStasticUtil.reportSimple(idAndType[1],idAndType[5]);

                // 保存的位置设置为空
                Gl.setPendingDownload(null);
            }
        }
    }

    /**
     * 对旧版本的城市信息数据库，要更新当前城市列表
     */
    private void checkCityInfoVersion()
    {
        // A saved version below 10033000 needs a city info update. Once updateVersion stores
        // v7version, later checks skip it.
        if (10033000 > Gl.getSavedVersion())
        {
            WeatherData.needCityInfoUpdate();
        }
    }
    
    private void updateVersion()
    {
        MojiLog.debug(PackageReceiver.class.getSimpleName(), "version = " + Gl.getSavedVersion());
        Gl.setSavedVersion(v7version);
    }

    /**
     * The widgets fall back to ORG, the removed skin's fast number files are deleted, and the
     * widget service then reloads the skin.
     */
    private void resetSkin(Context context, String config)
    {
        Gl.setWidgetSkin("ORG");
        SkinUtil.deleteFastSkinNumberFiles(context, config);
        WidgetManager.startWidgetService(context, (Intent) null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
    }

    private void deleteHuangliDb(Context context)
    {
        // huangli.db is deleted only while the stored huangli version is below 2, and errors are
        // ignored.
        if (2 > Gl.getHuangliVersion())
        {
            try
            {
                File file = context.getDatabasePath("huangli.db");
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Unlike huangli.db, mojicitys_indian.db is deleted on every upgrade of this app, with any
     * exception ignored.
     */
    private void deleteMojicitysDb(Context context)
    {
        try
        {
            File file;
            MojiLog.debug("dbxxx", "删除数据库");
            file = context.getDatabasePath("mojicitys_indian.db");
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
        }
    }

    private void clearCachedCity()
    {
        // Copies the current city into the saved city setting; nothing is cleared.
        Gl.setSavedCity(Gl.getCurrentCity());
    }

    private void deleteUpdateFiles()
    {
        // deleteFile works in the app's private files directory and returns false, without
        // throwing, for a file that does not exist.
        Gl.getContext().deleteFile("newversion.xml");
        Gl.getContext().deleteFile("pushinfo.xml");
    }

    private void startSkinReload(Context context)
    {
        // The thread runs on its own, after onReceive returns if need be. The static reloadThread
        // refers to it until run clears it.
        reloadThread = new ReloadSkinThread(context);
        reloadThread.start();
    }

    private void restoreOrgfSkin(Context context)
    {
        // Does nothing unless the ORGF-pending flag is set. When the current skin contains ORGF,
        // the flag is cleared. If the internal skin exists, its files are also copied to skinORGF,
        // which becomes the widget skin. Folders ORGF0 to ORGF2 under files/skin are deleted
        // whenever the flag was set.
        if (Gl.isOrgfSkinPending())
        {
            String config = Gl.getWidgetSkin();
            if (config.contains("ORGF"))
            {
                Gl.setOrgfSkinPending(false);
                if (SkinUtil.existsInternalSkin(context))
                {
                    copySkinFiles(config, context);
                    Gl.setWidgetSkin("skinORGF");
                    SkinUtil.deleteFastSkinNumberFiles(context, config);
                    WidgetManager.startWidgetService(context, (Intent) null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
                }
            }

            for (int i = 0; i < 3; i++)
            {
                FileUtil.deleteFolder(context.getFilesDir() + "/skin/ORGF" + i);
            }
        }
    }

    private void copySkinFiles(String config, Context context)
    {
        String destination;

        // 源文件夹
        String oFolder = context.getFilesDir() + "/skin/" + config;

        // 目标文件夹
        destination = SkinUtil.getMojiDir() + "skinORGF";
        // Only regular files at the top of the source folder are copied; subfolders are skipped.
        // The destination folder is created before the first copy if it is missing.
        File mFolder = new File(oFolder);
        File[] file = mFolder.listFiles();

        File temp;
        for (int i = 0; i < file.length; i++)
        {
            // 是文件的直接复制
            if (file[i].isFile())
            {
                temp = file[i];
                File sf = new File(destination + "/");
                if (!sf.exists())
                {
                    sf.mkdirs();
                }
                copyFile(temp, sf, file[i]);
            }

        }

    }

    /**
     * Reads tf and writes its bytes to directory sf under the name of file, and the caller passes
     * the same File for both. The copy goes through a 5 KB buffer until read returns -1. Any
     * exception ends it and is ignored, and finally closes whichever streams were opened.
     */
    private void copyFile(File tf, File sf, File file)
    {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        java.io.FileInputStream in = null;
        FileOutputStream out = null;
        String os;

        try
        {
            // 新建文件输入流并对它进行缓冲
            in = new java.io.FileInputStream(tf);
            inBuff = new BufferedInputStream(in);

            os = sf + "/" + file.getName();

            // 新建文件输出流并对它进行缓冲
            out = new FileOutputStream(os);
            outBuff = new BufferedOutputStream(out);

            // 缓冲数组
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inBuff.read(b)) != -1)
                outBuff.write(b, 0, len);
            // 刷新此缓冲的输出流
            outBuff.flush();

        }
        catch (Exception e)
        {

        }
        finally
        {
            // 关闭流
            try
            {
                if (inBuff != null)
                    inBuff.close();
                if (outBuff != null)
                    outBuff.close();
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private class ReloadSkinThread extends Thread
    {
        /**
         * The context startSkinReload received, which is the receiver's context.
         */
        private Context appContext;

        ReloadSkinThread(Context context)
        {

            this.appContext = context;
        }

        @Override
        public void run()
        {
            MojiLog.verbose("PackageReceiver", "run");
            if (!Gl.getWidgetSkin().equals("ORG"))
            {
                WidgetManager.startWidgetService(appContext, (Intent) null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
            }
            reloadThread = null;
            MojiLog.verbose("PackageReceiver", "run return");
        }
    }

    private static Thread reloadThread;
    /**
     * Written as the saved version by updateVersion. migrateAlarms runs only while the saved
     * version is still below it.
     */
    private static final int v7version = 81015002;

    private void migrateAlarms(Context context)
    {
        // Alarms are copied from the voice database only once, before the saved version reaches v7version.
        if (Gl.getSavedVersion() >= v7version)
        {
            return;
        }
        VoiceDbMgr mgr = new VoiceDbMgr(context);
        Cursor cursor = mgr.queryAlarms();
        AlarmData alarmData;

        // Each row of the voice database's alarms becomes a new AlarmData added through
        // AlarmsData.addAlarm. Vibrate is off and the label is empty for every one.
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                alarmData = new AlarmData();

                // Load the alarm from the cursor
                alarmData.enabled = cursor.getInt(cursor.getColumnIndex("Switch")) == 1;
                alarmData.hour = cursor.getInt(cursor.getColumnIndex("Hour"));
                alarmData.minutes = cursor.getInt(cursor.getColumnIndex("Minute"));
                alarmData.vibrate = false;
                // Following the mode comment below, mode 0 gets mask 0x7F, mode 2 gets 0x60 and
                // mode 1 gets 0x1f. Any other mode gets mask 0.
                int iRepeat = cursor.getInt(cursor.getColumnIndex("RepeatMode"));
                // 0每天，1周一至周五，2周末
                if (iRepeat == 0)
                {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(0x7F);
                }
                else if (2 == iRepeat)
                {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(0x60);
                }
                else if (1 == iRepeat)
                {
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(0x1f);
                }
                else
                    alarmData.daysOfWeek = new AlarmData.DaysOfWeek(0);

                //lable
                alarmData.label = "";

                AlarmsData.addAlarm(context, alarmData);
            }
            cursor.close();
            mgr.close();
        }
    }

    // 将长按自定义App中的黄历替换为其他功能
    private void migrateWidgetConfigs()
    {
        // Each slot still holding huangli|huangli is replaced, with a name string from resources.
        // Slot 2 of 4x1 and slot 1 of 4x2 get the clock, slot 2 of 4x2 the calendar, slot 3 the
        // weather update and slot 4 the city change.
        if (Gl.getCustomApp(2, "4x1").equals("huangli|huangli"))
        {
            Gl.setCustomApp("mobile_clock|mobile_clock", 2, "4x1");
            Gl.setCustomAppName(Gl.getContext().getString(R.string.custom_app_clock), 2, "4x1");
        }

        if (Gl.getCustomApp(1, "4x2").equals("huangli|huangli"))
        {
            Gl.setCustomApp("mobile_clock|mobile_clock", 1, "4x2");
            Gl.setCustomAppName(Gl.getContext().getString(R.string.custom_app_clock), 1, "4x2");
        }
        if (Gl.getCustomApp(2, "4x2").equals("huangli|huangli"))
        {
            Gl.setCustomApp("mobile_calendar|mobile_calendar", 2, "4x2");
            Gl.setCustomAppName(Gl.getContext().getString(R.string.custom_app_calendar), 2, "4x2");
        }

        if (Gl.getCustomApp(3, "4x2").equals("huangli|huangli"))
        {
            Gl.setCustomApp("updatenow|updatenow", 3, "4x2");
            Gl.setCustomAppName(Gl.getContext().getString(R.string.custom_app_update_weather), 3, "4x2");
        }

        if (Gl.getCustomApp(4, "4x2").equals("huangli|huangli"))
        {
            Gl.setCustomApp("changecity|changecity", 4, "4x2");
            Gl.setCustomAppName(Gl.getContext().getString(R.string.custom_app_change_city), 4, "4x2");
        }
    }
}
