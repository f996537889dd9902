/*
 * Runs TouchImageView zoom animation steps: message 1 advances zoom-in, message 2 advances
 * zoom-out, and other codes are ignored.
 */
package com.dradenix.moweather.sns.view;

import android.os.Handler;
import android.os.Message;

class TouchImageHandler extends Handler {
	
	final TouchImageView view;
	
	TouchImageHandler(TouchImageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.animateZoomIn(view);
			break;
		case 2:
			view.animateZoomOut(view);
			break;
		}
	}
}
