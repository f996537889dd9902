/*
 * Displays the about screen: the app version read from the package manager, a logo and two social
 * icons. Tapping an icon opens a fixed web page through an ACTION_VIEW intent. Taps on the logo
 * are counted, and the count goes back to zero after one second without a tap or once it passes
 * six.
 */
package com.dradenix.moweather.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.util.log.MojiLog;

public class MojiAboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView mojiLogo;
    private PackageInfo packageInfo;
    private String agreementUrlCn = "http://www.forecast-company.example/agreement/agreement-zh_CN.html";
    private String agreementUrlTw = "http://www.forecast-company.example/agreement/agreement-zh_TW.html";
    private String agreementUrlHk = "http://www.forecast-company.example/agreement/agreement-zh_HK.html";
    private String agreementUrlEn = "http://www.forecast-company.example/agreement/agreement-zh_EN.html";

    private static final String logTag = MojiAboutActivity.class.getSimpleName();

    /**
     * Counts logo taps in the current burst; it is reset by clickResetHandler or on the seventh
     * tap.
     */
    private int clickCount = 0;

    @SuppressLint("HandlerLeak")
    private Handler clickResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clickCount = 0;
        }
    };

    @Override
    protected void initListeners() {
        mojiLogo.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        facebookIcon = (ImageView) this.findViewById(R.id.iv_facebook);
        twitterIcon = (ImageView) this.findViewById(R.id.iv_twitter);
        mojiLogo = (ImageView) this.findViewById(R.id.moji_logo);
        this.showVersion();
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.setting_about);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.about_us);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void showVersion() {
        // Looks up this app's own package with no extra flags to read versionName; a failed lookup
        // is only logged.
        PackageManager packageManager = this.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MojiLog.error(logTag, "NameNotFoundException", e);
        }
        TextView versionTextView = (TextView) this.findViewById(R.id.about_text_version);
        // The version is shown as "V" followed by the package's version name.
        versionTextView.setText("V" + packageInfo.versionName);
    }

    @Override
    public void onClick(View v) {
        if (v == mojiLogo) {
            clickCount++;
            // Removing the pending message before posting a new one restarts the one-second
            // window, so only a full second with no tap resets the count.
            clickResetHandler.removeMessages(1000);
            clickResetHandler.sendEmptyMessageDelayed(1000, 1000);
            // The seventh tap within the window takes the count past six and sets it back to zero.
            if (clickCount > 6) {
                clickCount = 0;
            }
        } else if (v == facebookIcon) {
            // Hands the page address to whatever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse("https://www.facebook.com/SampleForecastPage");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (v == twitterIcon) {
            Uri uri = Uri.parse("https://twitter.com/SampleForecast");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
