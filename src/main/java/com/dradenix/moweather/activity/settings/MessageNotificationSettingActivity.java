/*
 * Shows six on/off switches for message notification types and keeps each one in step with its
 * flag in Gl. initData copies every stored flag onto its switch. onCheckedChanged records a
 * statistics event, stores the new value, then sets the switch back to whatever Gl now reports.
 * Only the alert switch also calls Gl.syncMessageSettings, and only the comment switch enables or
 * disables nightModeSwitch.
 */
package com.dradenix.moweather.activity.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;

public class MessageNotificationSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * One switch per notification type, each bound to a getter and setter pair in Gl.
     */
    private ToggleButton alertSwitch;
    private ToggleButton aqiSwitch;
    private ToggleButton specialWeatherSwitch;
    private ToggleButton commentSwitch;
    private ToggleButton nightModeSwitch;
    private ToggleButton friendsSwitch;

    @Override
    protected void initAttributes() {
        setContentView(R.layout.layout_setting_message_notification);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.Setting_message_notification);
    }

    @Override
    protected void initViews() {
        alertSwitch = (ToggleButton) findViewById(R.id.checkbox_alert);
        aqiSwitch = (ToggleButton) findViewById(R.id.checkbox_aqi);
        specialWeatherSwitch = (ToggleButton) findViewById(R.id.checkbox_special_weather);
        commentSwitch = (ToggleButton) findViewById(R.id.checkbox_comment_message);
        nightModeSwitch = (ToggleButton) findViewById(R.id.checkbox_night_model);
        friendsSwitch = (ToggleButton) findViewById(R.id.checkbox_friends_dynamic);
    }

    @Override
    protected void initListeners() {
        alertSwitch.setOnCheckedChangeListener(this);
        aqiSwitch.setOnCheckedChangeListener(this);
        specialWeatherSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnCheckedChangeListener(this);
        nightModeSwitch.setOnCheckedChangeListener(this);
        friendsSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // Each switch is set explicitly to its stored flag, whether true or false.
        if (Gl.isAlertMessageEnabled()) {
            this.alertSwitch.setChecked(true);
        } else {
            this.alertSwitch.setChecked(false);
        }

        if (Gl.isAqiMessageEnabled()) {
            this.aqiSwitch.setChecked(true);
        } else {
            this.aqiSwitch.setChecked(false);
        }

        if (Gl.isSpecialWeatherEnabled()) {
            this.specialWeatherSwitch.setChecked(true);
        } else {
            this.specialWeatherSwitch.setChecked(false);
        }

        if (Gl.isCommentMessageEnabled()) {
            this.commentSwitch.setChecked(true);
        } else {
            this.commentSwitch.setChecked(false);
        }

        if (Gl.isNightModeEnabled()) {
            this.nightModeSwitch.setChecked(true);
        } else {
            this.nightModeSwitch.setChecked(false);
        }

        if (Gl.isFriendsDynamicEnabled()) {
            this.friendsSwitch.setChecked(true);
        } else {
            this.friendsSwitch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(!Util.isFastClick()) {
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The case is chosen by the view id of the switch that changed; any other id falls to
        // default and changes nothing.
        switch (buttonView.getId()) {
            case R.id.checkbox_alert:
                // The event value is isChecked as text, converted by Util.booleanToString.
                StatUtil.recordEvent(STAT_TAG.set_message_alert, Util.booleanToString(isChecked));
                Gl.setAlertMessageEnabled(isChecked);
                // Reading the flag back and reapplying it keeps the switch equal to the stored
                // value. setChecked with an unchanged state does not call this listener again.
                boolean openState = Gl.isAlertMessageEnabled();
                alertSwitch.setChecked(openState);
                // Only the alert case pushes the message settings through Gl.syncMessageSettings.
                Gl.syncMessageSettings();
                break;
            case R.id.checkbox_aqi:
                StatUtil.recordEvent(STAT_TAG.set_message_air, Util.booleanToString(isChecked));
                Gl.setAqiMessageEnabled(isChecked);
                boolean aqiOpenState = Gl.isAqiMessageEnabled();
                aqiSwitch.setChecked(aqiOpenState);
                break;
            case R.id.checkbox_special_weather:
                StatUtil.recordEvent(STAT_TAG.set_weather, Util.booleanToString(isChecked));
                Gl.setSpecialWeatherEnabled(isChecked);
                boolean specialWeatherState = Gl.isSpecialWeatherEnabled();
                specialWeatherSwitch.setChecked(specialWeatherState);
                break;
            case R.id.checkbox_comment_message:
                StatUtil.recordEvent(STAT_TAG.set_message_comment, Util.booleanToString(isChecked));
                Gl.setCommentMessageEnabled(isChecked);
                boolean commentOpenState = Gl.isCommentMessageEnabled();
                commentSwitch.setChecked(commentOpenState);
                // nightModeSwitch can be used only while comment messages are on; its own stored
                // flag is left unchanged.
                nightModeSwitch.setEnabled(commentOpenState);
                break;
            case R.id.checkbox_night_model:
                StatUtil.recordEvent(STAT_TAG.set_message_dnd, Util.booleanToString(isChecked));
                Gl.setNightModeEnabled(isChecked);
                boolean moodOpenState = Gl.isNightModeEnabled();
                nightModeSwitch.setChecked(moodOpenState);
                break;
            case R.id.checkbox_friends_dynamic:
                StatUtil.recordEvent(STAT_TAG.set_message_friends, Util.booleanToString(isChecked));
                Gl.setFriendsDynamicEnabled(isChecked);
                friendsSwitch.setChecked(Gl.isFriendsDynamicEnabled());
                break;
            default:
                break;
        }
    }
}
