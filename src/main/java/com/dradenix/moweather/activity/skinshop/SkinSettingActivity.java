/*
 * Edits widget settings stored through Gl: tap areas, the widget background for skins in general
 * and for the ORG skin, and the clock animation flag and type, plus a reset to defaults. initData
 * fills the summaries from Gl. showOptionDialog builds a list dialog for one setting type (0
 * animation, 1 background, 2 ORG background), and each row in it gets an OptionClickListener.
 * Background changes refresh widgets on a new thread, while a reset restores defaults and asks the
 * widget service to reload the skin.
 */
package com.dradenix.moweather.activity.skinshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.settings.WidgetHotAreaSettingActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.widget.WidgetManager;

import java.util.ArrayList;

public class SkinSettingActivity extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout hotAreaSetting;
	private RelativeLayout backSetting;
	private RelativeLayout backSettingOrg;
	private RelativeLayout resetDefault;
	private RelativeLayout animationSetting;
	private RelativeLayout animItemsSetting;
	private TextView animItemsSummary;
	private TextView bkgSummary;
	private TextView bkgSummaryOrg;
	private ToggleButton animationToggle;
	public static SkinSettingActivity instance;
	private Dialog optionDialog;
	
	/**
	 * Applies one choice from an option dialog. Every listener in a dialog shares the same
	 * radioButtons list, so a click can check its own row and uncheck all the others by hand.
	 */
	private class OptionClickListener implements View.OnClickListener{
		private int type;
		private int index;
		private ArrayList<RadioButton> radioButtons;
		private TextView titleView;
		private String[] options;
		
		public OptionClickListener(int type,int index,ArrayList<RadioButton> radioButtons,TextView titleView,String[] options){
			this.type = type;
			this.index = index;
			this.radioButtons = radioButtons;
			this.titleView = titleView;
			this.options = options;
		}

		@Override
		public void onClick(View v) {
			MojiLog.info("SkinSetting", "index="+index);
			if(type == 0){
				// The animation type changes only when the choice differs from the stored type;
				// the change also sets Gl.dirty, and the check at the end closes the dialog.
				if(Gl.getClockAnimationType() != index){
					for(int i=0;i<radioButtons.size();i++){
						if(i==index)
							radioButtons.get(i).setChecked(true);
						else
							radioButtons.get(i).setChecked(false);
					}
					Gl.setClockAnimationType(index);
					Gl.dirty = true;
					titleView.setText(options[index]);
				}
			}else if(type == 1){
				for (int i = 0; i < radioButtons.size(); i++) {
					if (i == index)
						radioButtons.get(i).setChecked(true);
					else
						radioButtons.get(i).setChecked(false);
				}
				// Under the ORG skin, choice 2 means transparent: the stored background resets to
				// 0 and the transparent flag is set. Any other case clears the flag and stores the
				// index; for example, choosing 1 under ORG stores background 1, opaque.
				if (index == 2 && "ORG".equals(Gl.getSkinId())) {
					Gl.setWidgetBackground(0);
					Gl.setTransparentBackground(true);
				}else{
					Gl.setTransparentBackground(false);
					Gl.setWidgetBackground(index);
				}
				titleView.setText(options[index]);
				optionDialog.dismiss();
				// Widget updates are forced and run off the UI thread so the dialog closes without
				// waiting for them.
				new Thread() {
					@Override
					public void run() {
						WidgetManager.setForceUpdate(true);
						WidgetManager.updateWidgets(Gl.getAppContext(), true);
						super.run();
					}
				}.start();
			} else if (type == 2) {
				for (int i = 0; i < radioButtons.size(); i++) {
					if (i == index)
						radioButtons.get(i).setChecked(true);
					else
						radioButtons.get(i).setChecked(false);
				}
				if (index == 2 && "ORG".equals(Gl.getSkinId())) {
					Gl.setOrgWidgetBackground(0);
					Gl.setTransparentBackground(true);
				}else{
					Gl.setTransparentBackground(false);
					Gl.setOrgWidgetBackground(index);
				}
				titleView.setText(options[index]);
				optionDialog.dismiss();
				new Thread() {
					@Override
					public void run() {
						WidgetManager.setForceUpdate(true);
						WidgetManager.updateWidgets(Gl.getAppContext(), true);
						super.run();
					}
				}.start();
			}
			
			// Closes the dialog for type 0 and in any case where it is still open.
			if (optionDialog.isShowing())
				optionDialog.dismiss();
		}
		
	}

	public boolean dirty = false;
	private CDialogManager dialogManager;

	@Override
	protected void initAttributes() {
		setContentView(R.layout.layout_skin_setting);
		dialogManager = new CDialogManager(SkinSettingActivity.this, null);
		instance = this;

	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(R.string.widget_hotarea_9grid_widget_setting);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static reference does not point to a destroyed activity.
		instance = null;
	}

	@Override
	protected void initListeners() {
		hotAreaSetting.setOnClickListener(this);
		backSetting.setOnClickListener(this);
		backSettingOrg.setOnClickListener(this);
		resetDefault.setOnClickListener(this);
		animationSetting.setOnClickListener(this);
		animationToggle.setOnCheckedChangeListener(this);
		animItemsSetting.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		hotAreaSetting = (RelativeLayout) findViewById(R.id.rl_widget_hotarea_setting);
		backSetting = (RelativeLayout) findViewById(R.id.rl_widget_back_setting);
		backSettingOrg = (RelativeLayout) findViewById(R.id.rl_widget_back_setting_org);
		resetDefault = (RelativeLayout) findViewById(R.id.rl_reset_default_setting);
		animationSetting = (RelativeLayout) findViewById(R.id.rl_widget_animation);
		animationToggle = (ToggleButton) findViewById(R.id.checkbox_animation);
		animItemsSummary = (TextView) findViewById(R.id.widget_anim_items_summary);
		bkgSummary = (TextView) findViewById(R.id.wdiget_bkg_summary);
		bkgSummaryOrg = (TextView) findViewById(R.id.wdiget_bkg_summary_org);
		animItemsSetting = (RelativeLayout) findViewById(R.id.rl_wdiget_anim_items);
	}

	@Override
	protected void initData() {
		if (Gl.getClockAnimationEnable()) {
			MojiLog.info("SkinSetting",
					"getClockAimationEnable=" + Gl.getClockAnimationEnable());
			animationToggle.setChecked(true);
		} else {
			MojiLog.info("SkinSetting",
					"getClockAimationEnable=" + Gl.getClockAnimationEnable());
			animationToggle.setChecked(false);
		}
		String[] animOptions = Gl.getAppContext().getResources()
				.getStringArray(R.array.clock_anim_entries);
		// Out-of-range animation types are clamped and saved back before indexing the entries
		// array; for example, a stored 5 becomes 3.
		if ( Gl.getClockAnimationType() > 3){
			Gl.setClockAnimationType(3);
		}
		animItemsSummary.setText(animOptions[Gl.getClockAnimationType()]);
		String[] bgOptions = Gl.getAppContext().getResources()
				.getStringArray(R.array.array_widget_bg);
		// Stored background values are used directly as indices into array_widget_bg.
		bkgSummary.setText(bgOptions[Gl.getWidgetBackground()]);
		bkgSummaryOrg.setText(bgOptions[Gl.getOrgWidgetBackground()]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_widget_hotarea_setting:
			Intent intent = new Intent(SkinSettingActivity.this,
					WidgetHotAreaSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_widget_back_setting:
			showOptionDialog(1);
			break;
		case R.id.rl_widget_back_setting_org:
			MojiLog.debug("SkinSetting", "onClick:rl_widget_back_setting_org");
			showOptionDialog(2);
			break;

		case R.id.rl_reset_default_setting:
			StatUtil.onEvent(STAT_TAG.skin_set_reset);
			MojiLog.info("SkinSetting", "dialog");
			// A reset that cannot be cancelled by back or outside taps. OK restores background 0,
			// opaque, skin "ORG", default widget settings, and animation on with type 3. It then
			// refreshes the summaries through initData and requests a skin reload on a worker
			// thread.
			new CustomDialog.Builder(this).setCancelable(false)
					.setMessage(
							this.getResources().getString(
									R.string.dialog_back_defaultweight))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Gl.setWidgetBackground(0);
							Gl.setTransparentBackground(false);  
							Gl.setSkinId("ORG");
							Gl.resetWidgetSettings();
							Gl.setClockAnimationEnable(true);
							Gl.setClockAnimationType(3);
							initData();
							new Thread() {
								public void run() {
									applyWidgetReload();
									super.run();
								}
							}.start();
							Toast.makeText(
									SkinSettingActivity.this,
									R.string.dialog_back_defaultweight_ok,
									Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create().show();

			break;
		case R.id.rl_widget_animation:
			// Tapping the row toggles the button, which fires onCheckedChanged to save the new
			// state.
			animationToggle.performClick();
			StatUtil.onEvent(STAT_TAG.skin_set_animation);
			break;
		case R.id.rl_wdiget_anim_items:
			showOptionDialog(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the widget service to reload the skin, with no extra data.
	 */
	private void applyWidgetReload() {
		WidgetManager.startWidgetService(SkinSettingActivity.this, null,
				WidgetManager.WidgetServiceType.RELOAD_SKIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds a dialog for one setting type: 0 lists animation entries, while 1 and 2 list
	 * backgrounds, each updating its own summary view.
	 */
	private void showOptionDialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_notify_colorlist, null);
		RadioGroup dialog_list = (RadioGroup) view
				.findViewById(R.id.dialog_list);
		RelativeLayout dialog_cancel = (RelativeLayout) view
				.findViewById(R.id.dialog_cancel);
		TextView titleView = (TextView) view
				.findViewById(R.id.dialog_title_name);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionDialog.dismiss();
			}
		});

		ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
		String[] options = new String[100];
		TextView target = new TextView(this);
		if (type == 0) {
			options = Gl.getAppContext().getResources()
					.getStringArray(R.array.clock_anim_entries);
			target = animItemsSummary;
			titleView.setText(R.string.clockanim_listpreference_dialog);
		} else if (type == 1) {
			options = Gl.getAppContext().getResources()
					.getStringArray(R.array.array_widget_bg);
			target = bkgSummary;
			titleView.setText(R.string.dialog_widget_select_bg);
		} else if (type == 2) {
			options = Gl.getAppContext().getResources()
					.getStringArray(R.array.array_widget_bg);
			target = bkgSummaryOrg;
			titleView.setText(R.string.dialog_widget_select_bg);
		}
		int length = options.length;
		// Initial checks for background types: row 0 when the stored background is 0, otherwise
		// row 1, and row 2 is never pre-checked. Types 1 and 2 index this three-slot array by row,
		// so they expect at most three background options.
		Boolean[] boolValues = new Boolean[3];

		if (type == 2) {
			if ( Gl.getOrgWidgetBackground() == 0){
				boolValues[0] = true;
				boolValues[1] = false;
				boolValues[2] = false;
			}else{
				boolValues[0] = false;
				boolValues[1] = true;
				boolValues[2] = false;
			}
		}else{
			if ( Gl.getWidgetBackground() == 0){
				boolValues[0] = true;
				boolValues[1] = false;
				boolValues[2] = false;
			}else{
				boolValues[0] = false;
				boolValues[1] = true;
				boolValues[2] = false;
			}
		}
		// Both the row and its radio get a listener with the same arguments, so a tap anywhere on
		// the row applies the choice. The list grows during the loop, but each listener holds the
		// same list, which is complete by the time anyone clicks.
		for (int i = 0; i < length; i++) {
			View optionView = View.inflate(this, R.layout.dialog_setting_item,
					null);
			TextView tv = (TextView) optionView
					.findViewById(R.id.dialog_item_name);
			RadioButton radioButton = (RadioButton) optionView
					.findViewById(R.id.dialog_item_raidobutton);
			radioButtons.add(radioButton);
			tv.setText(options[i]);
			optionView.setOnClickListener(new OptionClickListener(type, i, radioButtons, target, options));
			
			if (type == 0) {
				if ( Gl.getClockAnimationType() == i)
					radioButton.setChecked(true);
			} else if (type == 1) {
				radioButton.setChecked(boolValues[i]);
			} else if (type == 2) {
				radioButton.setChecked(boolValues[i]);
			}
			// The last row hides its divider.
			if (i == length - 1) {
				optionView.findViewById(R.id.dialog_item_divider)
						.setVisibility(View.GONE);
			}
			radioButton.setOnClickListener(new OptionClickListener(type, i, radioButtons, target, options));
			// Each row is 45 dp tall.
			dialog_list.addView(optionView, i, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, (int) (45 * ResUtil.getDensity())));
		}

		// Every call replaces optionDialog, so the cancel button and the listeners always close
		// the most recently built dialog.
		optionDialog = new CustomDialog(SkinSettingActivity.this);
		optionDialog.setContentView(view);
		optionDialog.setCanceledOnTouchOutside(true);
		android.view.WindowManager.LayoutParams lp = optionDialog.getWindow()
				.getAttributes();
		// Sets the dialog width to the screen width minus 15 dp.
		lp.width = UiUtil.getScreenWidth() - (int) (15 * ResUtil.getDensity());
		optionDialog.show();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the toggle state into Gl; re-setting the same checked value on a CompoundButton
		// does not fire this listener again.
		if (buttonView == animationToggle)
			if (isChecked) {
				MojiLog.info("SkinSetting",
						"getClockAimationEnable=" + isChecked);
				animationToggle.setChecked(true);
				Gl.setClockAnimationEnable(true);
			} else {
				MojiLog.info("SkinSetting",
						"getClockAimationEnable=" + isChecked);
				animationToggle.setChecked(false);
				Gl.setClockAnimationEnable(false);
			}
	}

}
