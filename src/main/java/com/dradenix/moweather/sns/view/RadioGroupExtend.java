/*
 * A plain RadioGroup under its own name; it changes nothing and only gives the layout a class to
 * inflate.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The report dialog's group of reasons (report_dialog.xml). */
public class RadioGroupExtend extends RadioGroup {

	public RadioGroupExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
