/*
 * Lets the user set up automatic weather sharing: an on/off switch, a daily send time, the city
 * whose forecast is shared, and the contacts who receive it. A full-screen overlay fragment adds a
 * personal greeting and a forecast length of two or three days. Each choice is written straight to
 * the Gl settings, and changes to the switch or the time call AutoShareService.reschedule() so the
 * schedule follows them. The share-text preview is rebuilt through ShareMicroBlogUtil whenever the
 * city, greeting or day count changes. Contacts come from ShareOAuthShareSqliteManager and are
 * redrawn after every add or delete, and the state field lets Back close the overlay before it
 * closes the screen.
 */
package com.dradenix.moweather.activity.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.Contact;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.service.AutoShareService;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AutoShareSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = AutoShareSettingActivity.class.getSimpleName();

    private ArrayList<Contact> contacts;
    private ShareOAuthShareSqliteManager shareManager;
    private LinearLayout contactListLayout;
    private RelativeLayout addContactLayout;

    private RelativeLayout shareTimeLayout;
    private RelativeLayout personalSetLayout;
    private RelativeLayout shareCityLayout;

    private ToggleButton autoShareSwitch;
    private TextView autoShareTimeText;
    private TextView weatherInfoText;
    private TextView shareCityText;

    private PersonalSettingFragment personalSettingFragment;
    /**
     * Holds the most recently opened dialog. The time, add-contact, greeting, forecast-days and
     * city dialogs overwrite it; the no-city and delete dialogs do not.
     */
    private Dialog dialog;
    private ArrayList<String> cityNames;
    /**
     * Parallel arrays filled in initData. Position i holds the i-th available city name and the
     * string form of i, which showCityDialog turns back into the saved share-city index.
     */
    private String[] cityNameArray;
    private String[] cityIndexArray;
    private int forecastDays;
    /**
     * -1 means no share city was chosen, and the share text is then built for defaultCityIndex,
     * the current city.
     */
    private int cityIndex;
    private int defaultCityIndex;
    /**
     * Latest generated preview text; the overlay fragment reads it when it builds its views.
     */
    private String shareText;
	/**
	 * AUTO_SHARE while the main screen is in front, SHARE_SETTING while the personal-setting
	 * fragment is resumed; onBackPressed branches on it.
	 */
	private State state;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The personal-setting overlay is an inner fragment that the fragment manager cannot
        // create again, so a recreated screen starts without it.
        super.onCreate(null);
    }

    @Override
    protected void initAttributes() {
        // Only sets the layout; every view lookup happens afterwards in initViews.
        setContentView(R.layout.layout_share_setting);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.Setting_auto_share_title);
    }

    @Override
    protected void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
		// Back finishes the screen only from the main state. With the overlay up it just removes
		// the fragment, whose onDestroy then sets the state back. If the state is SHARE_SETTING
		// but no fragment reference exists, Back does nothing.
		if (state == State.AUTO_SHARE) {
			finish();
		} else if (state == State.SHARE_SETTING
				&& personalSettingFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(personalSettingFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}

    }

	@Override
	protected void onResume() {
		super.onResume();

		MojiLog.d(TAG, "onResume");
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initViews() {

        contactListLayout = (LinearLayout) findViewById(R.id.layoutAddContact);
        addContactLayout = (RelativeLayout) findViewById(R.id.rlAddContact);
        autoShareSwitch = (ToggleButton) findViewById(R.id.autoShareSwitch);
        shareTimeLayout = (RelativeLayout) findViewById(R.id.rlShareTime);
        personalSetLayout = (RelativeLayout) findViewById(R.id.rlPersonalSet);
        weatherInfoText = (TextView) findViewById(R.id.weatherInfo);
        autoShareTimeText = (TextView) findViewById(R.id.autoShareTime);
        autoShareTimeText.setText(Gl.getAutoShareTime());
        shareCityLayout = (RelativeLayout) findViewById(R.id.rlShareCity);
        shareCityText = (TextView) findViewById(R.id.tvShareCity);
        autoShareSwitch.setChecked(Gl.isAutoShareEnabled());
		// The screen always starts in the main state, because the overlay is never restored after
		// recreation.
		state = State.AUTO_SHARE;
    }

    @Override
    protected void initListeners() {

        // Each toggle saves the flag first and then reschedules the service, so the schedule is
        // rebuilt from the new value while the user stays on the screen.
        autoShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Gl.setAutoShareEnabled(isChecked);
                AutoShareService.reschedule();
            }
        });

        shareTimeLayout.setOnClickListener(this);
        personalSetLayout.setOnClickListener(this);
        shareCityLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        shareManager = new ShareOAuthShareSqliteManager(this);
        cityNames = WeatherData.getAvailableCityNameList();
        // With no available city there is nothing to preview, so the remaining setup, including
        // building the contact list, is skipped.
        if (cityNames.size() == 0) {
            showNoCityDialog();
            // no city to share; the dialog closes the screen
            return;
        }
        forecastDays = Gl.getForecastDays();
        // The share city and current city are read once here. Later picks go through
        // showCityDialog, which refreshes cityIndex.
        cityIndex = Gl.getShareCityIndex();
        defaultCityIndex = Gl.getCurrentCityIndex();

        if (cityNames != null) {
            cityNameArray = new String[cityNames.size()];
            cityIndexArray = new String[cityNames.size()];
            for (int i = 0; i < cityNames.size(); i++) {
                cityNameArray[i] = cityNames.get(i);
                cityIndexArray[i] = String.valueOf(i);
            }
        }
        // Example: with share city -1 and current city 2, the preview is built for city 2. Once
        // city 0 has been picked, it is built for 0.
        if (cityIndex == -1) {
            shareText = ShareMicroBlogUtil.getForecastShareText(defaultCityIndex, forecastDays, true);
        } else {
            shareText = ShareMicroBlogUtil.getForecastShareText(cityIndex, forecastDays, true);
        }
        weatherInfoText.setText(shareText);

        // Reads Gl again instead of the cached fields. While no share city is set, the label shows
        // the current city's name. Either index has to fall inside cityNameArray.
        if (Gl.getShareCityIndex() == -1) {
            shareCityText.setText(cityNameArray[Gl.getCurrentCityIndex()]);
        } else {
            shareCityText.setText(cityNameArray[Gl.getShareCityIndex()]);
        }

        refreshContacts();

    }


    /**
     * Rebuilds the list from the database on every call. Each contact becomes a clickable text row
     * followed by a divider, and tapping a row offers to delete that contact. The add-contact row
     * is appended after all rows, so it stays at the bottom.
     */
    private void refreshContacts() {
        contacts = loadContacts();

        contactListLayout.removeAllViews();

        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                TextView contactTextView = new TextView(this);
                // Numbers entered in showAddContactDialog are stored under this same fixed name,
                // so those rows show the phone number instead; trim tolerates surrounding spaces.
                if (contacts.get(i).name.trim().equals("联系人"))
                    contactTextView.setText(contacts.get(i).phoneNumber);
                else
                    contactTextView.setText(contacts.get(i).name);
                contactTextView.setTextSize(18);
                contactTextView.setHeight(UiUtil.dpToPx(45));
                contactTextView.setTextColor(ResUtil.getColorById(R.color.setting_text));
                contactTextView.setBackgroundResource(R.drawable.owner_white_rl_click);
                // The same padding is used for the row's left and right inset and for the
                // divider's left inset, so each divider lines up with the text above it.
                int p = (int) ResUtil.getDimensionById(R.dimen.setting_text_padding_size);


                contactTextView.setPadding(p, 0, p, 0);
                contactTextView.setGravity(Gravity.CENTER_VERTICAL);
                // The tag carries the Contact itself, so the click handler can recover it without
                // looking up an index.
                contactTextView.setTag(contacts.get(i));
                contactTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Contact c = (Contact) v.getTag();
                        showDeleteContactDialog(c);
                    }
                });


                ImageView dividerView = new ImageView(this);
                dividerView.setPadding(p, 1, 1, 1);
                dividerView.setImageResource((R.drawable.common_white_divider_line));


                contactListLayout.addView(contactTextView);
                contactListLayout.addView(dividerView);

            }
            addContactLayout.setBackgroundResource(R.drawable.owner_white_rl_click);
            contactListLayout.addView(addContactLayout);
            // The list gets 1-pixel padding when it holds contact rows and none when it holds only
            // the add row.
            contactListLayout.setPadding(1, 1, 1, 1);
        } else {
            addContactLayout.setBackgroundResource(R.drawable.owner_white_rl_click);
            contactListLayout.addView(addContactLayout);
            contactListLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Appends web contacts first, then phone contacts, in the order the manager returns them.
     * Returns null instead of an empty list when both are empty, and refreshContacts checks for
     * that null.
     */
    private ArrayList<Contact> loadContacts() {
        ArrayList<Contact> allcontacts = new ArrayList<Contact>();
        List<Contact> webcontacts = shareManager.getWebContacts();
        for (int i = 0; i < webcontacts.size(); i++) {
            allcontacts.add(webcontacts.get(i));
        }

        List<Contact> phonecontacts = shareManager.getPhoneContacts();
        for (int jj = 0; jj < phonecontacts.size(); jj++) {
            allcontacts.add(phonecontacts.get(jj));
        }


        if (allcontacts.size() == 0) {
            return null;
        }
        return allcontacts;
    }


    @Override
    public void onClick(View v) {
        if (v == shareTimeLayout) {
            showTimePicker();
        } else if (v == personalSetLayout) {
			MojiLog.d(TAG, "mRlPersonalSet");
            // A new fragment is created on every tap and added over the whole content area, with
            // this activity's intent extras as its arguments. The field is replaced, so Back and
            // the fragment's own back button remove the newest one.
            personalSettingFragment = new PersonalSettingFragment();
            personalSettingFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, personalSettingFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
        } else if (v == addContactLayout) {
			MojiLog.d(TAG, "mRlAddContact");
            showAddContactDialog();
        } else if (v == shareCityLayout) {
            showCityDialog(shareCityText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //设置推送时间
    private void showTimePicker() {

        // The stored time must be two colon-separated integers such as "08:30", because both parts
        // are parsed into the picker below.
        String timeSetToString = Gl.getAutoShareTime();
        String[] timeSetArray = timeSetToString.split(":");


        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View timePickerView = li.inflate(R.layout.custom_time_picker_dialog, null);
        final TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.parseInt(timeSetArray[0]));
        timePicker.setCurrentMinute(Integer.parseInt(timeSetArray[1]));

        // Only OK saves anything; tapping outside closes the dialog and keeps the old time.
        dialog = new CustomDialog.Builder(this)
                .setCustomView(timePickerView)
                .setTitle2(R.string.auto_share_time_set)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // clearFocus commits any value still being typed into the picker's fields
                        // before the hour and minute are read.
                        timePicker.clearFocus();
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        // Pads single digits with a zero, so hour 7 and minute 5 give "07:05".
                        // That is the format showTimePicker later splits on the colon.
                        String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                        autoShareTimeText.setText(time);
                        Gl.setAutoShareTime(time);

                        AutoShareService.reschedule();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * OK and cancel (Back or an outside tap) both close the dialog and finish the activity, so the
     * screen never stays open without a city.
     */
    private void showNoCityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.share_add_city_dialog_title))
                .setMessage(getString(R.string.share_city_null))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        finish();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    //添加分享联系人
    private void showAddContactDialog() {
        final String title = getString(R.string.Setting_add_contact);
        LinearLayout shareLayout = new LinearLayout(this);
        shareLayout.setOrientation(LinearLayout.VERTICAL);

        int padding = UiUtil.dpToPx(20);
        shareLayout.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(this);

        // Accepts digits and a decimal point but no sign. An empty entry is ignored when OK is
        // pressed.
        input.setKeyListener(new DigitsKeyListener(false, true));
        input.setHeight(UiUtil.dpToPx(44));
        input.requestFocus();
        input.setHintTextColor(ResUtil.getColorById(R.color.setting_text));
        input.setBackgroundColor(ResUtil.getColorById(R.color.common_click_effect));
        input.setTextColor(ResUtil.getColorById(R.color.setting_text));
        input.setPadding(UiUtil.dpToPx(10), 0, 0, 0);
        shareLayout.addView(input);
        dialog = new CustomDialog.Builder(this)
                .setCustomView(shareLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String phoneNum = input.getText().toString();
                        if (phoneNum != null && !phoneNum.equals("")) {
                            shareManager.addContact("联系人", phoneNum);
                            refreshContacts();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.setTitle(title);
        // Opens the keyboard together with the dialog, since the input has already requested
        // focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Called from the fragment with its own greeting and preview labels. On OK the greeting is
     * saved first and the share text is rebuilt afterwards, so both the fragment preview and the
     * main-screen preview show text built from the new setting. An empty saved greeting appears as
     * a hint instead of prefilled text.
     */
    private void showPersonalRegardsDialog(final TextView tvPersonalRegard, final TextView tvWeatherInfo) {
        final String title = getString(R.string.share_input_personal_regards);
        LinearLayout shareLayout = new LinearLayout(this);
        shareLayout.setOrientation(LinearLayout.VERTICAL);

        int padding = UiUtil.dpToPx(20);
        shareLayout.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(this);
        if (Gl.getPersonalRegards().equals("")) {
            input.setHint(title);
        } else {
            input.setText(Gl.getPersonalRegards());
        }
        input.setHeight(UiUtil.dpToPx(44));
        input.requestFocus();
        input.setHintTextColor(ResUtil.getColorById(R.color.common_login_hint));
        input.setBackgroundColor(android.graphics.Color.WHITE);
        input.setBackgroundResource(R.drawable.edittext_bg);
        input.setTextColor(ResUtil.getColorById(R.color.rc_detailtitle));
        input.setPadding(UiUtil.dpToPx(10), 0, 0, 0);
        shareLayout.addView(input);

        dialog = new CustomDialog.Builder(this)
                .setCustomView(shareLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Gl.setPersonalRegards(input.getText().toString());
                        if (cityIndex == -1) {
                            shareText = ShareMicroBlogUtil.getForecastShareText(defaultCityIndex, forecastDays, true);
                        } else {
                            shareText = ShareMicroBlogUtil.getForecastShareText(cityIndex, forecastDays, true);
                        }
                        tvPersonalRegard.setText(input.getText().toString());
                        tvWeatherInfo.setText(shareText);
                        weatherInfoText.setText(shareText);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        dialog.setTitle(R.string.share_input_personal_regards);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Offers two options mapped by position: 0 saves 2 days and 1 saves 3 days. forecastDays is
     * then reread from Gl, and the preview is rebuilt for the share city, or for the current city
     * when the share city is -1.
     */
    private void showForecastDaysDialog(final TextView tvForecastDays, final TextView tvWeatherInfo) {
        final String[] forecastStrings = {ResUtil.getStringById(R.string.str_forecast_summary_2), ResUtil.getStringById(R.string.str_forecast_summary_3)};
        dialog = new AlertDialog.Builder(this).setItems(forecastStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Gl.setForecastDays(2);
                        tvForecastDays.setText(forecastStrings[0]);
                        break;
                    case 1:
                        Gl.setForecastDays(3);
                        tvForecastDays.setText(forecastStrings[1]);
                        break;
                }
                forecastDays = Gl.getForecastDays();
                if (cityIndex == -1) {
                    shareText = ShareMicroBlogUtil.getForecastShareText(defaultCityIndex, forecastDays, true);
                } else {
                    shareText = ShareMicroBlogUtil.getForecastShareText(cityIndex, forecastDays, true);
                }
                tvWeatherInfo.setText(shareText);
                weatherInfoText.setText(shareText);
            }
        }).create();


        dialog.show();
    }

    private void showCityDialog(final TextView tvShareCity) {
        // Position i is both the name index and, through cityIndexArray, the stored share-city
        // index, so picking the third entry stores 2. After a pick the preview always uses the
        // chosen index and never the -1 fallback.
        dialog = new AlertDialog.Builder(this).setItems(cityNameArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tvShareCity.setText(cityNameArray[i]);
                Gl.setShareCityIndex(Integer.valueOf(cityIndexArray[i]));
                cityIndex = Gl.getShareCityIndex();
                shareText = ShareMicroBlogUtil.getForecastShareText(cityIndex, forecastDays, true);
                weatherInfoText.setText(shareText);
            }
        }).create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //删除联系人
    private void showDeleteContactDialog(final Contact contact) {
        // Opens its own manager and closes it after the delete and the list refresh. The number is
        // removed from both the web store and the phone store, so the row disappears whichever
        // list it came from.
        final ShareOAuthShareSqliteManager manager = new ShareOAuthShareSqliteManager(this);
        Dialog dialog = new CustomDialog.Builder(this).setMessage(
                getString(R.string.Setting_contact_prompt_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        manager.deleteWebContact(contact.phoneNumber);
                        manager.deletePhoneContact(contact.phoneNumber);
                        refreshContacts();
                        manager.close();
                    }
                })
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })

                .create();
        dialog.setTitle(getString(R.string.moji_notification_title));
        dialog.show();
    }

    /**
     * Non-static inner fragment that reads and writes the activity's fields (shareText,
     * forecastDays, personalSettingFragment, state) and calls the activity's dialog methods
     * directly. Its resume and destroy callbacks switch the activity's state, so Back acts on
     * whichever layer is visible.
     */
    @SuppressLint("ValidFragment")
    private class PersonalSettingFragment extends Fragment implements View.OnClickListener {

        private ImageView backView;
        private TextView titleView;

        private RelativeLayout personalRegardsLayout;
        private RelativeLayout forecastDaysLayout;
        /**
         * Shadows the activity's weatherInfoText, so inside this class the name means the
         * fragment's own preview. The dialogs receive it as a parameter and update both previews.
         */
        public TextView weatherInfoText;
        private TextView personalRegardText;
        private TextView forecastDaysText;


        /**
         * Views are looked up, filled from the activity's current values, and then wired, so the
         * labels show shareText and forecastDays as they were when the overlay opened.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup aViewGroup, Bundle aBundle) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_personal_sharesetting, aViewGroup, false);
            initViews(view);
            initViewsValue();
            bindListeners();
            return view;
        }

        private void initViews(View aView) {

            personalRegardsLayout = (RelativeLayout) aView.findViewById(R.id.rlPersonalRegards);
            forecastDaysLayout = (RelativeLayout) aView.findViewById(R.id.rlForecastDays);
            weatherInfoText = (TextView) aView.findViewById(R.id.tvWeatherInfo);
            personalRegardText = (TextView) aView.findViewById(R.id.tvPersonalRegard);
            forecastDaysText = (TextView) aView.findViewById(R.id.tvForecastDays);

            backView = (ImageView) aView.findViewById(R.id.iv_title_back);
            titleView = (TextView) aView.findViewById(R.id.tv_title_name);
            titleView.setText(R.string.str_personal_setting_title);
        }

        private void initViewsValue() {
            weatherInfoText.setText(shareText);
            personalRegardText.setText(Gl.getPersonalRegards());
            // Example: with forecastDays 3 the label reads "3" followed by the day string.
            forecastDaysText.setText(forecastDays + getString(R.string.day));
        }


        private void bindListeners() {
            personalRegardsLayout.setOnClickListener(this);
            forecastDaysLayout.setOnClickListener(this);
            backView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == personalRegardsLayout) {
                showPersonalRegardsDialog(personalRegardText, weatherInfoText);
            } else if (v == forecastDaysLayout) {
                showForecastDaysDialog(forecastDaysText, weatherInfoText);
            } else if (v == backView) {
                // Performs the same removal that Back performs in the SHARE_SETTING state.
                getSupportFragmentManager().beginTransaction().remove(personalSettingFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

			MojiLog.i(TAG, "PersonalSettingFragment onResume");
            titleView.setText(R.string.str_personal_setting_title);
			// Marks the overlay as active, so the activity's Back removes the fragment instead of
			// finishing.
			state = State.SHARE_SETTING;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

			MojiLog.i(TAG, "PersonalSettingFragment onDestroy");
            // This is the fragment's own title view, reset here as the fragment is destroyed.
            titleView.setText(R.string.Setting_auto_share_title);
			// Restores the main state after removal, so the next Back finishes the activity.
			state = State.AUTO_SHARE;
        }
    }

	private enum State {
		AUTO_SHARE, SHARE_SETTING;
	}

}
