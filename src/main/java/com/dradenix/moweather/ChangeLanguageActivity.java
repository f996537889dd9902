/*
 * Shows the languages as single-choice rows with the stored choice checked. A tap stores the
 * tapped row's position as the display language and closes the screen, so the row order and the
 * stored index must match.
 */
package com.dradenix.moweather;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.StatusBarUtil;

/**
 * 切换语言.
 * The display languages of Gl.sLanguages (the first follows the system); the one picked is kept
 * for the screens that apply it (StatusBarUtil.getDisplayLanguage).
 */
public class ChangeLanguageActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cloned so that renaming entry 0 leaves the shared array untouched.
		String[] names = Gl.sLanguages.clone();
		names[0] = getString(R.string.follow_the_system);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setItemChecked(StatusBarUtil.getDisplayLanguage(), true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		StatusBarUtil.saveDisplayLanguage(position);
		finish();
	}
}
