/*
 * Shared base for the hot-area settings pages. onCreateView inflates a common frame holding a
 * single-choice app list, asks the subclass for panel weights, and has it inflate its own
 * controls. The list is filled either from name and package lists already cached on the host
 * activity, or by starting a loader. The loader's doCallback stores the loaded lists on the host,
 * sets the adapter and calls updateItems. The host activity must be a WidgetHotAreaSetting,
 * because initView casts it.
 */
package com.dradenix.moweather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;

import java.util.HashMap;

public abstract class WidgetHotAreaBaseFragment extends Fragment implements
		AdapterView.OnItemClickListener, LoadCallback {

	/**
	 * This is the host activity, assigned in initView, and it stays null until onCreateView has
	 * run.
	 */
	protected Context context;
	protected WidgetHotAreaSetting setting;
	//列表框
	protected ListView listView;

	protected TextView symbol;

	/**
	 * Assigned only when the host had no cached lists; doCallback does nothing while this is null.
	 */
	protected DefaultAppsLoader loader;

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		// 传载布局文件
		View view = layoutInflater.inflate(R.layout.widget_hot_area_main, null);
		//初始化
		initView(view);
		return view;
	}

	//初始化View
	private void initView(View view) {
		LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		LinearLayout symbolLayout = (LinearLayout) view.findViewById(R.id.symbol_layout);
		// Called before context and setting are assigned, so implementations must not depend on
		// those fields.
		setLayoutWeights(listLayout, symbolLayout);
		// get app context
		context = getActivity();
		//get setting activity
		setting = ((WidgetHotAreaSetting) getActivity());
		
		listView = (ListView) view.findViewById(R.id.grid_navigation_list);
		listView.setItemsCanFocus(false);
		// Single-choice mode makes setItemChecked clear the row that was checked before.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		
		//设置分割线
		Bitmap listDivider = BitmapFactory.decodeResource(
			Gl.Ct().getResources(), R.drawable.list_divider);
		BitmapDrawable lineDivider = new BitmapDrawable(getResources(), listDivider);
		listView.setDivider(lineDivider);
		listView.setDividerHeight(1);
		
		// Cached lists are reused only when both are non-null and non-empty; otherwise both are
		// reloaded. On the cached path setAdapter runs before inflateLayout, and updateItems is
		// not called.
		if (!setting.hasAppNames() || !setting.hasPackageNames()) {
			// load app names
			loader = new DefaultAppsLoader(context, this);
			loader.execute();
		} else {
			//设置listView适配器
			setAdapter(setting.getAppNames());
		}
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.padding_layout);
		// Subclass controls go into the padding layout after the list has been set up.
		inflateLayout(linearLayout);
		
		symbol=(TextView)view.findViewById(R.id.symbol);
	}

	/**
	 * 设置选中item
	 */
	public void setListChecked(int position) {
		// Does nothing before onCreateView has created the list.
		if (listView != null) {
			listView.setItemChecked(position, true);
		}
	}

	
	public void setItemTitle(String titleText) {
		symbol.setText(titleText);
	}
	
	/**
	 * 设置选中item
	 */
	public void setListChecked(String packageName) {
		if (listView != null) {
			// Because getIndexOfList returns 0 for an unknown package, the first row is checked
			// instead of clearing the check.
			int position = getIndexOfList(packageName);
			listView.setItemChecked(position, true);
		}
	}

	/**
	 * 获取某应用包名在列表中的位置，找不到时返回0
	 */
	public int getIndexOfList(String packageName) {
		// Needs the host's package list to be loaded and packageName to be non-null; otherwise
		// this throws NullPointerException.
		CharSequence[] packages = setting.getPackageNames();
		for (int i = 0; i < packages.length; i++) {
			if (packageName.equals(packages[i])) {
				return i;
			}
		}
		// For example, a stored package that no longer appears in the list gives 0.
		return 0;
	}

	/**
	 * 设置listView适配器
	 */
	public void setAdapter(CharSequence[] appNameList) {
		if (listView != null) {
			ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(
					context, R.layout.widget_hot_area_list_item_single_choice,appNameList);
			listView.setAdapter(arrayAdapter);
		}
	}

	@Override
	public void doCallback() {
		// The loader's map holds parallel arrays under "NAME" and "PACKAGE". Storing them on the
		// host lets the other page reuse them without loading again.
		if (loader != null) {
			HashMap<String,CharSequence[]> appsMap = loader.getDefaultAppsMap();
			if (appsMap != null) {
				CharSequence[] appNameList = appsMap.get("NAME");
				CharSequence[] appPackageList = appsMap.get("PACKAGE");
				setting.setAppNames(appNameList);
				setting.setPackageNames(appPackageList);
				setAdapter(appNameList);
				// updateItems runs after the adapter is set, so subclasses can fill titles from
				// the lists that were just loaded.
				updateItems();
			}
		}
	}
	
	/**
	 * 为某控件shake动画
	 * @param v 控件
	 */
	public void shakeAnim(View v) {
		// The animation is loaded fresh on each call, so taps close together each get their own
		// instance.
		Animation shake = AnimationUtils.loadAnimation(context,R.anim.shake);
		v.startAnimation(shake);
	}
	
	/**
	 * 更新名称
	 */
	protected abstract void updateItems();

	/**
	 * 加载用户上层的布局文件
	 */
	protected abstract void inflateLayout(LinearLayout layout);
	
	/**
	 * 设置左右两边布局的weight
	 * @param listLayout 列表布局
	 * @param symbolLayout 图标布局
	 */
	protected abstract void setLayoutWeights(LinearLayout listLayout, LinearLayout symbolLayout);
}
