/*
 * Lets the user edit and send a weather summary or a shared photo to Twitter, Facebook, Tencent
 * Weibo or Sina Weibo through ShareSDK. onCreate reads the intent's action and share type, builds
 * the default text and image path for that page, and fills the editor. The send button checks
 * length and connectivity, sets the shared sharing flag, and calls share(), which logs a Flurry
 * event and hands platform-specific parameters to ShareSDK. Result messages arrive on the handler,
 * which dismisses the loading dialog, clears sharing and finishes only on success.
 * saveWeatherShareScreen writes the JPEG used as the weather image, and onDestroy recycles the
 * bitmap it keeps.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.data.WeatherDataManager;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.image.BitmapPool;
import com.dradenix.moweather.util.RsaEncryptor;
import com.dradenix.moweather.sns.friend.ShareType;
import com.dradenix.moweather.sns.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ManaulShareActivity extends Activity implements View.OnClickListener {
    static final String TAG = ManaulShareActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView shareTitle;
    private ImageView sendButton;
    private EditText contentEdit;
    ImageView previewImage;
    TextView wordCountView;

    private String shareText = null;
    Bitmap shareBitmap;
    boolean withImage = false;
    boolean pending = false;
    boolean sharing = false;
    /**
     * Stored as an ordinal, so every later page check compares against PageType.x.ordinal(); end
     * means neither known action matched.
     */
    int pageType = PageType.end.ordinal();
    public static final String SHARE_TYPE = "share_type";

    private String action;

    /**
     * The default limit; onCreate swaps in twitterMaxLength for Twitter, and Facebook skips the
     * limit entirely through facebookShare.
     */
    private int maxLength = 140;
    private int twitterMaxLength = 110;
    boolean sdCardMounted = false;
    ProgressDialog progressDialog;
    LoadingDialog loadingDialog;
    String imagePath = null;
    private String location = null;
    private String shootTime = null;
    private String picUrl = null;
    ShareType shareType = ShareType.end;
    private String title = "";
    private boolean facebookShare = false;
    boolean restoreShare = false;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    Logger.v(TAG, "onCreate");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_manual_share);
        findViews();
        initHandler();
        sdCardMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	    action = getIntent().getAction();
	    shareType = (ShareType) getIntent().getSerializableExtra(SHARE_TYPE);
	    // Facebook disables the length filter, the send-time length check and the "/max" part of
	    // the counter; Twitter only lowers the limit from 140 to 110.
	    if(shareType == ShareType.Facebook){
	        //FB可分享Link,不限制字数
	        facebookShare = true;
	    } else if(shareType == ShareType.Twitter){
	        //Twitter限制110字
	        maxLength = twitterMaxLength;
	    }
        if (PictureFragment.class.getName().equals(action)) {
	        // The title reuses the progress string with one substring swapped for the picture
	        // page.
	        title = getString(R.string.sns_share_progressing).replace("天气信息", "时景图片");
	        pageType = PageType.SnsPictureAct.ordinal();
            String cityId = PhotoShareManager.getInstance().getCityID();
            
            imagePath = Constants.sSdcardDir + "/moweather/temp.jpg";
            location = getIntent().getStringExtra(
                    "sns_share_location");
            shootTime = getIntent().getStringExtra(
                    "sns_share_shoot_time");
            
            // The token carries the registration code, the IMEI and an empty mac value; it is
            // RSA-encrypted with a public key and URL-encoded before being appended as uv. If
            // encryption or encoding throws, picUrl stays null.
            String token = "userid=" + Gl.getRegCode() + "&imei=" + DeviceUtil.GetIMEI(this) + "&mac=";
            token = token.trim();
            //加上接口调用的参数
            try {
                picUrl = "http://ugc.forecastapp.example/index.php?picid="
                        + getIntent().getStringExtra(
                                "sns_share_id")
                        + "&cityid="
                        + cityId
                        + "&uv="
                        + URLEncoder.encode(
                                RsaEncryptor.encryptByPublicKey(token, this), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The editor is only filled when a non-empty text came back; otherwise it stays empty
            // and the counter is never set.
            shareText = buildShareText();
            if(!DeviceUtil.isNull(shareText)){
             	initEditText();
            }
	    } else if (WeatherFragment.class.getName().equals(action)) {
		    pageType = PageType.WeatherShare.ordinal();
            shareText = WeatherDataManager.getWeatherDiscription(shareType);
            if(!DeviceUtil.isNull(shareText)){
             	initEditText();
            }          
            // Same file that saveWeatherShareScreen writes, so the weather share attaches that
            // screenshot when withImage is set.
            imagePath = Environment.getExternalStorageDirectory() + File.separator + "moweather/weather_share.jpg";
		}  
	    updateTitle();
	    setListeners();
	    // The key exists only if the previous instance was mid-share, since onSaveInstanceState
	    // writes it only then; a missing key reads as false.
	    if (savedInstanceState != null) {
	    	restoreShare = savedInstanceState.getBoolean("isShare");
	    }
	    // A share started before recreation reports back to the previous instance's handler, which
	    // never reaches this one. So `sharing` is cleared here and send stays usable.
	    if (restoreShare) {
	    	sharing = false;
	    }
	    ShareImageLoadTask shareImageLoadTask = new ShareImageLoadTask(this);
	    shareImageLoadTask.execute();
    }

	private void initHandler() {
	    // Each result message first dismisses the loading dialog, so it never outlives the share
	    // attempt whatever the outcome.
	    handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                super.handleMessage(msg);
                switch (msg.what) {
                case MESSAGE_SNS_SHARE_SUCCESS:
                    sharing = false;
                    Toast.makeText(ManaulShareActivity.this, DisplayUtil.getStringById(R.string.sns_share_sucess),
                            Toast.LENGTH_SHORT).show();
                    // Only success closes the page; failure and cancel leave the text in place so
                    // the user can press send again, which works because sharing is reset.
                    finish();
                    break;
                case MESSAGE_SNS_SHARE_FAIL:
                    sharing = false;
                    Toast.makeText(ManaulShareActivity.this, DisplayUtil.getStringById(R.string.sns_share_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_SNS_SHARE_CANCEL:
                    sharing = false;
                    Toast.makeText(ManaulShareActivity.this, DisplayUtil.getStringById(R.string.sns_share_cancel),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        };
    }

    Handler handler;

	/**
	 * Result codes the handler switches on; any other what value only dismisses the dialog.
	 */
	static final int MESSAGE_SNS_SHARE_SUCCESS = 100;
	static final int MESSAGE_SNS_SHARE_FAIL = 101;
	static final int MESSAGE_SNS_SHARE_CANCEL = 102;

	public static HashMap<String, Bitmap> drawableBank = new HashMap<String, Bitmap>();

	/**
	 * Captures MainActivity's decor view through its drawing cache, crops it to the visible
	 * display frame (dropping the status bar area), scales it to 480 pixels wide and saves it as
	 * JPEG quality 90. Example: a 1080x1920 frame becomes 480 x (int)(480*1920/1080) = 480x853.
	 * Returns false if any step throws, true once the file is written and shareBitmap holds the
	 * scaled copy.
	 */
	final boolean saveWeatherShareScreen() {
		Logger.d(TAG, "saveWeatherShareScreen");
		Bitmap b = null;
		Bitmap bb = null;
		FileOutputStream out = null;
		try {
		    MainActivity.instance.getWindow().getDecorView().setDrawingCacheEnabled(true);
		    MainActivity.instance.getWindow().getDecorView().buildDrawingCache();
		    b = MainActivity.instance.getWindow().getDecorView().getDrawingCache();
		    //获取可见区域
		    Rect frame = new Rect();  
		    MainActivity.instance.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		    int height = frame.bottom - frame.top;
		    int width= frame.right - frame.left;

		    bb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bb);
		    //将源Bitmap中裁剪区域绘制到画面上
		    canvas.drawBitmap(b, frame, new Rect(0, 0, width, height), null);
			File f = new File(Environment.getExternalStorageDirectory(),"moweather/weather_share.jpg");
			// Height keeps the aspect ratio of the cropped bitmap; the cast truncates any
			// fraction.
			b = Bitmap.createScaledBitmap(bb, 480, (int) (480* ((float) bb.getHeight() / bb.getWidth())), true);
			f.createNewFile();
			out = new FileOutputStream(f);  
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			MainActivity.instance.getWindow().getDecorView().setDrawingCacheEnabled(false);
			shareBitmap = b;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private void findViews() {
	    backButton = (ImageView) findViewById(R.id.back);
	    shareTitle = (TextView) findViewById(R.id.share_title);
	    sendButton = (ImageView) findViewById(R.id.share_send);
	    contentEdit = (EditText) findViewById(R.id.share_content);
	    previewImage = (ImageView) findViewById(R.id.image_preview);
	    wordCountView = (TextView) findViewById(R.id.count);
    }

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Logger.v(TAG, "onDestroy");
	    // shareBitmap is the scaled screenshot or whatever the image task set; it is handed back
	    // to the pool when the page goes away.
	    BitmapPool.recycledBitmap(shareBitmap);
		}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written only while a share is in flight, so a recreated instance can tell an interrupted
        // share from a normal restart.
        if (sharing) {
            outState.putBoolean("isShare", sharing);
        }
        super.onSaveInstanceState(outState);
    }

	public void onClick(View v) {
		if (v.equals(backButton)) {
		    InputMethodManager imm = (InputMethodManager)
		    getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(backButton.getApplicationWindowToken(), 0);
	            finish();
		} else if (v.equals(sendButton)) {
		    // Blocks a second send while one is in flight; sharing is cleared only by a handler
		    // result message or by onCreate after recreation.
		    if (sharing) {
                Toast
                        .makeText(ManaulShareActivity.this,
                                DisplayUtil.getStringById(R.string.sns_share_progressing),
                                Toast.LENGTH_LONG).show();
                return;
		    }
		    InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(backButton.getApplicationWindowToken(), 0);
             // Facebook 无字数限制
            if (contentEdit != null && contentEdit.getVisibility() == View.VISIBLE){
                // Text is re-read from the editor so user edits replace the generated text; an
                // invisible editor leaves shareText as built in onCreate.
                shareText = contentEdit.getEditableText().toString();                
                // The length filter is attached after the initial setText, so a generated text
                // longer than the limit can still sit in the editor; this check stops it from
                // being sent.
                if(shareText.length() > maxLength && !facebookShare){
                    Toast.makeText(this, R.string.input_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
             if (!DeviceUtil.isConnectInternet(this)) {
                 Toast.makeText(this, R.string.sns_failed_msg, Toast.LENGTH_SHORT).show();
                 return;
             }
            // Set before share() so a quick second tap hits the guard above even before any result
            // arrives.
            sharing = true;
            share();
		}
	}
	
	private void share(){	    
	    // The dialog is created once and reused across retries; the handler dismisses it on any
	    // result.
	    if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        //渠道统计
        switch(shareType) { 
        case Twitter:
            {
            // Only the weather page and the picture page log events; any other page type sends
            // without analytics.
            if(pageType == PageType.WeatherShare.ordinal()){
                FlurryAgent.logEvent("fpv_share_twitter");
            } else if(pageType == PageType.SnsPictureAct.ordinal()){
                FlurryAgent.logEvent("fpv_upload_twitter");
            }
            }
            break;
        case  Facebook:
            {
            if(pageType == PageType.WeatherShare.ordinal()){
                FlurryAgent.logEvent("fpv_share_facebook");
            } else if(pageType == PageType.SnsPictureAct.ordinal()){
                FlurryAgent.logEvent("fpv_upload_facebook");
            }
            }
            break;
        case  Tencent:
            {
            if(pageType == PageType.WeatherShare.ordinal()){
                FlurryAgent.logEvent("fpv_share_tencent_weibo");
            }else if(pageType == PageType.SnsPictureAct.ordinal()){
                FlurryAgent.logEvent("fpv_upload_tencent_weibo");
            }
            }
            break;
        case   Sina:
            {
            if(pageType == PageType.WeatherShare.ordinal()){
                FlurryAgent.logEvent("fpv_share_sina_weibo");
            } else if(pageType == PageType.SnsPictureAct.ordinal()){
                FlurryAgent.logEvent("fpv_upload_sina_weibo");
            }
            }
            break;
        default:
            break;
        }
	    switch (shareType) {
        case  Twitter:
            {
            Twitter.ShareParams sp = new Twitter.ShareParams();  
            sp.text = shareText;
            // The image path is attached only when withImage is true, otherwise the platform gets
            // text only; the same rule holds for all four platforms.
            if(withImage){
                sp.imagePath = imagePath;      
            }
            Platform twitter = ShareSDK.getPlatform(this, Twitter.NAME);
            // Each share gets a new listener bound to this activity; the results the handler
            // receives come back through it.
            twitter.setPlatformActionListener(new ShareActionListener(this));
            twitter.share(sp);
            }
            break;
        case   Facebook:
             {
            Facebook.ShareParams sp = new Facebook.ShareParams();
            sp.text = shareText;
            if(withImage){
                sp.imagePath = imagePath;   
            }
            Platform facebook = ShareSDK.getPlatform(this, Facebook.NAME);
            facebook.setPlatformActionListener(new ShareActionListener(this)); 
            facebook.share(sp);
            }
             break;
        case   Tencent:
             {
            TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
            sp.text = shareText;
            if(withImage){
                sp.imagePath = imagePath;
            }
            Platform tencentWeibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
            tencentWeibo.setPlatformActionListener(new ShareActionListener(this));
            // Only device models whose name contains this string get SSOSetting(true) before the
            // Tencent share.
            if (android.os.Build.MODEL.contains("HTC 802")) {
                Logger.d(TAG, "关闭SSO");
                tencentWeibo.SSOSetting(true);
            }
            tencentWeibo.share(sp);
             }
            break;
        case  Sina:
            {
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.text = shareText;
            if(withImage){
                sp.imagePath = imagePath;
            }
            Platform sinaweibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            sinaweibo.setPlatformActionListener(new ShareActionListener(this));
            sinaweibo.share(sp);
            }
            break;
        default:
            break;
        }
	}
	
	private void setListeners() {
	    backButton.setOnClickListener(this);
	    sendButton.setOnClickListener(this);
	}
    /**
     * An unknown share type leaves the title empty rather than failing.
     */
    private void updateTitle() {
        Logger.d("TAG", "mShareType == " + shareType);
        String type ="";
        switch(shareType){
        case Twitter:
            type = getString(R.string.twitter_share);
            break;
        case Facebook:
            type = getString(R.string.facebook_share);
            break;
        case Tencent:
            type = getString(R.string.tencent_share);
            break;
        case Sina:
            type = getString(R.string.sina_share);
            break;
        default:
            break;
        }
        Logger.d("TAG", "type == " + type);
        shareTitle.setText(type);
    }
	
    private String buildShareText() {
	    // The base title gets a "#" appended for the two Weibo platforms, closing a topic tag,
	    // while each platform gets its own account or hashtag suffix.
	    String tag = "", shareText = getString(R.string.share_title);
	    switch (shareType) {
	    	case Twitter:
	    	    tag = "@ForecastApp";
	    		break;
	    	case Facebook:
	    	  	tag = "#ForecastApp";
	    	    break;
	    	case Tencent:
	    		shareText += "#";
	    		tag = "@ForecastApp";
	    		break;
	    	case Sina:
	    		shareText += "#";
	    		tag = "@ForecastApp";
	    		break;
	    	default:
	    	    break;
	        }
        SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", getResources().getConfiguration().locale);
        SimpleDateFormat formatter = new SimpleDateFormat(DisplayUtil.getStringById(R.string.time_format1), getResources().getConfiguration().locale);
        String dateString=null;
        try {
            // Converts the shoot time from the fixed "yyyy/MM/dd HH:mm" input form to the locale's
            // format string; on a ParseException shootTime is kept as received.
            dateString=formatter.format(oldFormatter.parse(shootTime));
            shootTime = dateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
	    // Korean puts the location before its label; other languages put the label first. Both end
	    // with the shoot time and the platform tag.
	    if (DeviceUtil.isKorean(this)){
	         shareText = shareText + " " + location + DisplayUtil.getStringById(R.string.location_title)
	            + DisplayUtil.getStringById(R.string.time_debut_shoot) + shootTime + " " + tag;
	    } else {
	         shareText = shareText + " " + DisplayUtil.getStringById(R.string.location_title) + location + DisplayUtil.getStringById(R.string.time_debut_shoot)
	            + shootTime + " " + tag;
	    }
		return shareText;
	}
    
    //初始化输入框内容和字数显示
    private void initEditText() {
        contentEdit.setText(shareText);
        // Places the cursor after the generated text so typing appends to it.
        contentEdit.setSelection(shareText.length());
        wordCountView.setText(getCountSpan(contentEdit.getText().length()));
        if(!facebookShare){
            // Caps typed input at maxLength for non-Facebook shares; it does not trim text already
            // set above.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Shows the length before the edit; afterTextChanged then replaces it with the new
                // length, so the final display is always current.
                wordCountView.setText(getCountSpan(s.length()));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCountView.setText(getCountSpan(s.length()));
            }
        });
    }

 // 显示数字颜色的不同
    final SpannableString getCountSpan(int count) {
        String countString = Integer.toString(count);
        int length = countString.length();
        String str;
		if (!facebookShare) {
			str = countString + "/" + maxLength;
		} else{
			str = countString;
		}
        SpannableString strSpan = new SpannableString(str);
        strSpan.setSpan(
                new ForegroundColorSpan(DisplayUtil
                        .getColorById(R.color.share_text_content)), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return strSpan;
    }
	@Override
	protected void onResume() {
		super.onResume(); 
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart(); 
		// Starts a Flurry session that onStop closes, so every event logged in share() falls
		// inside a started session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override 
	protected void onStop() {
		super.onStop(); 
		// Ends the session opened in onStart; the two calls stay paired across each start/stop
		// cycle.
		FlurryAgent.onEndSession(this);
		
	}
	
}
