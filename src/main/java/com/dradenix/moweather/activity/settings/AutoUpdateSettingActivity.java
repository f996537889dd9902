/*
 * Shows and edits the automatic weather refresh settings: an on/off switch, a refresh interval in
 * hours, and a start and end time of day, all read from and written to Gl. Row taps reach onClick,
 * which opens either the interval dialog or a time picker dialog. Each dialog checks the input,
 * stores it in Gl and updates its label. When automatic refresh is on, it then calls
 * WeatherUpdateService.scheduleUpdate so the new values take effect. formatInterval trims a
 * trailing ".0" so that whole hours show without a decimal.
 */
package com.dradenix.moweather.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;

public class AutoUpdateSettingActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout intervalRow;
    private RelativeLayout startTimeRow;
    private RelativeLayout endTimeRow;
    private TextView intervalText, startTimeText, endTimeText;
    /**
     * Mirrors the stored automatic refresh flag, and its changes are handled by onCheckedChanged.
     */
    private ToggleButton autoShareSwitch;

    /**
     * Holds the dialog created last by showIntervalDialog or showTimeDialog; each call replaces
     * the reference.
     */
    private Dialog dialog;

    @Override
    protected void onPostInit() {
        initTitleBar();
        this.titleNameView.setText(R.string.auto_update);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.auto_update_setting);
    }

    @Override
    protected void initListeners() {
        intervalRow.setOnClickListener(this);
        startTimeRow.setOnClickListener(this);
        endTimeRow.setOnClickListener(this);
        autoShareSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        intervalText = (TextView) this.findViewById(R.id.interval);
        startTimeText = (TextView) this.findViewById(R.id.startTime);
        endTimeText = (TextView) this.findViewById(R.id.endTime);
        intervalRow = (RelativeLayout) this.findViewById(R.id.intervalLayout);
        startTimeRow = (RelativeLayout) this.findViewById(R.id.startTimeLayout);
        endTimeRow = (RelativeLayout) this.findViewById(R.id.endTimeLayout);
        autoShareSwitch = (ToggleButton) this.findViewById(R.id.autoShareSwitch);
        // The switch starts from the stored flag so the screen shows the current setting.
        autoShareSwitch.setChecked(Gl.isAutoUpdateEnabled());
        this.refreshTimeLabels();
    }

    private void refreshTimeLabels() {
        // The stored interval is turned into text, trimmed and followed by the hour unit string,
        // e.g. 3.0 shows as "3" plus that unit.
        intervalText.setText(formatInterval(String.valueOf(Gl.getUpdateInterval())) + getString(R.string.hour));
        startTimeText.setText(Gl.getUpdateStartTime());
        endTimeText.setText(Gl.getUpdateEndTime());
    }

    private void showIntervalDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.auto_update_interval, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.edittext_update_inteval);
        // Prefills the field with the current interval in the same trimmed form as the label.
        editText.setText(formatInterval(String.valueOf(Gl.getUpdateInterval())));
        editText.requestFocus();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        dialog = builder.setTitle(R.string.update_interval_title).setView(dialogView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String timeStr = editText.getText().toString();
                // An empty field or a lone decimal point is treated as invalid before any parsing
                // is tried.
                if (timeStr.length() > 0 && !timeStr.equals(".")) {
                    // Rounds to one decimal place: 2.34 becomes Math.round(23.4) = 23, then 23 /
                    // 10 = 2.3.
                    float intevialTime = (float) Math.round(Float.parseFloat(timeStr) * 10) / 10;
                    // The accepted range is 0.5 to 24 hours inclusive, checked after rounding, so
                    // 0.46 rounds to 0.5 and passes.
                    if (intevialTime >= 0.5 && intevialTime <= 24) {
                        MojiLog.debug("AutoUpdateSettingActivity", "intevialTime = " + intevialTime);
                        Gl.setUpdateInterval(Float.valueOf(intevialTime));
                        intervalText.setText(formatInterval(String.valueOf(intevialTime)) + getString(R.string.hour));
                        // While automatic refresh is off, the new interval is only stored;
                        // onCheckedChanged schedules refresh once the switch is turned on.
                        if (Gl.isAutoUpdateEnabled()) {
                            WeatherUpdateService.scheduleUpdate();
                        }
                    } else {
                        Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_interval_error), 0).show();
                        // Invalid input reopens the dialog. The new field shows the stored
                        // interval, not the rejected text.
                        showIntervalDialog();
                    }
                } else {
                    Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_interval_error), 0).show();
                    showIntervalDialog();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        // Asks the window to show the soft keyboard along with the dialog, because the field
        // already holds focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void showTimeDialog(final boolean isStart) {
        // Stored times are expected as "hour:minute" text, and both parts are parsed as integers
        // to seed the picker.
        String[] hourAndMin = isStart ? Gl.getUpdateStartTime().split(":")
                : Gl.getUpdateEndTime().split(":");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View timePickerView = inflater.inflate(R.layout.custom_time_picker_dialog, null);
        final TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.parseInt(hourAndMin[0]));
        timePicker.setCurrentMinute(Integer.parseInt(hourAndMin[1]));
        final int titleId = isStart ? R.string.update_interval_start : R.string.update_interval_end;
        dialog = new CustomDialog.Builder(this).setView(timePickerView)
                .setTitle(titleId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Clearing focus first makes the picker commit a value still being typed
                        // in its fields before hour and minute are read.
                        timePicker.clearFocus();
                        int currentHour = timePicker.getCurrentHour();
                        int currentMinute = timePicker.getCurrentMinute();
                        // Builds zero-padded "HH:mm" text, e.g. hour 7 and minute 5 give "07:05",
                        // so it can be compared with the stored times.
                        String time = (currentHour < 10 ? "0" + currentHour : currentHour)
                                + ":"
                                + (currentMinute < 10 ? "0" + currentMinute : currentMinute);
                        if (isStart) {
                            // A start time equal to the end time is rejected with a message, and
                            // nothing is stored. The end-time branch applies the same rule against
                            // the start.
                            if (time.equals(Gl.getUpdateEndTime())) {
                                Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_time_same), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Gl.setUpdateStartTime(time);
                            startTimeText.setText(time);
                        } else {
                            if (time.equals(Gl.getUpdateStartTime())) {
                                Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_time_same), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Gl.setUpdateEndTime(time);
                            endTimeText.setText(time);
                        }
                        // A changed time window reschedules refresh only when automatic refresh is
                        // on.
                        if (Gl.isAutoUpdateEnabled())
                            WeatherUpdateService.scheduleUpdate();
                    }
                }).setCancelable(true).create();
        dialog.show();
    }

    private String formatInterval(String intervaltime) {
        // Drops a trailing ".0" from one- and two-digit hour strings. "1.0" (length 3, third char
        // "0") becomes "1" and "12.0" becomes "12", while "0.5" and "12.5" come back unchanged.
        if (intervaltime.length() == 3 && intervaltime.substring(2, 3).equals("0")) {
            intervaltime = intervaltime.substring(0, 1);
        } else if (intervaltime.length() == 4 && intervaltime.substring(2, 3).equals(".")
                && intervaltime.substring(3, 4).equals("0")) {
            intervaltime = intervaltime.substring(0, 2);
        }
        return intervaltime;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The interval row opens the numeric dialog; the two time rows open the picker for the
        // start (true) or the end (false).
        switch (v.getId()) {
            case R.id.intervalLayout:
                this.showIntervalDialog();
                break;
            case R.id.startTimeLayout:
                this.showTimeDialog(true);
                break;
            case R.id.endTimeLayout:
                this.showTimeDialog(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on stores the flag and schedules refresh at once; turning it off only
        // clears the flag here.
        if (isChecked) {
            Gl.setAutoUpdateEnabled(true);
            WeatherUpdateService.scheduleUpdate();
        } else {
            Gl.setAutoUpdateEnabled(false);
        }
    }
}
