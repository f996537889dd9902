/*
 * Builds a paged emoticon picker. The emotion strings from resources are split into pages of 31.
 * Each page is an 8-column GridView inside its own LinearLayout, and the layouts are added to a
 * HorizontalScroller while an index view tracks the page count and the current page. Column width
 * and page height are derived from screen width and density, and onStart later resizes the whole
 * panel from the same numbers. The visibility helpers act on the inflated root, so onCreateView
 * must have run first; setmEditComment stores a comment EditText handed in from outside.
 */
package com.dradenix.moweather.sns.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.recommend.HorizontalScroller;
import com.dradenix.moweather.recommend.HorizontalScrollerListener;

import java.util.ArrayList;

public class EmotionFragment extends Fragment {

    private final String tag = EmotionFragment.class.getSimpleName();
    public static final String STRING_APLY_TYPE = "aplyType";
    public static final String STRING_PICCMINFO = "picCmInfo";
    public static final String STRING_PICTUREINFO = "pictureInfo";
    public static final String STRING_SEND_RECOMMENT = "recomment";
    public static final String STRING_SEND_COMMENT = "comment";
    
    HorizontalScroller scroller;
    CityIndexControlView cityIndexView;
    float density;
    int columnWidth;
    EditText commentEdit;
    private TextView tipView;
    private LinearLayout rootLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.layout_emotion_panel, null);
        initViews();
        return rootLayout;
    }

    public void setmEditComment(EditText ec){
    	this.commentEdit = ec;
    }
    
	@Override
	public void onStart() {
		super.onStart();
        // Adds 30dp to the four grid rows, e.g. columnWidth 101 at density 3 gives (101+15)*4+90 =
        // 554px. It needs the root to be attached by now, since inflating with a null parent
        // leaves its layout params unset.
        rootLayout.getLayoutParams().height = (columnWidth + Math.round(5 * density)) * 4 + Math.round(30 * density);
        rootLayout.requestLayout();
	}

    private void initViews() {

        scroller = (HorizontalScroller) rootLayout.findViewById(R.id.emotion_scroller);
        cityIndexView = (CityIndexControlView) rootLayout.findViewById(R.id.scroll_index);

        String[] emotions = getResources().getStringArray(R.array.comment_emotion);
        ArrayList<String[]> data = new ArrayList<String[]>();
        // 31 icons fill all but one cell of an 8-column, 4-row page.
        int pageCount = 31;
        String[] pageData = new String[pageCount];
        for(int i=0; i<emotions.length; i++){
	        // Each index that is a multiple of 31 opens a fresh page, so the initial array is
	        // replaced before use. With 70 emotions the pages hold 31, 31 and 8, and the last one
	        // leaves its other 23 slots null.
	        if(i % pageCount == 0){
	        	pageData = new String[pageCount];
	        	data.add(pageData);
	        	pageData[i % pageCount] = emotions[i];
	        }else{
	        	pageData[i % pageCount] = emotions[i];
	        }        
        }
        density = this.getResources().getDisplayMetrics().density;
        int viewWidth = this.getResources().getDisplayMetrics().widthPixels - Math.round(20*density);
        // At 1080px width and density 3: viewWidth is 1020, (1020-90)/8 is 116 after integer
        // division, and 5dp less gives 101px per column.
        columnWidth = Math.round((viewWidth - 30 * density)) / 8 - Math.round(5 * density);
        // Page height fits four rows of column width plus 5dp spacing, plus 3dp; with the numbers
        // above that is (101+15)*4+9 = 473px.
        int height = (columnWidth + Math.round(5 * density)) * 4 + Math.round(3 * density);
        for (int i = 0; i < data.size(); i++) {
        	LinearLayout layout = new LinearLayout(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            GridView gridView = new GridView(getActivity());
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 15dp on each side matches the 30dp taken off before dividing the width into columns.
            margin.setMargins(Math.round(15*density), 0, Math.round(15*density), 0);
            gridView.setLayoutParams(margin);
            gridView.setVerticalSpacing(Math.round(5 * density));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER);
            gridView.setColumnWidth(columnWidth);
            gridView.setNumColumns(8);
            gridView.setAdapter(new EmotionAdapter(this,data.get(i)));
            gridView.setPadding(0, Math.round(3 * density), 0, Math.round(3 * density));
            layout.addView(gridView);
            scroller.addView(layout);
        }
        scroller.getLayoutParams().height = height;
        scroller.requestLayout();
        // The index starts on page 0. It is bound again with the page count and the new page each
        // time a scroll settles.
        cityIndexView.bindScrollIndexView(scroller.getChildCount(), 0);
        scroller.addOnScrollListener(new HorizontalScrollerListener() {
			
			@Override
			public void onViewScrollFinished(int currentPage) {
				cityIndexView.bindScrollIndexView(scroller.getChildCount(), currentPage);
			}
			
			@Override
			public void onScroll(int currentPage) {}
		});
        
        tipView = new TextView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Math.round(64.4f*density),Math.round(55.350002f*density));
        tipView.setLayoutParams(params);
        tipView.setTextSize(20f);
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipView.setPadding(0, Math.round(8 * density), 0, 0);
        tipView.setBackgroundResource(R.drawable.expression_bg);
        
    }
    
    public void setVisibility(int visibility){
    	rootLayout.setVisibility(visibility);
    }
    
    public int getVisibility(){
    	return rootLayout.getVisibility();
    }
    
    /**
     * Only GONE turns into VISIBLE; VISIBLE and INVISIBLE both become GONE.
     */
    public void toggleVisibility() {
    	if(rootLayout.getVisibility() == View.GONE){
    		setVisibility(View.VISIBLE);
    	}else{
    		rootLayout.setVisibility(View.GONE);
    	}
	}
}
