/*
 * Hides a view's navigation bar by reflection, only on devices where Build.hasSmartBar() returns
 * true or, lacking that method, whose device name is mx2.
 */
package com.dradenix.moweather.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SmartBarUtils {

	public static void hideNavigationBar(View view) {

		if (isSmartBarDevice()) {
			try {
				Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);
				Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				Object hideNavFlag = null;
				try {
					hideNavFlag = field.get(null);
				} catch (Exception e) {
				}
				setSystemUiVisibility.invoke(view, hideNavFlag);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static boolean isSmartBarDevice() {
		boolean isCoolPadExit = false;
		try {
			// Reflection is used because hasSmartBar exists only on some builds; any failure,
			// including unboxing a null result, falls back to the name check, which yields true
			// for mx2 alone.
			isCoolPadExit = (Boolean) Class.forName("android.os.Build").getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			// 没有 Build.hasSmartBar() 时按设备名判断
			isCoolPadExit = (Build.DEVICE.equals("mx2")) ? true : (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) ? false : false;
		}
		return isCoolPadExit;
	}
}
