/*
 * Opens the camera on first creation and, when the photo comes back, hands it to PhotoShareManager
 * for sharing. Every result, success or not, closes this screen.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.data.Constants;

/**
 * 拍照中转页: an empty screen that starts the camera in its place (on devices where the camera's
 * return would not reach the screen that asked for it) and shares the photo when it comes back.
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after a recreate the camera is already open and its result still
		// arrives here.
		if (savedInstanceState == null) {
			Gl.mFirstRunEmptyActivit = false;
			PhotoShareManager.getInstance().startPhotographActivity(this, Constants.CAMERA_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoShareManager.REQUEST_CAMERA && resultCode == RESULT_OK) {
			PhotoShareManager.getInstance().intent2PhotoShare(this);
		}
		// Finishing on every result keeps this blank screen from staying on the stack.
		finish();
	}
}
