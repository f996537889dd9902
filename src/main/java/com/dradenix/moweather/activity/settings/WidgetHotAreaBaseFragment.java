/*
 * Base for a widget hot-area page: inflates a screen with a preview area, a title and a
 * single-choice app list, and leaves the preview content and space split to subclasses. App and
 * package names live in the host activity through AppListHost, so pages share them. If the host
 * has none, an AsyncLoadAppList runs, and onAppsLoaded stores both arrays in the host before
 * showing the list. Subclasses call selectItemByName to check the row whose package matches a
 * stored value.
 */
package com.dradenix.moweather.activity.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.AsyncLoadAppList;

import java.util.HashMap;

public abstract class WidgetHotAreaBaseFragment extends Fragment implements AdapterView.OnItemClickListener,
		AsyncLoadAppList.LoadAppCallback
{
	protected ListView appList;
	protected TextView titleView;

	protected Context context;
	/**
	 * Assigned from getActivity by a cast in initViews, so a host that does not implement
	 * AppListHost throws ClassCastException.
	 */
	protected AppListHost settingActivity;
	/**
	 * Non-null only when this page started a load itself, so onAppsLoaded ignores callbacks
	 * otherwise.
	 */
	protected AsyncLoadAppList appLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_widget_hotarea, null);
		initViews(view);
		return view;
	}

	@Override
	public void onAppsLoaded()
	{
		if (appLoader != null)
		{
			HashMap appMap = appLoader.getAppMap();
			if (appMap != null)
			{
				// "NAME" and "PACKAGE" must hold parallel arrays: row i of one belongs to row i of
				// the other.
				CharSequence[] appNames = (CharSequence[]) appMap.get("NAME");
				CharSequence[] packageNames = (CharSequence[]) appMap.get("PACKAGE");
				settingActivity.setAppNames(appNames);
				settingActivity.setPackageNames(packageNames);

				
				showAppList(appNames);
			}

		}
	}

	private void initViews(View view)
	{
		// Runs before context and settingActivity are assigned, so a setPreviewWeights
		// implementation sees both as null.
		setPreviewWeights((LinearLayout) view.findViewById(R.id.layout_hotarea_top), (LinearLayout) view.findViewById(R.id.layout_hotarea_bottom));
		
		context = getActivity();

		settingActivity = (AppListHost) getActivity();

		// 初始化应用列表
		appList = (ListView) view.findViewById(R.id.listView_app);
		appList.setItemsCanFocus(false);
		appList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		appList.setOnItemClickListener(this);

		//分割线
		Bitmap bitmap = BitmapFactory.decodeResource(Gl.getAppContext().getResources(), R.drawable.skin_horizontal_divider);
		BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), bitmap);
		appList.setDivider(mBitmapDrawable);
     	appList.setDividerHeight(1);
		//应用数据
		if (settingActivity.hasAppNames() && settingActivity.hasPackageNames())
		{
			showAppList(settingActivity.getAppNames());
		}
		else
		{
			appLoader = new AsyncLoadAppList(context, this);
			appLoader.execute();
		}

		addPreviewLayout((LinearLayout) view.findViewById(R.id.layout_hotarea_preview));

		titleView = (TextView) view.findViewById(R.id.textView_hotarea_title);
	}

	public void selectItemByName(String name)
	{
		if (appList != null)
		{
			int itemIndex = findItemIndex(name);
			// Falls back to row 0 when findItemIndex finds no match.
			appList.setItemChecked(itemIndex, true);
		}
	}

	/**
	 * Linear search over package names. With ["a|a","b|b"], "b|b" gives 1, while "c|c" or a null
	 * array gives 0, indistinguishable from a real match at row 0.
	 */
	public int findItemIndex(String name)
	{
		CharSequence[] packageNames = settingActivity.getPackageNames();
		// The app list may still be loading
		if (packageNames == null)
		{
			return 0;
		}
		for (int i = 0; i < packageNames.length; i++)
		{
			if (name.equals(packageNames[i]))
			{
				return i;
			}
		}
		return 0;
	}

	public void showAppList(CharSequence[] appNames)
	{
		if(appList!=null)
		{
			// Only names are shown; onItemClick recovers the package from the same position.
			ArrayAdapter<CharSequence> appListAdapter = new ArrayAdapter<CharSequence>(context, R.layout.simple_list_item_single_choice, appNames);
			appList.setAdapter(appListAdapter);
		}
		
	}

	public void shakeView(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.shake));
	}
	
	protected  abstract void addPreviewLayout(LinearLayout layout);
	
	protected abstract void setPreviewWeights(LinearLayout previewLayout, LinearLayout listLayout);

	/**
	 * The screen holding the pages (WidgetHotAreaSettingActivity, or the older
	 * widget.WidgetHotAreaSetting): it keeps the app lists the pages share, so they load once.
	 */
	public interface AppListHost
	{
		CharSequence[] getAppNames();

		void setAppNames(CharSequence[] appNames);

		CharSequence[] getPackageNames();

		void setPackageNames(CharSequence[] packageNames);

		boolean hasAppNames();

		boolean hasPackageNames();
	}
}
