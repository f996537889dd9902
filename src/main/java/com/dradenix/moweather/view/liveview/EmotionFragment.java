/*
 * Builds an emoticon picker. onCreateView inflates the panel, and initFaces splits the
 * face_emotion_array strings into pages of 31, each shown as an 8-column GridView inside a
 * HorizontalScroller with a page indicator. Tapping a face inserts its text, carrying the face
 * bitmap as an ImageSpan, at the cursor of the EditText given through setInputView. The last cell
 * on each page sends a delete key instead. initFaces computes the cell size from screen width and
 * density, and onStart reuses it to size the whole panel, so onStart depends on onCreateView
 * having run.
 */
package com.dradenix.moweather.view.liveview;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.liveview.SnsMgr;
import com.dradenix.moweather.view.CityIndexControlView;
import com.dradenix.moweather.view.HorizontalScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情块视图
 * 
 * 
 */
public class EmotionFragment extends Fragment {
	private final String TAG = EmotionFragment.class.getSimpleName();

	/**
	 * 表情面板
	 */
	private LinearLayout root;

	/**
	 * 表情切换
	 */
	private HorizontalScroller faceChooser;

	/**
	 * 页面索引指示
	 */
	private CityIndexControlView indexControl;

	/**
	 * 表情列尺寸
	 */
	private int cellSize;

	/**
	 * 文本显示
	 */
	private TextView previewText;

	/**
	 * 输入框
	 */
	private EditText inputEditText;

	/**
	 * 密度
	 */
	private float density;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.emotion_view, null);
		initFaces();
		return root;
	}

	public void setInputView(EditText view) {
		this.inputEditText = view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// 计算行高
		root.getLayoutParams().height = (cellSize + Math.round(5 * density)) * 4 + Math.round(30 * density);
		root.requestLayout();
	}

	/**
	 * 初始化表情显示
	 */
	private void initFaces() {
		faceChooser = (HorizontalScroller) root.findViewById(R.id.emotion_face_chooser);
		indexControl = (CityIndexControlView) root.findViewById(R.id.emotion_face_control);
		// 滑动时图片的切换
		indexControl.setBitmaps(R.drawable.liveview_indicator, R.drawable.liveview_indicator_focused);
		// 表情集
		String[] faceArray = getResources().getStringArray(R.array.face_emotion_array);
		int everyPage = 31;// 每个页面显示31个表情
		List<String[]> facesList = new ArrayList<String[]>();
		String[] faces = new String[everyPage];
		for (int i = 0; i < faceArray.length; i++) {
			// A new page starts at every multiple of 31: index 0 and index 31 each open a fresh
			// array. 40 faces give one full page and one page with 9 faces followed by 22 null
			// slots. An empty array gives no pages.
			if (i % everyPage == 0) {
				faces = new String[everyPage];
				facesList.add(faces);
				faces[i % everyPage] = faceArray[i];
			} else {
				faces[i % everyPage] = faceArray[i];
			}
		}

		// 表情面板总宽度，排除两边的空白
		density = getResources().getDisplayMetrics().density;
		// Panel width is the screen width minus 20dp.
		int faceWidth = getResources().getDisplayMetrics().widthPixels - Math.round(20 * density);
		// 计算单元格尺寸
		cellSize = Math.round(faceWidth - 30 * density) / 8;
		// Eight columns share the width minus 30dp, then 5dp of spacing is taken off each cell. On
		// a 720px screen at density 2: 680-60=620, 620/8=77, 77-10=67.
		cellSize = cellSize - Math.round(5 * density);
		// Four rows of cell plus spacing, plus 3dp: (67+10)*4+6 = 314px in the example above.
		int gridHeight = (cellSize + Math.round(5 * density)) * 4 + Math.round(3 * density);
		// 加载表情集
		for (int i = 0; i < facesList.size(); i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			GridView grid = new GridView(getActivity());
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(faceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(15 * density), 0, Math.round(15 * density), 0);
			grid.setLayoutParams(params);
			grid.setVerticalSpacing(Math.round(5 * density));
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setGravity(Gravity.CENTER);
			grid.setColumnWidth(cellSize);
			// Eight columns by four rows give 32 cells, matching 31 faces plus the delete cell
			// that FaceAdapter appends.
			grid.setNumColumns(8);
			grid.setAdapter(new FaceAdapter(facesList.get(i)));
			grid.setPadding(0, Math.round(3 * density), 0, Math.round(3 * density));
			layout.addView(grid);
			faceChooser.addView(layout);
		}
		// The scroller is made exactly one page tall.
		faceChooser.getLayoutParams().height = gridHeight;
		faceChooser.requestLayout();
		// The indicator starts with one dot per page, with the first page selected.
		indexControl.selectIndex(faceChooser.getChildCount(), 0);
		// 选中事件添加索引指示
		faceChooser.setOnScrollListener(new HorizontalScroller.OnScrollListener() {
			@Override
			public void onScroll(int id) {
			}

			@Override
			public void onPageSelected(int id) {
				// Keeps the indicator dot in step with the page the scroller settles on.
				indexControl.selectIndex(faceChooser.getChildCount(), id);
			}
		});

		// 选中表情的文字显示
		previewText = new TextView(getActivity());
		previewText.setLayoutParams(new ViewGroup.LayoutParams(Math.round(64.4f * density), Math.round(55.350002f * density)));
		previewText.setTextSize(20);
		previewText.setTextColor(Color.WHITE);
		previewText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		previewText.setPadding(0, Math.round(8 * density), 0, 0);
		previewText.setBackgroundResource(R.drawable.sns_recomment);
	}

	/**
	 * 列表适配器
	 * 
	 * 
	 */
	private class FaceAdapter extends BaseAdapter {
		private String[] faces;

		public FaceAdapter(String[] faces) {

			this.faces = faces;
		}

		@Override
		public int getCount() {

			// One extra position at the end holds the delete button, so a page has 32 cells.
			return faces.length + 1;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rtn = null;

			// The delete cell is always built fresh and ignores convertView.
			if (position == faces.length) {
				rtn = new ImageView(parent.getContext());
				((ImageView) rtn).setScaleType(ImageView.ScaleType.FIT_CENTER);
				((ImageView) rtn).setPadding(Math.round(2 * density), Math.round(2 * density), Math.round(2 * density), Math.round(2 * density));
				((ImageView) rtn).setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
				((ImageView) rtn).setImageResource(R.drawable.delete_selector);
				// 添加删除事件
				((ImageView) rtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (inputEditText != null) {
							// Sends a key-down for KEYCODE_DEL to the input, acting like a
							// backspace press.
							inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						}
					}
				});
			} else {
				final String emotion = faces[position];
				// A new cell is created only when nothing is offered for reuse; a reused view just
				// gets the new face bitmap.
				if (convertView == null) {
					rtn = new ImageView(parent.getContext());
					((ImageView) rtn).setImageBitmap(SnsMgr.getInstance().getEmotionBitmap(emotion));
					((ImageView) rtn).setScaleType(ImageView.ScaleType.FIT_XY);
					((ImageView) rtn).setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
				} else {
					((ImageView) convertView).setImageBitmap(SnsMgr.getInstance().getEmotionBitmap(emotion));
					rtn = convertView;
				}

				rtn.setTag(emotion);
				// 空白的格子阻止点击事件
				if (emotion == null) {
					rtn.setClickable(false);
				} else {
					rtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The cell's drawable comes from setImageBitmap, which is why it is
							// cast to BitmapDrawable.
							BitmapDrawable emotionDrawable = (BitmapDrawable) ((ImageView) v).getDrawable();
							ImageSpan imageSpan = new ImageSpan(getActivity(), emotionDrawable.getBitmap());
							SpannableString string = new SpannableString(emotion);
							// The span covers the whole face string, so the input shows the image
							// while its text still holds the face code.
							string.setSpan(imageSpan, 0, emotion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// 处理插入事件
							if (inputEditText != null) {
								// Inserts at the selection start and then focuses the input so
								// typing continues after the face.
								inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), string);
								inputEditText.requestFocus();
							}
						}
					});
				}
			}
			return rtn;
		}
	}

	/**
	 * 设置表情面板显示和隐藏
	 */
	public void setPanelVisibility(int visibility) {

		// root exists only after onCreateView, so calling this earlier fails.
		root.setVisibility(visibility);
	}

	/**
	 * 返回表情面板显隐属性
	 */
	public int getPanelVisibility() {

		return root.getVisibility();
	}

	/**
	 * Same as setInputView.
	 */
	public void setmEditComment(EditText view) {
		setInputView(view);
	}

	/**
	 * Alias of setPanelVisibility, as getVisibility is of getPanelVisibility.
	 */
	public void setVisibility(int visibility) {
		setPanelVisibility(visibility);
	}

	public int getVisibility() {
		return getPanelVisibility();
	}

}
