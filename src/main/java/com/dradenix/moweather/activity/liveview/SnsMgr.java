/*
 * Process-wide share state and emotion-image cache for the live-view sharing screens, reached
 * through one eagerly created singleton. Callers fill the public share lists, parameter map,
 * selection counters and flags directly, and refreshLogin resets part of that state.
 * checkPhotoFile looks for the captured photo on external storage, shows a toast and may finish
 * the calling activity. The constructor fills the emotion resource map, which getEmotionBitmap
 * later uses to decode and cache every emotion bitmap on its first call.
 */
package com.dradenix.moweather.activity.liveview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnsMgr {
	
	private final static String TAG = SnsMgr.class.getSimpleName();
	/**
	 * Created when the class is initialised, so the constructor and its map filling run before any
	 * getInstance call returns.
	 */
	private static final SnsMgr INSTANCE = new SnsMgr();
	
	public ArrayList<String> shareTexts = new ArrayList<String>();/* 分享文本内容 */
	public ArrayList<String> shareImages = new ArrayList<String>();/* 分享图片地址 */
	public ArrayList<String> shareTags = new ArrayList<String>(); /* 分享话题 */
    public ArrayList<String> shareUrls = new ArrayList<String>(); /* 分享URL地址 */
    public ArrayList<String> shareTitles = new ArrayList<String>(); /* 分享标题 */
    public ArrayList<String> shareDescs = new ArrayList<String>(); /* 分享摘要 */
    public ArrayList<String> shareLinks = new ArrayList<String>(); /* 分享网址 */
    public ArrayList<String> shareIcons = new ArrayList<String>(); /* 分享图标 */
    public ArrayList<String> shareSigns = new ArrayList<String>(); /* 分享签名 */
    public HashMap<String,String> shareParams= new HashMap<String,String>();
    
    /* 其他全局分享参数 */
	private List<PictureData.PicCommentsInfo> picCommentsInfo /* 分享微语信息 */
							  = new ArrayList<PictureData.PicCommentsInfo>();
	public int selectedIndex = 0;					/* 选中的分享索引 */
	public int selectedCount = 0;                   /* 选中的分享数量 */
	public boolean isShared = false;                /* 是否已完成分享 */
	public boolean isUpdating = false;				/* 是否正在更新分享列表 */
	
    /**
     * Get SnsMgr instance
     */
    public static SnsMgr getInstance() {  
        return INSTANCE;  
    }  

    /**
     * Runs after the field initialisers, so emotionResIds already exists when it is filled here.
     */
    private SnsMgr() {
		initEmotionResIds();
	}
    
    /**
     * 检测是否有拍摄图片
     */
    @SuppressLint("NewApi")
	public void checkPhotoFile(Activity activity) {
		// Any exception from the storage lookup or the toasts is logged and swallowed, so the
		// caller gets no signal either way.
		try {
			File sdPath = Environment.getExternalStorageDirectory();
			File p = new File(sdPath, "moji/weather_original.jpg");

			// A missing file and a zero-length file are handled the same way, as no usable photo;
			// a file with any content passes and nothing happens.
			if (!p.exists() || (p.exists() && p.length() <= 0)) {
				// 未刷新天气
				if (Gl.getWeatherUpdateTime().equals("")) {
					Toast.makeText(Gl.getAppContext(), R.string.sns_update_weather, Toast.LENGTH_SHORT).show();
					activity.finish();
				} else {
					//取消拍摄图片
					StatUtil.onEvent(STAT_TAG.liveview_camera_cancel);
					Toast.makeText(Gl.getAppContext(), R.string.sns_cancel_take_photo, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "intent to photo share activity",e);
		}
	}
    
    /**
     * Called when the login page returns without a signed-in user: the pending share selection
     * and comments belonged to that login and are dropped.
     */
    public void refreshLogin(Activity activity) {
        // Only the selection counters, the shared flag and the comment list are reset; the share
        // lists, shareParams and isUpdating keep their values.
        selectedIndex = 0;
        selectedCount = 0;
        isShared = false;
        picCommentsInfo.clear();
    }

    private Map<String, Integer> emotionResIds = new HashMap<String, Integer>() {
		{
		}
	};
	
	/**
	 * Filled all at once by getEmotionBitmap and never cleared, keyed by the display names from
	 * the emotion string array rather than by the e-keys.
	 */
	private HashMap<String, Bitmap> emotionBitmaps = new HashMap<String, Bitmap>();
	
	public Bitmap getEmotionBitmap(String name) {
		// An empty map triggers the build, so the first call decodes every emotion and later calls
		// are plain lookups; an unknown name returns null.
		if (emotionBitmaps.isEmpty()) {
			MojiLog.debug(TAG, "创建所有表情");
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled=true;
			// Drawables are scaled from 320 dpi to the screen density: on a 480 dpi device the
			// ratio is 480/320 = 1.5, so a 40-pixel image decodes at 60 pixels, and on 160 dpi it
			// halves to 20.
			options.inDensity = 320;
			options.inTargetDensity = Gl.getAppContext().getResources().getDisplayMetrics().densityDpi;
			String[] name64 = Gl.getAppContext().getResources().getStringArray(R.array.face_emotion_array);
			for (int i=0;i<name64.length;i++) {
				// Position i in the name array pairs with key e(i+1), so the first name gets e1
				// and the 65th gets e65; the array must hold at most 65 names, ordered like the
				// drawables.
				Bitmap b=BitmapFactory.decodeResource(Gl.getAppContext().getResources(), emotionResIds.get("e"+(i+1)),options);
				emotionBitmaps.put(name64[i], b);
			}
		}
		return emotionBitmaps.get(name);
	}
    
    /**
     * Maps each key e1 to e65 to its drawable; calling it again only overwrites the same 65
     * entries.
     */
    public void initEmotionResIds() {
    	emotionResIds.put("e1", R.drawable.e1);
		emotionResIds.put("e2", R.drawable.e2);
		emotionResIds.put("e3", R.drawable.e3);
		emotionResIds.put("e4", R.drawable.e4);
		emotionResIds.put("e5", R.drawable.e5);
		emotionResIds.put("e6", R.drawable.e6);
		emotionResIds.put("e7", R.drawable.e7);
		emotionResIds.put("e8", R.drawable.e8);
		emotionResIds.put("e9", R.drawable.e9);
		emotionResIds.put("e10", R.drawable.e10);
		emotionResIds.put("e11", R.drawable.e11);
		emotionResIds.put("e12", R.drawable.e12);
		emotionResIds.put("e13", R.drawable.e13);
		emotionResIds.put("e14", R.drawable.e14);
		emotionResIds.put("e15", R.drawable.e15);
		emotionResIds.put("e16", R.drawable.e16);
		emotionResIds.put("e17", R.drawable.e17);
		emotionResIds.put("e18", R.drawable.e18);
		emotionResIds.put("e19", R.drawable.e19);
		emotionResIds.put("e20", R.drawable.e20);
		emotionResIds.put("e21", R.drawable.e21);
		emotionResIds.put("e22", R.drawable.e22);
		emotionResIds.put("e23", R.drawable.e23);
		emotionResIds.put("e24", R.drawable.e24);
		emotionResIds.put("e25", R.drawable.e25);
		emotionResIds.put("e26", R.drawable.e26);
		emotionResIds.put("e27", R.drawable.e27);
		emotionResIds.put("e28", R.drawable.e28);
		emotionResIds.put("e29", R.drawable.e29);
		emotionResIds.put("e30", R.drawable.e30);
		emotionResIds.put("e31", R.drawable.e31);
		emotionResIds.put("e32", R.drawable.e32);
		emotionResIds.put("e33", R.drawable.e33);
		emotionResIds.put("e34", R.drawable.e34);
		emotionResIds.put("e35", R.drawable.e35);
		emotionResIds.put("e36", R.drawable.e36);
		emotionResIds.put("e37", R.drawable.e37);
		emotionResIds.put("e38", R.drawable.e38);
		emotionResIds.put("e39", R.drawable.e39);
		emotionResIds.put("e40", R.drawable.e40);
		emotionResIds.put("e41", R.drawable.e41);
		emotionResIds.put("e42", R.drawable.e42);
		emotionResIds.put("e43", R.drawable.e43);
		emotionResIds.put("e44", R.drawable.e44);
		emotionResIds.put("e45", R.drawable.e45);
		emotionResIds.put("e46", R.drawable.e46);
		emotionResIds.put("e47", R.drawable.e47);
		emotionResIds.put("e48", R.drawable.e48);
		emotionResIds.put("e49", R.drawable.e49);
		emotionResIds.put("e50", R.drawable.e50);
		emotionResIds.put("e51", R.drawable.e51);
		emotionResIds.put("e52", R.drawable.e52);
		emotionResIds.put("e53", R.drawable.e53);
		emotionResIds.put("e54", R.drawable.e54);
		emotionResIds.put("e55", R.drawable.e55);
		emotionResIds.put("e56", R.drawable.e56);
		emotionResIds.put("e57", R.drawable.e57);
		emotionResIds.put("e58", R.drawable.e58);
		emotionResIds.put("e59", R.drawable.e59);
		emotionResIds.put("e60", R.drawable.e60);
		emotionResIds.put("e61", R.drawable.e61);
		emotionResIds.put("e62", R.drawable.e62);
		emotionResIds.put("e63", R.drawable.e63);
		emotionResIds.put("e64", R.drawable.e64);
		emotionResIds.put("e65", R.drawable.e65);
    }
}
