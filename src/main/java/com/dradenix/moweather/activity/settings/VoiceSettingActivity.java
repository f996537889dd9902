/*
 * Shows the stored voice alarms in a list, lets the user add an alarm through a time-picker
 * dialog, and opens a small popup menu from the title bar or the menu key. The overridden
 * base-activity hooks split the setup: onPreInit builds the dialog manager and inflater,
 * onPostInit fills the title bar and builds the popup, initViews opens the alarm cursor for the
 * adapter, and initData shows a notice when a downloaded-flag file is absent. The inner adapter
 * binds each row to one alarm and writes toggle, day-box, time and delete actions straight through
 * AlarmsData. It also animates rows open and closed.
 */
package com.dradenix.moweather.activity.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.alarm.AlarmData;
import com.dradenix.moweather.util.alarm.AlarmsData;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.CustomTimePicker;
import com.dradenix.moweather.voice.VoiceConstants;

import java.io.File;
import java.util.Calendar;

public class VoiceSettingActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private static final String TAG = VoiceSettingActivity.class.getSimpleName();
	private LayoutInflater inflater;
	private ListView listView;
	private AlarmTimeAdapter alarmAdapter;
	private CDialogManager dialogManager;
	/**
	 * Opened in initViews and held for the activity's lifetime; the adapter reads its rows from
	 * this cursor.
	 */
	private Cursor cursor;
	/**
	 * Empty-state view: shown by initViews and deleteAlarm when no alarm row exists, hidden after
	 * an alarm is added.
	 */
	private LinearLayout emptyLayout;
	/**
	 * Title-bar view holding the add and more buttons; it is also the anchor that showMoreMenu
	 * drops the popup from.
	 */
	private View menuView;
	/**
	 * Built once in initMoreMenu; the more button and the menu key both open it, and the menu key
	 * also closes it.
	 */
	private PopupWindow moreMenuWindow;
	/**
	 * Used by expandItem; collapseItem uses hideInterpolator.
	 */
	private Interpolator showInterpolator;
	private Interpolator hideInterpolator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initAttributes() {
		setContentView(R.layout.layout_voice_setting);
	}

	@Override
	protected void onPreInit() {
		dialogManager = new CDialogManager(this);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		// The add and more buttons live in this inflated menu view, not in the activity layout, so
		// they are looked up on it before it is added to the title bar.
		menuView = LayoutInflater.from(this).inflate(R.layout.voice_setting_menu, null);
		FrameLayout addVoiceLayout = (FrameLayout) menuView.findViewById(R.id.fl_voice_setting_add_voice);
		FrameLayout moreSelect = (FrameLayout) menuView.findViewById(R.id.fl_voice_setting_more_selection);
		addVoiceLayout.setOnClickListener(this);
		moreSelect.setOnClickListener(this);
		addToTitleBar(menuView);
		titleNameView.setText(R.string.voice_setting_title);
		initMoreMenu();
	}
	
	/**
	 * Builds the popup once; its width of 100 density-scaled pixels has to match the offset
	 * computed in showMoreMenu.
	 */
	private void initMoreMenu() {
		LayoutInflater menuInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View moreMenuView = menuInflater.inflate(R.layout.voice_setting_more_selection_win, null);
		FrameLayout checkUpdateLayout = (FrameLayout) moreMenuView.findViewById(R.id.fl_voice_setting_more_check_update);
		FrameLayout helpLayout = (FrameLayout) moreMenuView.findViewById(R.id.fl_voice_setting_more_help);
		// Focusable in touch mode lets the popup content receive key events, so the listener below
		// sees the menu key while the popup has focus.
		moreMenuView.setFocusableInTouchMode(true);  
		moreMenuView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a menu-key press closes the popup, but the listener returns true for every
				// key and action, marking each as handled.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU) &&
						moreMenuWindow != null && moreMenuWindow.isShowing()) {
					moreMenuWindow.dismiss();
				}
				return true;  
			}
		});          
		helpLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		// The width is 100 times the screen density, e.g. 200 px at density 2.0; the final true
		// makes the popup focusable.
		moreMenuWindow= new PopupWindow(moreMenuView,
                (int)(100 * ResUtil.getDensity()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it.
		moreMenuWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(
				getResources(), R.drawable.clear)));
		moreMenuWindow.setOutsideTouchable(true);
	}
	@Override
	protected void initViews() {
		// A decelerate factor of 1.0 is used for expanding a row and 0.7 for collapsing, so
		// collapse slows down less sharply toward its end.
		showInterpolator = new DecelerateInterpolator(1.0f);
		hideInterpolator = new DecelerateInterpolator(0.7f);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_voice_empty);
		listView = (ListView) findViewById(R.id.listView_voice_content);
		listView.setCacheColorHint(Color.TRANSPARENT);
		cursor = AlarmsData.getAlarmsCursor(getContentResolver());
		alarmAdapter = new AlarmTimeAdapter(this, cursor);
		listView.setAdapter(alarmAdapter);
		// moveToFirst returns false only for a cursor with no rows, so the empty layout appears
		// when no alarm is stored.
		if (!cursor.moveToFirst()) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void initListeners() {
	}
	@Override
	protected void initData() {
		// The flag file path comes from VoiceConstants; while that file does not exist, each run
		// of initData shows the VoicePlayData dialog.
		File downloadedFalgFIle = new File(VoiceConstants.downloadedFlagFile);
		if (!downloadedFalgFIle.exists()) {
			dialogManager.showDialog(R.string.VoicePlayData, null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor opened in initViews, the one the adapter uses.
		cursor.close();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Adding an alarm and picking its time are the same step; the alarm is only saved from the
	 * dialog's OK button.
	 */
	private void showAddAlarmDialog() {
		showTimePickerDialog();
	}
	private void showTimePickerDialog() {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View timePickerView = factory.inflate(
				R.layout.layout_custom_time_picker_dialog, null);
		final CustomTimePicker timePicker = (CustomTimePicker) timePickerView
				.findViewById(R.id.timePicker);
		// The picker starts at the hour and minutes a freshly built AlarmData holds.
		final AlarmData alarm = new AlarmData();
		// The picker is always in 24-hour mode, whatever 24-hour setting bindTime reads for the
		// list rows.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(alarm.hour);
		timePicker.setCurrentMinute(alarm.minutes);
		CustomDialog dialog = new CustomDialog.Builder(this)
		.setCustomView(timePickerView)
				.setTitle3(ResUtil.getStringById(R.string.nut_setting_time))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Focus is cleared before reading so that an edit still in a picker field
						// ends first.
						timePicker.clearFocus();
						int hour = timePicker.getCurrentHour();
						int min = timePicker.getCurrentMinute();
						// 保存修改好的时钟
						alarm.enabled = true;
						alarm.hour = hour;
						alarm.minutes = min;
						AlarmsData.addAlarm(
								VoiceSettingActivity.this,
								alarm);
						// Hidden without a check, because the list holds at least the alarm just
						// added.
						emptyLayout.setVisibility(View.GONE);
					}
				}).create();
		// There is only an OK button; closing the dialog any other way, including a touch outside,
		// saves nothing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Deletes by id, then opens a separate cursor only to test whether any alarm is left and
	 * closes it; the adapter's own cursor is not touched here.
	 */
	private void deleteAlarm(int alarmId) {
		AlarmsData.deleteAlarm(this, alarmId);
		Cursor checkCursor = AlarmsData.getAlarmsCursor(getContentResolver());
		if (!checkCursor.moveToFirst()) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		checkCursor.close();
	}
	@Override
	public void onClick(View v) {
		// The first two ids come from the title-bar menu view, the last two from the popup; the
		// check-update entry only closes the popup.
		switch (v.getId()) {
		case R.id.fl_voice_setting_add_voice:
			showAddAlarmDialog();
			break;
		case R.id.fl_voice_setting_more_selection:
			showMoreMenu();
			break;
		case R.id.fl_voice_setting_more_check_update:
			if (moreMenuWindow != null) {
				moreMenuWindow.dismiss();
			}
			break;
		case R.id.fl_voice_setting_more_help:
			if (moreMenuWindow != null) {
				moreMenuWindow.dismiss();
			}
			dialogManager.showHelpDialog();
			break;
		default:
			break;
		}
	}
	private void showMoreMenu() {
		// Offset is screen width minus popup width, e.g. 1080 - 100 × 3.0 = 780 px, which lines
		// the popup's right edge up with the screen edge when the anchor starts at the left of the
		// screen.
		int startPos = (int) (UiUtil.getScreenWidth() - 100 * ResUtil.getDensity());
		moreMenuWindow.showAsDropDown(menuView, startPos, 0);
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 MojiLog.debug(TAG, "event.getKeyCode():"+event.getKeyCode());
		// The menu key toggles the popup, and the event is still passed to the superclass
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
				moreMenuWindow.dismiss();
			} else {
				showMoreMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	class AlarmTimeAdapter extends CursorAdapter {
		/**
		 * Resting bottom margin of the expand area, 45 density-scaled pixels (about 67 px at
		 * density 1.5); collapseItem animates toward it and restores it at the end.
		 */
		private int bottomMargin = (int) (45 * ResUtil.getDensity());
		public AlarmTimeAdapter(Context context, Cursor cursor) {
			// The true argument turns on auto-requery, so the adapter requeries its cursor when
			// the cursor reports a content change.
			super(context, cursor, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Rows are inflated without a parent; the holder is attached lazily in bindView on
			// first bind.
			return inflater.inflate(R.layout.layout_voice_content_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MojiLog.debug(TAG, "bindView");
			// A new AlarmData is read from the cursor on each bind, and every listener below
			// captures it, so edits go to this row's alarm; rebinding a recycled view replaces all
			// these listeners.
			final AlarmData alarm = new AlarmData(cursor);
			Object tag = view.getTag();
			// Recycled views keep their ItemHolder in the tag, so only a freshly inflated view has
			// a null tag here.
			if (tag == null) {
				MojiLog.debug(TAG, "tag == null");
				createHolder(view);
			}
			final ItemHolder holder = (ItemHolder) view.getTag();
			holder.collapseLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Whether the row is open is judged only from the expand area's visibility.
					if (holder.expandArea.getVisibility() == View.GONE) {
						expandItem(holder);
					} else {
						collapseItem(holder, alarm);
					}
				}
			});
			bindTime(alarm, holder.timeView, holder.amView);
			String daysOfWeekStr = alarm.daysOfWeek.toString(VoiceSettingActivity.this, true);
			holder.repeatView.setText(daysOfWeekStr);
			// The old listener is removed before setChecked so that showing the stored state does
			// not fire a write back to AlarmsData; the same order is kept for the day boxes and
			// the vibrate switch.
			holder.alarmSwitch.setOnCheckedChangeListener(null);
			holder.alarmSwitch.setChecked(alarm.enabled);
			holder.alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					MojiLog.debug(TAG, "onCheckedChanged");
					if (buttonView.equals(holder.alarmSwitch)) {
						MojiLog.debug(TAG, "====");
						AlarmsData.enableAlarm(VoiceSettingActivity.this, alarm.id, holder.alarmSwitch.isChecked());
					}
				}
			});
			holder.timeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showChangeTimeDialog(alarm, holder.timeView, holder.amView);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletion only happens from the OK button; cancel and an outside touch leave
					// the alarm as is.
					new CustomDialog.Builder(VoiceSettingActivity.this)
					.setTitle3(ResUtil.getStringById(R.string.remind))
					.setMessage(ResUtil.getStringById(R.string.delete_alarm))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAlarm(alarm.id);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCanceledOnTouchOutside(true)
					.create()
					.show();
				}
			});
			// The array is indexed 0 to 6, one entry per repeat box, and the loop assumes all
			// seven exist.
			boolean[] daysOfClock = alarm.daysOfWeek.getBooleanArray();
			for (int i = 0; i < 7; i++) {
				boolean enableClock = daysOfClock[i];
				holder.repeatBoxes[i].setOnCheckedChangeListener(null);
				holder.repeatBoxes[i].setChecked(enableClock);
				holder.repeatBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Any single box change rebuilds all seven day flags from the current box
						// states and then saves the whole alarm.
						for (int j = 0; j < 7; j++) {
							alarm.daysOfWeek.set(j, holder.repeatBoxes[j].isChecked());
						}
						AlarmsData.setAlarm(
								VoiceSettingActivity.this,
								alarm);
					}
				});
			}
			
			holder.vibrateSwitch.setOnCheckedChangeListener(null);
			holder.vibrateSwitch.setChecked(alarm.vibrate);
			holder.vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					alarm.vibrate = holder.vibrateSwitch.isChecked();
					AlarmsData.setAlarm(VoiceSettingActivity.this, alarm);
				}
			});
			// Tapping the vibrate row flips the switch, which in turn fires the switch listener
			// above and saves the alarm.
			holder.vibrateLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.vibrateSwitch.setChecked(!holder.vibrateSwitch.isChecked());
				}
			});
		}
		/**
		 * Records the row height, shows the expand area, then waits for the next pre-draw, when
		 * the row has been measured with the area visible, to animate from the old height to the
		 * new one. Before Honeycomb there is no animation: the repeat text is hidden and the arrow
		 * image swapped.
		 */
		private void expandItem(final ItemHolder holder) {
			holder.backgroundLayout.setBackgroundColor(Color.WHITE);
			// Read before the expand area becomes visible, so this is the collapsed height.
			final int startHeight = holder.backgroundLayout.getHeight();
			holder.expandArea.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final ViewTreeObserver observer = listView.getViewTreeObserver();
				// Animate once the expanded layout has been measured
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@SuppressLint("NewApi")
					@Override
					public boolean onPreDraw() {
						// The listener removes itself on its first call so the animation starts
						// once; the isAlive check guards the removal, because a ViewTreeObserver
						// that is no longer alive throws.
						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}
						// Growth to animate, e.g. collapsed 120 px and measured expanded 320 px
						// give 200.
						final int distance = holder.backgroundLayout.getHeight() - startHeight;
						final int collapseHeight = holder.collapseLayout.getHeight();
						final int hairlineHeight = holder.hairlineView.getHeight();
						final int bottomMargin = collapseHeight - hairlineHeight;
						// The height is pinned back to the start value and the expand area is
						// pulled up by the full distance, so the first frame still looks
						// collapsed.
						holder.backgroundLayout.getLayoutParams().height = startHeight;
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
						layoutParams.setMargins(0, - distance, 0, collapseHeight);
						MojiLog.debug("jdoe", "distance = " + distance);
						holder.backgroundLayout.requestLayout();
						ValueAnimator animAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
						animAnimator.setInterpolator(showInterpolator);
						animAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								Float currentPropertyValue = (Float)animation.getAnimatedValue();
								// Example with start 120 and distance 200 at value 0.5: height
								// 220, top margin -100, arrow turned 90 degrees, repeat text alpha
								// 0.5.
								int newHeight = (int)(startHeight + distance * currentPropertyValue);
								holder.backgroundLayout.getLayoutParams().height = newHeight;
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
								layoutParams.setMargins(0, (int) (- distance * (1 - currentPropertyValue)), 0, collapseHeight);
								holder.arrowView.setRotation(180 * currentPropertyValue);
								holder.repeatView.setAlpha(1 - currentPropertyValue);
								holder.backgroundLayout.requestLayout();
							}
						});    
						animAnimator.addListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animator arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animator arg0) {
								// WRAP_CONTENT again after the animation so that later content
								// changes can resize the row.
								holder.backgroundLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								holder.arrowView.setRotation(180);
								holder.repeatView.setVisibility(View.GONE);
							}
							
							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						});
						animAnimator.start();
						// Returning false skips drawing this frame, which was measured before the
						// height was pinned back.
						return false;
					}
				});
			} else {
				holder.repeatView.setVisibility(View.GONE);
				holder.arrowView.setImageResource(R.drawable.ic_expand_up_selector);
			}
		}
		/**
		 * Mirrors expandItem: the expand area is hidden so the next pre-draw measures the
		 * collapsed height, then it is shown again and the row shrinks from its current height.
		 */
		private void collapseItem(final ItemHolder holder, final AlarmData data) {
			final int currentHeight = holder.backgroundLayout.getHeight();
			holder.backgroundLayout.setBackgroundColor(ResUtil.getColorById(R.color.common_white_background));
			holder.expandArea.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final ViewTreeObserver observer = listView.getViewTreeObserver();
				// Animate once the collapsed layout has been measured
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@SuppressLint("NewApi")
					@Override
					public boolean onPreDraw() {
						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}
						// Measured with the area hidden, so distance is negative, e.g. current 320
						// px and collapsed 120 px give -200.
						int startHeight = holder.backgroundLayout.getHeight();
						final int distance = startHeight - currentHeight;
						int hairlineHeight = holder.hairlineView.getHeight();
						int collapseHeight = bottomMargin - hairlineHeight;
						// Shown again for the animation so it can slide out; onAnimationEnd hides
						// it once more.
						holder.expandArea.setVisibility(View.VISIBLE);
						holder.repeatView.setVisibility(View.VISIBLE);
						holder.repeatView.setAlpha(1);
						ValueAnimator animAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(250);
						animAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								Float currentPropertyValue = (Float)animation.getAnimatedValue();
								// Example with current 320 and distance -200 at value 0.5: height
								// 220, expand-area top margin -100, arrow turned 90 degrees.
								holder.backgroundLayout.getLayoutParams().height = (int) (currentHeight + distance * currentPropertyValue);
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
								layoutParams.setMargins(0, (int) (distance * currentPropertyValue), 0, bottomMargin);
								holder.arrowView.setRotation(180 * (1 - currentPropertyValue));
								holder.repeatView.setAlpha(currentPropertyValue);
								holder.backgroundLayout.requestLayout();
							}
						});                  
						animAnimator.setInterpolator(hideInterpolator);
						animAnimator.addListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animator arg0) {
							}
							
							@Override
							public void onAnimationEnd(Animator arg0) {
								holder.backgroundLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
								// Resets the margins to the resting values so that the next expand
								// starts from a known layout.
								layoutParams.setMargins(0, 0, 0, bottomMargin);
								holder.expandArea.setVisibility(View.GONE);
								holder.arrowView.setRotation(0);
							}
							
							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						});
						animAnimator.start();
						return false;
					}
				});
			} else {
				holder.repeatView.setVisibility(View.VISIBLE);
				holder.arrowView.setImageResource(R.drawable.ic_expand_down_selector);
			}
		}
		/**
		 * Looks each child view up once and stores the lookups in the view's tag for reuse on
		 * recycled rows.
		 */
		private void createHolder(View view) {
			ItemHolder holder = new ItemHolder();
			holder.timeView = (TextView) view.findViewById(R.id.alarm_itme_textView_time);
			holder.amView = (TextView) view.findViewById(R.id.alarm_item_textView_am);
			holder.repeatView = (TextView) view.findViewById(R.id.alarm_item_textView_repeat);
			holder.alarmSwitch = (ToggleButton) view.findViewById(R.id.layout_alarm_switch);
			holder.collapseLayout = (LinearLayout) view.findViewById(R.id.collapse_expand);
			holder.expandArea = (LinearLayout) view.findViewById(R.id.expand_area);
			holder.vibrateLayout = (LinearLayout) view.findViewById(R.id.vibrate_layout);
			// Before Honeycomb rows are not animated, so the margins are cleared and the spacing
			// is given as padding instead: 4 density-scaled pixels on top and 45 at the bottom.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.expandArea.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				holder.expandArea.setPadding(0, (int) (4 * ResUtil.getDensity()), 0, (int)(45*ResUtil.getDensity()));
			}
			holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
			holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
			holder.vibrateSwitch = (ToggleButton) view.findViewById(R.id.vibrate_onoff);
			holder.backgroundLayout = (LinearLayout) view.findViewById(R.id.background_fl);
			holder.hairlineView = (ImageView) view.findViewById(R.id.hairline);
			for (int i = 0; i < holder.repeatBoxes.length; i++) {
				// Day boxes are found by resource name, alarm_set_radioButton1 through
				// alarm_set_radioButton7, so the item layout needs one id per name.
				String idName = "alarm_set_radioButton" + (i + 1);
				int idResource = ResUtil.getResourceId(idName, "id");
				holder.repeatBoxes[i] = (CheckBox) view.findViewById(idResource);
			}
			view.setTag(holder);
		}
		public class ItemHolder {
			TextView timeView;
			TextView amView;
			TextView repeatView;
			ToggleButton alarmSwitch;
			LinearLayout collapseLayout;
			LinearLayout expandArea;
			ToggleButton vibrateSwitch;
			ImageView deleteButton;
			ImageView arrowView;
			LinearLayout backgroundLayout;
			LinearLayout vibrateLayout;
			ImageView hairlineView;
			CheckBox[] repeatBoxes = new CheckBox[7];
		}
		/**
		 * Puts the alarm's hour and minute on a Calendar for today, reads AM_PM from it (0 is AM),
		 * and formats the time; in 12-hour mode, hour 14 and minute 5 give "2:05" with the pm
		 * label.
		 */
		private void bindTime(AlarmData data, TextView timeView, TextView amView) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, data.hour);
			c.set(Calendar.MINUTE, data.minutes);
			int ampm = c.get(Calendar.AM_PM);
			boolean is24Hour = AlarmsData.get24HourMode(VoiceSettingActivity.this);
			if (!is24Hour) {
				amView.setVisibility(View.VISIBLE);
				if (ampm == 0) {
					amView.setText(VoiceSettingActivity.this.getString(R.string.am));
				} else {
					amView.setText(VoiceSettingActivity.this.getString(R.string.pm));
				}
			}
			timeView.setText(DateFormat.format(is24Hour ? "kk:mm" : "h:mm", c));
		}
		
		/**
		 * Writes straight into the row's shared AlarmData, marks it enabled whatever its earlier
		 * state, and saves it through AlarmsData.setAlarm.
		 */
		private void showChangeTimeDialog(final AlarmData alarmData, TextView timeView,
				TextView amView) {
			LayoutInflater factory = (LayoutInflater) VoiceSettingActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View timePickerView = factory.inflate(
					R.layout.layout_custom_time_picker_dialog, null);
			final CustomTimePicker timePicker = (CustomTimePicker) timePickerView
					.findViewById(R.id.timePicker);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(alarmData.hour);
			timePicker.setCurrentMinute(alarmData.minutes);
			new CustomDialog.Builder(VoiceSettingActivity.this)
			.setCustomView(timePickerView)
					.setTitle3(ResUtil.getStringById(R.string.change_time))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							timePicker.clearFocus();
							int hour = timePicker.getCurrentHour();
							int min = timePicker.getCurrentMinute();
							// 保存修改好的时钟
							alarmData.hour = hour;
							alarmData.minutes = min;
							alarmData.enabled = true;
							AlarmsData
									.setAlarm(VoiceSettingActivity.this,
											alarmData);
						}
					}).setCanceledOnTouchOutside(true).create().show();
		}
	}
	
}
