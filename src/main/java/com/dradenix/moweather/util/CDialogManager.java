/*
 * Owns at most one dialog per instance. Each show method checks the context on the calling thread,
 * then builds and shows the dialog in a runnable that post runs on the handler's thread, where
 * replace dismisses the previous dialog. dismiss and hide go through the same post, so they take
 * effect after any show queued before them from the same thread. The update dialog also records
 * the offered version in shared preferences.
 */
package com.dradenix.moweather.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.main.AddCityFragmentActivity;
import com.dradenix.moweather.data.weather.VersionData;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 对话框管理
 * <p>
 * Shows the app's common dialogs over the activity it was made for, one at a time: a new dialog
 * replaces the one still showing. The show methods may be called from any thread; the dialog is
 * shown through the given handler (the main looper when none is given). With a context that is
 * not a live activity nothing is shown (the alarm dialog excepted).
 */
public class CDialogManager {

    private static final String TAG = CDialogManager.class.getSimpleName();

    /**
     * The preferences file and key Gl.getNotifiedVersionCode reads; Gl has no setter for them yet.
     */
    private static final String GL_PREFS_NAME = "moweather_settings";
    private static final String GL_KEY_NOTIFIED_VERSION_CODE = "notified_version_code";

    private final Context context;
    private final Handler handler;
    /**
     * The dialog showing now; it is read and written only inside runnables run by post.
     */
    private Dialog dialog;

    public CDialogManager(Context context) {
        this(context, null);
    }

    public CDialogManager(Context context, Handler handler) {
        this.context = context;
        // With no handler given, the main looper is used, so calls from background threads still
        // build dialogs on the UI thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /**
     * A message with an OK button.
     */
    public void showDialog(String message) {
        showMessage(message, null);
    }

    public void showDialog(int messageId) {
        showMessage(context.getString(messageId), null);
    }

    /**
     * A message with an OK button; onOk (may be null) runs when it is pressed.
     */
    public void showDialog(int messageId, DialogInterface.OnClickListener onOk) {
        showMessage(context.getString(messageId), onOk);
    }

    /**
     * Same as showDialog(String).
     */
    public void showMessage(String message) {
        showDialog(message);
    }

    public void showMessage(int messageId) {
        showDialog(messageId);
    }

    /**
     * Same as showDialog(int, OnClickListener).
     */
    public void showMessageDialog(int messageId, DialogInterface.OnClickListener onOk) {
        showDialog(messageId, onOk);
    }

    /**
     * Offers the new version: its title and description, "update now" opens its download page
     * (the app's store page when it has none). A forced update cannot be put off. The version
     * is remembered as notified, so the start-up check does not offer it again.
     */
    public void showUpdateDialog(final VersionData version) {
        // canShow runs at call time; replace checks isFinishing again when the posted runnable
        // runs.
        if (!canShow()) {
            return;
        }
        // Recorded before showing, so the version counts as notified even if the activity finishes
        // before the dialog appears.
        context.getSharedPreferences(GL_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(GL_KEY_NOTIFIED_VERSION_CODE, version.code).commit();
        // Any non-zero forceUpdate forces the update: there is no Cancel button, and Back or an
        // outside tap cannot close the dialog. Only update now closes it, because a positive
        // button also dismisses the dialog.
        final boolean forced = version.forceUpdate != 0;
        post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // An empty title falls back to the generic new-version title.
                if (TextUtils.isEmpty(version.title)) {
                    builder.setTitle(R.string.has_new_version);
                } else {
                    builder.setTitle(version.title);
                }
                builder.setMessage(version.description)
                        .setCancelable(!forced)
                        .setPositiveButton(R.string.dialog_update_now,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        openDownloadPage(version.url);
                                    }
                                });
                if (!forced) {
                    builder.setNegativeButton(android.R.string.cancel, null);
                }
                replace(builder.create());
            }
        });
    }

    /**
     * Tells that the current city slot is empty and offers to add a city to it.
     */
    public void showAddCityDialog() {
        if (!canShow()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                replace(new AlertDialog.Builder(context)
                        .setMessage(R.string.dialog_no_cityinfo)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        // OK opens the add-city screen; Cancel just closes the
                                        // dialog.
                                        openAddCity();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create());
            }
        });
    }

    /**
     * The help text (help_dialog layout) with an OK button.
     */
    public void showHelpDialog() {
        if (!canShow()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The help layout is inflated inside the posted runnable, with the dialog's own
                // context.
                replace(new AlertDialog.Builder(context)
                        .setTitle(R.string.help)
                        .setView(LayoutInflater.from(context).inflate(R.layout.help_dialog, null))
                        .setPositiveButton(android.R.string.ok, null)
                        .create());
            }
        });
    }

    /**
     * The alarm (its time and label as the title) with a message and an OK button. With a
     * service's context the dialog is shown over other apps when the app may draw there, else the
     * message is shown as a toast.
     */
    public void showAlarmDialog(final int messageId, final AlarmData alarm) {
        // Only an activity context is checked; a service's context always goes on to the posted
        // runnable.
        if (context instanceof Activity && !canShow()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                boolean overlay = !(context instanceof Activity);
                // From Android M on, the overlay permission must be granted; below M no check is
                // made and only the window type is set.
                if (overlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    MojiLog.warn(TAG, "may not draw over other apps, alarm message as a toast");
                    // The toast carries only the message, not the alarm's title.
                    Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
                    return;
                }
                Dialog alarmDialog = new AlertDialog.Builder(context)
                        .setTitle(alarm.getAlertText(context))
                        .setMessage(messageId)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                if (overlay) {
                    // Apps targeting Android O or later must use TYPE_APPLICATION_OVERLAY for such
                    // windows; older versions use TYPE_SYSTEM_ALERT.
                    alarmDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                replace(alarmDialog);
            }
        });
    }

    /**
     * Closes the dialog showing now, if any.
     */
    public void dismiss() {
        post(new Runnable() {
            @Override
            public void run() {
                // Clearing the field means a later replace does not touch the closed dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Same as dismiss.
     */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Hides the dialog showing now without closing it.
     */
    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // The field is kept, so a later dismiss or replace still closes the hidden
                    // dialog.
                    dialog.hide();
                }
            }
        });
    }

    private void showMessage(final CharSequence message, final DialogInterface.OnClickListener onOk) {
        if (!canShow()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // A null onOk still gives an OK button, which only closes the dialog.
                replace(new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onOk)
                        .create());
            }
        });
    }

    private boolean canShow() {
        // Only a live activity passes; an application or service context is logged and refused.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return true;
        }
        MojiLog.warn(TAG, "no live activity to show a dialog over: " + context);
        return false;
    }

    private void replace(Dialog newDialog) {
        // The old dialog is dismissed even when the new one will not be shown, so this manager
        // never has two dialogs up.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = newDialog;
        // The activity may have finished while this was waiting on the handler.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void post(Runnable action) {
        // On the handler's own thread the action runs at once, so a show from the main thread with
        // the default handler is immediate; from any other thread it is queued.
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    private void openDownloadPage(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url falls back to the store page of this app's package.
            url = "market://details?id=" + context.getPackageName();
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, this is logged and the dialog simply closes.
            MojiLog.warn(TAG, "nothing can open " + url, e);
        }
    }

    /**
     * Opens the add-city screen for the current city slot.
     */
    private void openAddCity() {
        Intent intent = new Intent(context, AddCityFragmentActivity.class);
        Bundle extras = new Bundle();
        // The add-city screen receives the current city slot, so the new city goes into that slot.
        extras.putInt("cityindex", Gl.getCurrentCityIndex());
        extras.putBoolean("isNoDisplayLocation", false);
        intent.putExtras(extras);
        // Started from the activity the dialog was shown over.
        context.startActivity(intent);
    }
}
