/*
 * Lets the user control the weather notification tied to NotifyService: whether it is shown, an
 * extended form, and a text color and a background color picked from string-array lists. Settings
 * live in Gl. Every change that affects the notification cancels notification id 100, then starts
 * NotifyService again when the weather notification is enabled. initViews hides rows the device
 * cannot use, and initData clamps the stored color indices and fills in labels and switches.
 * showColorListDialog and ColorOptionListener handle picking a color. The notification manager is
 * cached in a static field shared by every call to cancelNotification.
 */
package com.dradenix.moweather.activity.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.service.NotifyService;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.ArrayList;

/**
 * 通知栏界面
 */
public class NotifySettingActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout weatherRow;
    private RelativeLayout extendRow;
    private RelativeLayout colorRow;
    private ToggleButton weatherSwitch;
    private ToggleButton extendSwitch;
    /**
     * The open color choice dialog; its cancel button and ColorOptionListener dismiss it through
     * this field.
     */
    private Dialog colorDialog;
    private TextView colorText;
    /**
     * Divider hidden together with the extend row on older platforms.
     */
    private ImageView dividerImage;
    private RelativeLayout backColorRow;
    private TextView backColorText;

    @Override
    protected void initAttributes() {
        setContentView(R.layout.layout_setting_notify);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.Setting_notify_weather);
    }

    @Override
    protected void initViews() {
        weatherRow = (RelativeLayout) findViewById(R.id.rl_weather);
        colorRow = (RelativeLayout) findViewById(R.id.rl_color);
        backColorRow = (RelativeLayout) findViewById(R.id.rl_back_color);
        ImageView line1View = (ImageView) findViewById(R.id.iv_notify_line1);
        ImageView line2View = (ImageView) findViewById(R.id.iv_notify_line2);
        dividerImage = (ImageView) findViewById(R.id.iv_devider);
        extendRow = (RelativeLayout) findViewById(R.id.rl_extend);
        weatherSwitch = (ToggleButton) findViewById(R.id.checkbox_notify_weather);
        colorText = (TextView) findViewById(R.id.tv_color);
        backColorText = (TextView) findViewById(R.id.tv_back_color);
        extendSwitch = (ToggleButton) findViewById(R.id.checkbox_extend);
        // Below API level 16 the extend row and its divider are hidden, though the extend switch
        // is still looked up and given listeners.
        if (Build.VERSION.SDK_INT < 16) {
            dividerImage.setVisibility(View.GONE);
            extendRow.setVisibility(View.GONE);
        }

        // When Util.isNotifyColorUnsupported is true, both color rows and their two separator
        // lines are hidden.
        if (Util.isNotifyColorUnsupported()) {
            line1View.setVisibility(View.GONE);
            line2View.setVisibility(View.GONE);
            colorRow.setVisibility(View.GONE);
            backColorRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        weatherRow.setOnClickListener(this);
        weatherSwitch.setOnCheckedChangeListener(this);
        colorRow.setOnClickListener(this);
        backColorRow.setOnClickListener(this);
        extendRow.setOnClickListener(this);
        extendSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        int colorIndex = Gl.getNotifyColorIndex();
        String[] colorTypeValues = Gl.getContext().getResources().getStringArray(R.array.notify_color_type);
        // A stored index past the end of the list is reset to 0, e.g. index 5 with a 3-entry array
        // whose last index is 2. The notification is then refreshed to match the reset value.
        if (colorIndex > colorTypeValues.length - 1) {
            Gl.setNotifyColorIndex(0);
            // Cancelling id 100 and then starting NotifyService is the refresh step this class
            // repeats after every notification-related change.
            cancelNotification(100);
            if (Gl.isNotifyWeatherEnabled()) {
                Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
            }
            colorIndex = 0;
        }
        colorText.setText(colorTypeValues[colorIndex]);

        int backColorIndex = Gl.getNotifyBackColorIndex();
        String[] backColorTypeValues = Gl.getContext().getResources().getStringArray(R.array.notify_back_color_type);
        if (backColorIndex > backColorTypeValues.length - 1) {
            Gl.setNotifyBackColorIndex(0);
            cancelNotification(100);
            if (Gl.isNotifyWeatherEnabled()) {
                Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
            }
            backColorIndex = 0;
        }
        backColorText.setText(backColorTypeValues[backColorIndex]);

        // The switches start from the stored flags.
        if (Gl.isNotifyWeatherEnabled()) {
            weatherSwitch.setChecked(true);
        } else {
            weatherSwitch.setChecked(false);
        }
        if (Gl.isNotifyExtendEnabled()) {
            extendSwitch.setChecked(true);
        } else {
            extendSwitch.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MojiLog.verbose("NotifySettingActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MojiLog.verbose("NotifySettingActivity", "onPause");
    }

    @Override
    public void onClick(View v) {
        // Tapping a switch row clicks its switch, which toggles it and so reaches
        // onCheckedChanged. The color rows open the list dialog with type 0 for the text color and
        // 1 for the background color.
        if (v == weatherRow) {
            weatherSwitch.performClick();
        } else if (v == extendRow) {
            extendSwitch.performClick();
        } else if (v == colorRow) {
            showColorListDialog(0);
        } else if (v == backColorRow) {
            showColorListDialog(1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == weatherSwitch) {
            Gl.setNotifyWeatherEnabled(isChecked);

            // On enable, the old notification is cleared before the service starts again. On
            // disable, the service is stopped first and the notification removed after.
            if (isChecked) {
                cancelNotification(100);
                if (Gl.isNotifyWeatherEnabled()) {
                    Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
                }
            } else {
                Gl.getContext().stopService(new Intent(Gl.getContext(), NotifyService.class));
                cancelNotification(100);
            }
        } else if (buttonView == extendSwitch) {
            Gl.setNotifyExtendEnabled(isChecked);
            // Sets the switch to the stored value; this does not call the listener again when the
            // state already matches.
            if (Gl.isNotifyExtendEnabled()) {
                extendSwitch.setChecked(true);
            } else {
                extendSwitch.setChecked(false);
            }
            // Any change to the extend flag refreshes the notification the same way a color change
            // does.
            cancelNotification(100);
            if (Gl.isNotifyWeatherEnabled()) {
                Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
            }
        }
    }

    /**
     * 通知栏样式设置弹框
     */
    private void showColorListDialog(final int type) {
        // Builds one row per entry of the chosen string array inside the RadioGroup, checks the
        // stored index and shows the dialog.
        View view = View.inflate(this, R.layout.dialog_notify_colorlist, null);
        // 弹框列表
        final RadioGroup radioList = (RadioGroup) view.findViewById(R.id.dialog_list);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.dialog_cancel);
        TextView titleName = (TextView) view.findViewById(R.id.dialog_title_name);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorDialog.dismiss();
            }
        });

        // Holds every radio button of this dialog in row order. All ColorOptionListener instances
        // of the dialog share this list so they can uncheck the others.
        final ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
        String[] values = new String[100];
        TextView textView = new TextView(this);
        // type picks the array, the screen label to update and the dialog title.
        if (type == 0) {
            values = Gl.getContext().getResources().getStringArray(R.array.notify_color_type);
            textView = colorText;
            titleName.setText(R.string.notify_color_setting);
        } else if (type == 1) {
            values = Gl.getContext().getResources().getStringArray(R.array.notify_back_color_type);
            textView = backColorText;
            titleName.setText(R.string.notify_back_color_setting);
        }
        int size = values.length;
        for (int i = 0; i < size; i++) {
            View viewRow = View.inflate(this, R.layout.dialog_setting_item, null);
            TextView text = (TextView) viewRow.findViewById(R.id.dialog_item_name);
            RadioButton radio = (RadioButton) viewRow.findViewById(R.id.dialog_item_raidobutton);
            buttons.add(radio);
            text.setText(values[i]);
            final int index = i;
            // The row and its radio button each get a listener with the same type and index, so a
            // tap on either selects the entry.
            viewRow.setOnClickListener(new ColorOptionListener(type, index, buttons, textView, values));
            // Checks the radio whose index matches the stored index for this type.
            if (type == 0) {
                if (Gl.getNotifyColorIndex() == index) {
                    radio.setChecked(true);
                }
            } else if (type == 1) {
                if (Gl.getNotifyBackColorIndex() == index) {
                    radio.setChecked(true);
                }
            }

            // The last row hides its divider.
            if (i == size - 1) {
                viewRow.findViewById(R.id.dialog_item_divider).setVisibility(View.GONE);
            }
            radio.setOnClickListener(new ColorOptionListener(type, index, buttons, textView, values));
            // Each row is 45 density units high, scaled by ResUtil.getDensity, e.g. density 2.0
            // gives 90 pixels.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (45 * ResUtil.getDensity()));
            radioList.addView(viewRow, index, layoutParams);
        }

        colorDialog = new Dialog(this, R.style.Daily_datail_windws);
        colorDialog.setContentView(view);
        colorDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lay = colorDialog.getWindow().getAttributes();
        // The dialog width is the screen width less 15 density units, e.g. 1080 - 30 = 1050 pixels
        // at density 2.0.
        lay.width = UiUtil.getScreenWidth() - (int) (15 * ResUtil.getDensity());
        colorDialog.show();
    }

    /**
     * 取消显示的通知栏
     *
     * @param notifyId
     */
    public static void cancelNotification(int notifyId) {
        // The manager is fetched once from the context held by Gl and reused by later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) Gl.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notifyId);
    }

    /**
     * Shared by every instance and by ColorOptionListener, through cancelNotification.
     */
    private static NotificationManager notificationManager;

    /**
     * 通知栏颜色样式选择监听
     */
    private class ColorOptionListener implements View.OnClickListener {

        /**
         * Position of this entry in both items and buttons.
         */
        private int index;
        /**
         * The same list for every listener in one dialog.
         */
        private ArrayList<RadioButton> buttons;
        /**
         * The label on the settings screen that shows the chosen entry.
         */
        private TextView label;
        private String[] items;
        /**
         * 0 edits the text color index; 1 edits the background color index.
         */
        private int type;

        public ColorOptionListener(int type, int index, ArrayList<RadioButton> buttons, TextView label,
                                   String[] items) {
            this.type = type;
            this.index = index;
            this.buttons = buttons;
            this.label = label;
            this.items = items;
        }

        @Override
        public void onClick(View v) {
            MojiLog.debug("NotifySettingActivity", "index=" + index);
            if (type == 0) {
                // Choosing the entry already stored skips all updates and only dismisses the
                // dialog.
                if (Gl.getNotifyColorIndex() != index) {
                    // The radio buttons sit inside inflated rows, not directly in the RadioGroup.
                    // So this loop checks the chosen one and unchecks the rest by hand.
                    for (int i = 0; i < buttons.size(); i++) {
                        if (i == index) {
                            buttons.get(i).setChecked(true);
                        } else {
                            buttons.get(i).setChecked(false);
                        }
                    }
                    StatUtil.recordEvent(STAT_TAG.set_notify_text_color, String.valueOf(index));
                    Gl.setNotifyColorIndex(index);
                    // Refreshes the notification for the new index, as initData does.
                    cancelNotification(100);
                    if (Gl.isNotifyWeatherEnabled()) {
                        Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
                    }
                    label.setText(items[index]);
                }
            } else if (type == 1) {
                if (Gl.getNotifyBackColorIndex() != index) {
                    for (int i = 0; i < buttons.size(); i++) {
                        if (i == index) {
                            buttons.get(i).setChecked(true);
                        } else {
                            buttons.get(i).setChecked(false);
                        }
                    }
                    StatUtil.recordEvent(STAT_TAG.set_notify_back_color, String.valueOf(index));
                    Gl.setNotifyBackColorIndex(index);
                    cancelNotification(100);
                    if (Gl.isNotifyWeatherEnabled()) {
                        Gl.getContext().startService(new Intent(Gl.getContext(), NotifyService.class));
                    }
                    label.setText(items[index]);
                }
            }
            // Runs on every tap, whether or not the selection changed.
            colorDialog.dismiss();
        }

    }

}
