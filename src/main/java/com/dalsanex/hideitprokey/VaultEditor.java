/*
 * Lets the user choose which vault icons appear: every entry of VaultCache.images is shown in a
 * grid with its title from the vault_titles array, and a tap toggles it between full and dimmed
 * opacity. The positions of dimmed (hidden) icons live in selectedPos, which onResume seeds from
 * the saved preference and each tap updates. Saving writes the opposite set, the visible
 * positions, back to preferences and returns to Vault. Pressing Back asks whether to save first.
 * The titles array is read with the same positions as VaultCache.images, so it needs at least as
 * many entries.
 */
package com.dalsanex.hideitprokey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.util.LogoutActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VaultEditor extends LogoutActivity{
	private Resources resources;
	private String[] titles;
	/**
	 * Grid positions currently marked hidden; they are drawn at low alpha and left out when
	 * saving.
	 */
	private ArrayList<Integer> selectedPos = new ArrayList<Integer>();
	GridView gv;
	private ImagesAdapter adapter;
	
	/**
	 * Visible positions as last read from preferences in onResume.
	 */
	Integer[] displayed;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vault);
		resources = getResources();
		
		setTitle("Vault Editor");
		titles =  resources.getStringArray(R.array.vault_titles);
		showCautionDialog();
		// The adapter is built here, so it already exists when onResume refreshes the grid.
		setupView();
	}
			
	private void setupView(){
		Button x = (Button) findViewById(R.id.quick_help);
		x.setText("Save Vault Icons");
		x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		
		gv = (GridView)findViewById(R.id.GridView01);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A tap toggles membership; the Integer cast makes remove drop that value rather
				// than the element at that index.
				if(selectedPos.indexOf(position)> -1)
					selectedPos.remove((Integer)position);
				else
					selectedPos.add(position);
				
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new ImagesAdapter(this);
		gv.setAdapter(adapter);
	}
	
	
	/**
	 * Example: with five images and positions 3 and 1 hidden, img becomes [0, 2, 4] and the saved
	 * string is "0:2:4". If every icon is hidden the loop never runs and s stays null.
	 */
	private void saveChanges(){
		String s = null;
		ArrayList<Integer> img = new ArrayList<Integer>();		
		for(int i=0;i<VaultCache.images.length;i++)
			img.add(i);
		
		img.removeAll(selectedPos);
		Collections.sort(img); 
		for (int i : img) {
			if(s == null)
				s = "" + i;
			else
				s = s.concat(":" + i);
		}
		prefs.setVaultDisplayedOpts(s);
		Intent i = new Intent(this, Vault.class);
		// CLEAR_TOP returns to an existing Vault instance and finishes the activities above it,
		// including this editor.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	private void showCautionDialog(){
		new AlertDialog.Builder(this)
        .setTitle("Vault Editor")
        .setMessage("Show/Hide any icon from vault screen by tapping on it. Then click Save Vault Icons button to save them")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               dialog.dismiss();
            }
        }).create().show();		
	}
	
	
	public class ImagesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public ImagesAdapter(Activity context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return VaultCache.images.length;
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

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.vault_gridview, parent, false);
				
				
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.TextView01);
				holder.iv = (ImageView) convertView.findViewById(R.id.ImageView01);
								
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
		
			
			Drawable d = VaultEditor.this.resources.getDrawable(VaultCache.images[position]);
			// Hidden icons are drawn at alpha 60 of 255 so they look dimmed; visible ones are
			// fully opaque.
			if(selectedPos.contains(position))
				d.setAlpha(60);
			else
				d.setAlpha(255);
			holder.iv.setImageDrawable(d);
			
			holder.tv.setText(titles[position]);
			
			return convertView;
		}
		}
	
	static class ViewHolder {
		Button up, down;
		TextView tv;
		ImageView iv;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Hidden positions are all positions minus the saved visible ones. A null or empty saved
		// list counts as all visible, so nothing is hidden. Example: six images with saved [0, 2,
		// 4] give hidden [1, 3, 5].
		displayed = prefs.getVaultDisplayedOpts();
		ArrayList<Integer> img = new ArrayList<Integer>();				
		for(int i=0;i<VaultCache.images.length;i++)
			img.add(i);
		if(displayed!=null && displayed.length > 0)
			img.removeAll(Arrays.asList(displayed));
		else
			img.clear();
		// Avoid duplicate entries when the activity is resumed again
		selectedPos.removeAll(img);
		selectedPos.addAll(img);
		
		// Redraws so the restored hidden set appears dimmed.
		adapter.notifyDataSetChanged();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed and replaced by a save prompt: yes saves and opens Vault, no finishes
		// without saving.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirm();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	private void confirm(){
		new AlertDialog.Builder(this)
		.setMessage(R.string.save_changes_)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				saveChanges();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).create().show();
	}
}
