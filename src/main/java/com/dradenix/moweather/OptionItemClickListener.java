/*
 * Each dialog row gets its own listener, bound to a fixed option type and row index. A click saves
 * that index through StatusBarUtil, re-checks the radio buttons the rows share, updates the
 * summary text and then closes SettingActivity's dialog.
 */
package com.dradenix.moweather;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.moweather.common.StatusBarUtil;

import java.util.ArrayList;

/**
 * 时钟动画/天气背景选项.
 * A row of SettingActivity's option dialog: keeps the choice (type 0 the clock animation, type 1
 * the weather background: 0 default, 1 half transparent, 2 transparent), checks its radio
 * button alone, shows its name and closes the dialog.
 */
class OptionItemClickListener implements View.OnClickListener {

	private final SettingActivity activity;
	private final int optionType;
	private final int index;
	private final ArrayList<RadioButton> buttons;
	private final TextView valueText;
	private final String[] options;

	OptionItemClickListener(SettingActivity activity, int optionType, int index, ArrayList<RadioButton> buttons,
			TextView valueText, String[] options) {
		this.activity = activity;
		this.optionType = optionType;
		this.index = index;
		this.buttons = buttons;
		this.valueText = valueText;
		this.options = options;
	}

	@Override
	public void onClick(View v) {
		// Any type other than 0 takes the background branch.
		if (optionType == 0) {
			StatusBarUtil.setClockAnimationItem(index);
		} else {
			// Index 2 is saved only as the black-background flag. Indexes 0 and 1 clear that flag
			// and are also saved as the widget background. The activity then reloads its skin.
			StatusBarUtil.setORG2UseBlackBkg(index == 2);
			if (index < 2) {
				StatusBarUtil.saveWidgetUseBackground(index);
			}
			activity.reloadSkin();
		}
		// index must be a valid position in both buttons and options, or options[index] throws.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setChecked(i == index);
		}
		valueText.setText(options[index]);
		activity.widgetDialog.dismiss();
	}
}
