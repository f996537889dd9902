/*
 * Fills the 4x1 widget hot-area settings page: adds a preview, keeps its title in step with the
 * app class and name Gl stores for slot 2 of the "4x1" widget, and saves a new choice when a list
 * item is picked. addPreviewLayout rewrites a stored "huangli|huangli" class to the clock app
 * before the title is read. A tap on the left preview image shakes the lock icon.
 */
package com.dradenix.moweather.activity.settings;

import android.annotation.TargetApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;

@TargetApi(8)
public class Widget4X1HotAreaFragment extends WidgetHotAreaBaseFragment implements View.OnClickListener{
    private ImageView lockView;
    private TextView titleText;
    @Override
    public void addPreviewLayout(LinearLayout lifeWidgetMainLayout){
        FrameLayout jianCePreviewLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hotarea_preview_4x1, null);
        jianCePreviewLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        lifeWidgetMainLayout.addView(jianCePreviewLayout);
        lockView = (ImageView) jianCePreviewLayout.findViewById(R.id.image_4x1_lock);
        ImageView leftImageView = (ImageView) jianCePreviewLayout.findViewById(R.id.imageview_4x1_left);
        RadioButton rightChangeButton = (RadioButton) jianCePreviewLayout.findViewById(R.id.radio_4x1_right);
        leftImageView.setOnClickListener(this);
        rightChangeButton.setOnClickListener(this);
        titleText = (TextView) jianCePreviewLayout.findViewById(R.id.text_4x1_right);
        
        // A stored "huangli|huangli" choice is replaced by the clock app, both class and name,
        // before any label is read.
        if (Gl.getWidgetAppClass(2, "4x1") .equals("huangli|huangli")){
        	Gl.setWidgetAppClass("mobile_clock|mobile_clock", 2, "4x1");
        	Gl.setWidgetAppName(getString(R.string.custom_app_clock), 2, "4x1");
        }
        String titleName = Gl.getWidgetAppName(2, "4x1");
        // The default class, or that particular stored name, shows the fixed voice-alarm title;
        // any other stored name is shown as it is.
        if (Gl.getWidgetAppClass(2, "4x1").equals("default|default") || "\u58a8\u8ff9\u4e5d\u5bab\u683c".equals(titleName)) {
            titleText.setText("MoWeather Voice Broadcast Alarm");
        } else {
            titleText.setText(titleName);
        }
    };
    
    @Override
    public void setPreviewWeights(LinearLayout weightLayout, LinearLayout previewLayout){
        // The weight layout gets weight 2.0 and the preview 1.0, so the preview takes one third of
        // the shared space.
        weightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 2.0));
        previewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0));
    }
    
    @Override
    public void showAppList(CharSequence[] mSubMenuName) {
    	super.showAppList(mSubMenuName);
    	String selectedText = Gl.getWidgetAppClass(2, "4x1");
    	// A stored "default|default" is mapped to "VoiceAlarm|VoiceAlarm" before selection, so
    	// that entry is the one highlighted.
    	if (selectedText.equals("default|default")) {
    		selectedText = "VoiceAlarm|VoiceAlarm";
    	}
        selectItemByName(selectedText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageview_4x1_left:
                shakeView(lockView);
                break;

            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position indexes the settings activity's parallel name and package arrays; the
        // default entry is shown and stored under the clock name but keeps its own class.
        String itemName = (String) settingActivity.getAppNames()[arg2];
        String classname = (String) settingActivity.getPackageNames()[arg2];
        if(itemName.equals(getString(R.string.custom_app_default))){
        	itemName = getString(R.string.custom_app_clock);
        }
        titleText.setText(itemName);
        Gl.setWidgetAppName(itemName, 2, "4x1");
        Gl.setWidgetAppClass(classname, 2, "4x1");
    }
    
}
