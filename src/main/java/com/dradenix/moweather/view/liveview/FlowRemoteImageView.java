/*
 * Draws a remote picture tile with overlays on top of it: a caption, a time, a city name and a
 * comment count. In list layout it also draws a praise heart with a count, and a tap in the
 * bottom-right corner sends a like. onImageSizeChanged splits the caption and places the heart,
 * then onDraw draws each overlay whose flag is set, reading the picture model and the praise
 * fields. A corner tap posts message 0 to praiseHandler to show a popup and message 1 to close it
 * after 800 ms. If the view is not yet praised it also posts a like request, and the response
 * raises the count and marks the view praised. The heart, frame and comment bitmaps are static, so
 * every instance shares them.
 */
package com.dradenix.moweather.view.liveview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.liveview.Like;
import com.dradenix.moweather.data.liveview.OnePicture;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class FlowRemoteImageView extends RemoteImageView {

	private static final String TAG = FlowRemoteImageView.class.getSimpleName();

	public FlowRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowRemoteImageView(Context context) {
		super(context);
	}

	@Override
	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	private String text = "";
	private boolean showText = true;
	private boolean showPraise = true;
	private boolean showTime;
	private boolean pressEffectEnabled = false;
	private String timeText;
	private boolean showCityName;
	private float praiseIconX;
	protected Paint praisePaint;

    /**
     * Set by setFromHot. It chooses between two geometries: list layout puts the heart and count
     * beside the caption and uses textPadding, while flow layout uses a 6dp side margin for the
     * caption.
     */
    private boolean isListLayout;// list layout, otherwise flow layout

	/**
	 * picture.dt must match this pattern to parse; otherwise formatTime keeps the previous
	 * timeText. dateFormat serves both to compare the picture's day with today and as the display
	 * text for other days.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private DateFormat todayTimeFormat = new SimpleDateFormat("今天 HH:mm");
	private DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	/**
	 * Written by drawPraise and read by splitTextLines. onDraw draws the praise before the
	 * caption, so a split in the same frame sees the current width; before the first draw it is 0.
	 */
	private float praiseAreaWidth;// 点赞区域宽度
	private ArrayList<String> textLines = new ArrayList<String>();
	/**
	 * In dp; every use multiplies it by density.
	 */
	private float textPadding = 5f;  //list layout 文字与上下左右距离间距
	private int topOffset = 0;

	@Override
	protected void onImageSizeChanged() {
	    // lastWidth must already hold the new width, because both the caption split and the icon
	    // position read it.
	    splitTextLines();//分行
        super.onImageSizeChanged();
        
        if(isListLayout) {
            // The heart's right edge sits textPadding dp from the right side; drawPraise moves it
            // further left by the count's width plus 2dp.
            praiseIconX = lastWidth - textPadding * density - hotPraiseHeartBitmap.getWidth();
            praisePaint.setTextSize(13 * density);
        } else {
            praisePaint.setTextSize(9 * density);
            praiseIconX = lastWidth - (4 * density) - praiseFrameBitmap.getWidth();
        }
	}

    /**
     * 计算并保存图片文字
     */
    protected void splitTextLines() {
        if (text != null && !"".equals(text)) {
            textLines.clear();
            // Advance width of each character, indexed by its position in text.
            float[] length = new float[text.length()];
            paint.getTextWidths(text, length);
            // Width of the ellipsis. List layout reserves it so that a cut first line plus the
            // ellipsis still fits.
            float[] lengthE = new float["…".length()];
            paint.getTextWidths("…", lengthE);
            float hasSize = 0;
            float hasSizeE = 0;
            for (int i = 0; i < lengthE.length; i++) {
                hasSizeE += lengthE[i];
            }
            String temp = new String();
            int position = 0;
            // A character that is wider than the available width by itself is put on a line of
            // its own, so the loop always advances.
            while (position != text.length()) {
                // When a line breaks, position does not advance and hasSize is reset to 0, so the
                // next pass adds the same character to an empty line with no double count.
                hasSize = hasSize + length[position];

                if (isListLayout) {
                    // Example: lastWidth 300, praiseAreaWidth 20, textPadding 5, density 2 and a
                    // heart 30px wide give a limit of 300-20-20-30 = 230px. Characters are added
                    // while their running width plus the ellipsis stays under that limit.
                    if (temp.length() == 0 || hasSize + hasSizeE < (lastWidth - praiseAreaWidth - 2 * textPadding * density) - hotPraiseHeartBitmap.getWidth()) {
                        temp = temp + text.toCharArray()[position];
                        position++;
                    } else {
                        textLines.add(temp);
                        temp = new String();
                        hasSize = 0;
                    }
                } else {
                    // Flow layout keeps 6dp on each side; with lastWidth 300 and density 2, a line
                    // may hold up to 276px.
                    if (temp.length() == 0 || hasSize < lastWidth - 6 * 2 * density) {
                        temp = temp + text.toCharArray()[position];
                        position++;
                    } else {
                        textLines.add(temp);
                        temp = new String();
                        hasSize = 0;
                    }
                }
                // The final partial line is added once the last character has been consumed.
                if (position == text.length()) {
                    textLines.add(temp);
                }
            }
        }
    }
	
	/**
	 * The parent constructor calls this method before this class's field initializers run. It
	 * therefore sets only praisePaint, which has no initializer, and the static bitmaps.
	 */
	@Override
	protected void init() {
		super.init();
		praisePaint = new Paint();
		praisePaint.setAntiAlias(true);
		praisePaint.setColor(Color.WHITE);
		praisePaint.setTextSize(12 * density);

		// Each static bitmap is decoded once and reused by every view until it is recycled.
		if (praiseFrameBitmap == null || praiseFrameBitmap.isRecycled()) {
			praiseFrameBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sns_praise_frame);
			praiseFrameBitmap = Bitmap.createScaledBitmap(praiseFrameBitmap,
					Math.round(28 * density), Math.round(15.5f * density), true);
		}

		if (praiseHeartBitmap == null || praiseFrameBitmap.isRecycled()) {
			praiseHeartBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sns_praise_heart);
			praiseHeartBitmap = Bitmap.createScaledBitmap(praiseHeartBitmap,
					Math.round(8.6f * density), Math.round(7.7f * density),
					true);
		}

		if (hotPraiseHeartBitmap == null || hotPraiseHeartBitmap.isRecycled()) {
			hotPraiseHeartBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hot_praise_heart);
		}

		if (hotPraiseHeartRedBitmap == null || hotPraiseHeartRedBitmap.isRecycled()) {
			hotPraiseHeartRedBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hot_praise_heart_red);
		}

		if (subjectCommentBitmap == null || subjectCommentBitmap.isRecycled()) {
			// The icon is decoded as if drawn for 280 dpi and scaled to the screen density; on a
			// 560 dpi screen it comes out twice as large.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			options.inDensity = 280;
			options.inTargetDensity = Gl.getAppContext().getResources().getDisplayMetrics().densityDpi;
			subjectCommentBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hot_picture_subject_commet, options);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image and any frame from the parent are drawn first, and every overlay here is
		// painted over them.
		super.onDraw(canvas);
		if (showPraise) {
			drawPraise(canvas);
		}
		if (showText) {
			drawCircleImage(canvas);
		}
		if (showTime) {
			drawRoundBackground(canvas);
		}
		if (showCityName) {
			drawFrame(canvas);
		}
		// An empty count or the string "0" draws no comment icon.
		if (showComment && picture != null && !Util.isEmpty(picture.commentcount) && !"0".equals(picture.commentcount)) {
			// 评论数: the comment icon and count at the bottom left
			canvas.drawBitmap(subjectCommentBitmap, 5 * density, baselineY - subjectCommentBitmap.getHeight(), null);
			canvas.drawText(picture.commentcount, 7 * density + subjectCommentBitmap.getWidth(), baselineY, paint);
		}
	}

	/**
	 * 绘制描述文字与地标问题
	 * @param canvas
	 */
	private void drawCircleImage(Canvas canvas) {
		if (text != null && !"".equals(text)) {
			splitTextLines();
			if (isListLayout) {
				if (textLines.size() == 1) {
					canvas.drawText(textLines.get(0), textPadding * density, baselineY, paint);
				} else if (textLines.size() > 1) {
					canvas.drawText(textLines.get(0) + "…", textPadding * density, baselineY, paint);
				}
			} else {
				if (textLines.size() == 1) {
					canvas.drawText(textLines.get(0), 5 * density, baselineY, paint);
				} else if (textLines.size() > 1) {
					canvas.drawText(textLines.get(0) + "…", 5 * density, baselineY, paint);
				}
			}
		}
	}

	/**
	 * Draws the time text right-aligned 5dp from the right edge on the shared baseline. With no
	 * picture it uses the date given through setTime.
	 */
	private void drawRoundBackground(Canvas canvas) {
		if (picture != null) {
			formatTime(picture.dt);
		} else {
			formatTime(fallbackDate);
		}
		// timeText stays null until a date has parsed once.
		if (timeText == null)
			return;
		canvas.drawText(timeText, lastWidth - paint.measureText(timeText)
				- 5 * density, baselineY, paint);
	}

	private void formatTime(String dt) {
		if (dt == null || "".equals(dt)) {
			return;
		}

		try {
			Date now = new Date();
			Date pictureDate = dateTimeFormat.parse(dt);
			String todayStr = dateFormat.format(now);
			String pictureDateStr = dateFormat.format(pictureDate);
			// A picture from today shows the today pattern with hour and minute; any other day
			// shows month and day only.
			if (todayStr.equals(pictureDateStr)) {
				timeText = todayTimeFormat.format(pictureDate);
			} else {
				timeText = dateFormat.format(pictureDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no city name the caption is drawn instead. Otherwise the name is drawn whole if it is
	 * shorter than 10 characters, or cut to its first 10 characters plus an ellipsis.
	 */
	private void drawFrame(Canvas canvas) {
		if (picture == null || picture.cityName == null || "".equals(picture.cityName)) {
			if (textLines.size() > 0 && textLines.get(0).length() > 10) {
				textLines.set(0, textLines.get(0).substring(0, 10) + "…");
			}
			drawCircleImage(canvas);
		} else {
			if (picture.cityName.length() < 10) {
				canvas.drawText(picture.cityName, 5 * density, baselineY, paint);
			} else {
				canvas.drawText(picture.cityName.substring(0, 10) + "…", 5 * density, baselineY, paint);
			}
		}
	}

	private String praiseText;
	
	/**
	 * A count of 0 counts as unset and is reloaded from the picture on each draw. Flow layout
	 * draws no praise graphics here; list layout draws the heart, plus the count when it is
	 * non-zero.
	 */
	private void drawPraise(Canvas canvas) {
		try {
			if (praiseCount == 0 && picture != null) {
				praiseCount = picture.praiseCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(praiseCount == 0) {
			praiseAreaWidth = 0;
			if (isListLayout) {
					// y = view height - heart height - bottomMargin dp + 2.5dp, so the heart sits
					// level with the text baseline area.
					canvas.drawBitmap(hotPraiseHeartBitmap, praiseIconX, getHeight() - hotPraiseHeartBitmap.getHeight() - bottomMargin * density + 2.5f * density, null);
			}
		} else {
			praiseText = String.valueOf(praiseCount);
			if (isListLayout) {
	            updatePraiseLabel();
	            float textLen = praisePaint.measureText(praiseText);  //赞数值的宽度
	            // The count ends (textPadding - 1) dp from the right edge.
	            float textXCoord = lastWidth - textLen - (textPadding - 1) * density; //赞数值指标坐标
	            canvas.drawText(praiseText, textXCoord, baselineY, praisePaint);//绘制赞数值指标
	            praiseAreaWidth = textLen + 2 * density;//缓存新的赞区域宽度

	            // The red heart marks a picture this user has already praised.
	            if(praised) {
	                canvas.drawBitmap(hotPraiseHeartRedBitmap, praiseIconX - textLen - 2 * density, getHeight() - hotPraiseHeartRedBitmap.getHeight() - bottomMargin * density + 2.5f * density, null);
	            } else {
	                canvas.drawBitmap(hotPraiseHeartBitmap, praiseIconX - textLen - 2 * density, getHeight() - hotPraiseHeartBitmap.getHeight() - bottomMargin * density + 2.5f * density, null);
	            }
	        }
		}
	}

	/**
	 * 根据赞数值更新赞效果文字
	 */
	private void updatePraiseLabel() {
		if(praiseCount > 999 && praiseCount <= 1999) {
			praiseText = "1千";
		} else if(praiseCount > 1999 && praiseCount <= 2999) {
			praiseText = "2千";
		} else if(praiseCount > 2999 && praiseCount <= 3999) {
			praiseText = "3千";
		} else if(praiseCount > 3999 && praiseCount <= 4999) {
			praiseText = "4千";
		} else if(praiseCount > 4999 && praiseCount <= 5999) {
			praiseText = "5千";
		} else if(praiseCount > 5999 && praiseCount <= 6999) {
			praiseText = "6千";
		} else if(praiseCount > 6999 && praiseCount <= 7999) {
			praiseText = "7千";
		} else if(praiseCount > 7999 && praiseCount <= 8999) {
			praiseText = "8千";
		} else if(praiseCount > 8999 && praiseCount <= 9999) {
			praiseText = "9千";
		} else if(praiseCount > 9999) {
			praiseText = "1万";
		}
	}
	
	private static Bitmap praiseFrameBitmap;
	private static Bitmap praiseHeartBitmap;
	private static Bitmap hotPraiseHeartBitmap;
	private static Bitmap hotPraiseHeartRedBitmap;
	private static Bitmap subjectCommentBitmap;
	/**
	 * Zero means unset, and drawPraise then takes the picture's count.
	 */
	private int praiseCount; // 点赞数
	private boolean praised;// 是否已赞
	private PopupWindow praisePopup;
	private OnePicture picture2;
	
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * Only an ACTION_UP inside the corner area, with touch praise on, triggers praise(). That path
	 * restores full alpha and consumes the event without calling super, so click handling does not
	 * see it. Every other event gets the press dimming outside the corner and then the parent's
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pressEffectEnabled || event.getAction() != MotionEvent.ACTION_UP || !isInCornerArea(event)) {
	        if (!isInCornerArea(event) && isClickable()
	                && getDrawable() != null) {
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                getDrawable().setAlpha(255);
	            }
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                getDrawable().setAlpha(100);
	            }
	            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	                getDrawable().setAlpha(255);
	            }
	        }

	        return super.onTouchEvent(event);
		} else {
			if (getDrawable() != null)
				getDrawable().setAlpha(255);
			// With no network the user sees a toast and no like is sent. With a network, the like
			// still depends on Gl.canPraise().
			if (Util.isNetworkAvailable(this.getContext())) {
				if (Gl.canPraise()) {
					praise();
				}
			} else {
				Toast.makeText(
						this.getContext(),
						this.getResources()
								.getString(R.string.network_exception),
						Toast.LENGTH_SHORT).show();
			}
		}

		return true;
	}
	
	/**
	 * The popup is shown at once and closed 800 ms later even when the picture is already praised;
	 * the request is sent only when it is not.
	 */
	public void praise() {
		StatUtil.reportTagWithValue(STAT_TAG.liveview_praise, "hot");
		praiseHandler.sendEmptyMessage(0);
		praiseHandler.sendEmptyMessageDelayed(1, 800);
		if (!praised) {
			try {
				JSONObject params = new JSONObject();
				params.put("source_id", sourceId);
				params.put("type", praiseSrc);
				// Casting the context to Activity throws if the view lives in another context. The
				// catch below then reports the attempt as failed.
				LiveViewAsynClient.newLike(
						this.getContext(),
						params,
						new MojiJsonHttpResponseHandler((Activity) this
								.getContext()) {
							@Override
							protected void handleData(JSONObject data)
									throws Exception {
								Like like = JsonUtils.fromJson(data.toString(),
										Like.class);
								// Checking again guards against two responses arriving for the
								// same picture, which would otherwise raise the count twice.
								if (!isPraised()) {
									if (picture2 != null) {
										picture2.is_praise = true;
										picture2.praise_num++;
									}
									setPraiseCount(getPraiseCount() + 1);
									FlowRemoteImageView.this.setPraised(true);
									
									StatUtil.reportTagWithValue(STAT_TAG.liveview_praise_succeed, "hot");
									
									invalidate();
								}
							}
						});
			} catch (Exception ex) {
				StatUtil.reportTagWithValue(STAT_TAG.liveview_praise_fail, "hot");
			}
		}
	}
	
	public void setPraised(boolean praised) {
		this.praised = praised;
	}
	
	public boolean isPraised() {
		return this.praised;
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the view, so the popup is
	 * shown and closed on that thread.
	 */
	private Handler praiseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					// The popup is built once and reused by later praises.
					if (praisePopup == null) {
						TextView praiseText = new TextView(getContext());
						praiseText.setLayoutParams(new ViewGroup.LayoutParams(
								Math.round(65 * density), Math
										.round(65 * density)));
						praiseText.setBackgroundResource(R.drawable.press_praise);
						praiseText.setTextSize(Math.round(20 * density));
						praiseText.setGravity(Gravity.CENTER);
						praiseText.setTextColor(Color.BLACK);
						praisePopup = new PopupWindow(praiseText, Math
								.round(65 * density), Math.round(65 * density));

						// The x offset centres the 65dp popup horizontally. With view height 400,
						// topOffset 0 and 65dp = 130px, y = -265, so the popup spans 135 to 265
						// and is centred on 200.
						praisePopup
								.showAsDropDown(
										FlowRemoteImageView.this,
										(FlowRemoteImageView.this.getWidth() - Math
												.round(65 * density)) / 2,
										-(FlowRemoteImageView.this.getHeight()
												- topOffset + Math
												.round(65 * density)) / 2);
					} else {
						if (praisePopup != null) {
							praisePopup
									.showAsDropDown(
											FlowRemoteImageView.this,
											(FlowRemoteImageView.this.getWidth() - Math
													.round(65 * density)) / 2,
											-(FlowRemoteImageView.this
													.getHeight() - topOffset + Math
													.round(65 * density)) / 2);
						}
					}
				} else if (msg.what == 1) {
					if (praisePopup != null) {
						praisePopup.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/** Source of a praise sent from this view ("type" of new_like): "1" live view, "3" hot, "7" friends. */
	private String praiseSrc = "1";
	private boolean showComment;

	public void setPraiseSrc(String praiseSrc) {
		this.praiseSrc = praiseSrc;
	}

	public void setPictureInfo(com.dradenix.moweather.data.liveview.Picture picture) {
		this.picture = picture;
	}

	public void setPictureID(String pictureID) {
		this.sourceId = pictureID;
	}

	public String getPictureID() {
		return sourceId;
	}

	/**
	 * The waterfalls put their tag before the url; the picture is fetched (and kept) by its url,
	 * from "http" on.
	 */
	@Override
	public void setUrl(String url) {
		super.setUrl(url != null && url.indexOf("http") > 0 ? url.substring(url.indexOf("http")) : url);
	}

	public void setBkgFrameResID(int resId) {
		setFrameResource(resId);
	}

	public void setImageWidth(int width) {
		setWidth(width);
	}

	public void setImageHeight(int height) {
		setHeight(height);
	}

	/** Date shown when the view has no picture (setNeedDrawDate). */
	public void setTime(String time) {
		this.fallbackDate = time;
	}

	/** Caption drawn on the picture (setNeedDrawLocation). */
	public void setLocation(String location) {
		this.text = location;
	}

	public void setNeedDrawLocation(boolean need) {
		this.showText = need;
	}

	public void setNeedDrawDate(boolean need) {
		this.showTime = need;
	}

	public void setNeedDrawCityName(boolean need) {
		this.showCityName = need;
	}

	public void setNeedDrawComment(boolean need) {
		this.showComment = need;
	}

	/** A tap on the bottom-right corner praises the picture. */
	public void setNeedTouchPraise(boolean need) {
		this.pressEffectEnabled = need;
	}

	/** The friends' and hot waterfalls' look: the praise heart and count beside the caption. */
	public void setFromHot(boolean fromHot) {
		this.isListLayout = fromHot;
	}

	public void setIsloadAnnimation(boolean fade) {
		setFadeIn(fade);
	}

	public void setNeedCache(boolean needCache) {
		setCacheEnabled(needCache);
	}
}
