/*
 * Lets the older screens build the app's custom dialogs under this name; it adds nothing to
 * CustomDialog.Builder.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;

import com.dradenix.moweather.view.CustomDialog;

/**
 * The older screens' name for the main version's dialog builder (view.CustomDialog.Builder).
 */
public class AlertDialogBuilder extends CustomDialog.Builder {

	public AlertDialogBuilder(Context context) {
		super(context);
	}
}
