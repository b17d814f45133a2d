/*
 * Shows a string list as a dropdown popup under an anchor view and reports the tapped index. show
 * builds the list inside a focusable popup as wide as the anchor. A tap calls the callback with
 * the popup and position, then dismisses the popup.
 */
package com.elbetro;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class PopupMenuCompat extends PopupWindow {

	public interface OnItemSelected {
		public void onSelected(PopupWindow popup, int position);
	}

	public static void show(Activity act, View toAttach, String[] list, final OnItemSelected callback) {

		// supply a list with items for a popup
		ArrayAdapter<String> popupListAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, list);

		// construct layout for the popup-window
		ListView lv = new ListView(act);
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lv.setAdapter(popupListAdapter);

		lv.setBackgroundColor(Color.BLACK);
		lv.setCacheColorHint(Color.BLACK);

		// The anchor's width is read now, so the anchor must already be laid out or the popup gets
		// zero width.
		final PopupWindow pop = new PopupWindow(lv, toAttach.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				callback.onSelected(pop, position);
				pop.dismiss();
			}
		});

		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAsDropDown(toAttach);
	}
}
