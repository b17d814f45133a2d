/*
 * Searches external storage for folders named like the vault folder and keeps those whose path
 * ends with PrefManager.vaultLoc, other than the vault in use. Each kept folder is listed with
 * counts and its total size. FileSearch calls onUpdate for each hit and onFinish at the end. found
 * and adapter grow together only in onUpdate, so a tapped position indexes both. Picking an entry
 * stores it with prefs.setVaultLoc and closes the screen.
 */
package com.dalsanex.hideitprokey.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.fileutils.FileSearch;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.PrefManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds vault folders (".fr" under ProgramData/Android/Language) on the storage other than the
 * current one, lists what each holds, and makes the picked one the vault location.
 */
public class VaultScanner extends LogoutActivity implements FileSearch.fileSearchListener {

	private final ArrayList<String> found = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView status;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vaultscanner);
		status = (TextView) findViewById(R.id.textView1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(VaultScanner.this).setMessage(getString(R.string.use_this_vault, found.get(position)))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								prefs.setVaultLoc(found.get(position));
								showSuccess(R.string.vault_location_changed);
								finish();
							}
						}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		status.setText(R.string.searching);
		// The search matches only the last path segment of vaultLoc; onUpdate then checks the full
		// path suffix.
		String vaultName = new File(PrefManager.vaultLoc).getName();
		new FileSearch(vaultName, true, Environment.getExternalStorageDirectory().getAbsolutePath(), this).startSearch();
	}

	@Override
	public void onUpdate(String path) {
		File f = new File(path);
		// Hits whose path does not end with the whole vaultLoc are dropped, as is the vault
		// currently set in prefs, so a folder that only shares the last name never appears.
		if (!path.endsWith(PrefManager.vaultLoc) || f.equals(new File(prefs.getVaultLoc())))
			return;
		found.add(path);
		// Each row gives the number of album folders under Pictures, Videos and Audio, plus the
		// vault's total size.
		adapter.add(path + "\n" + getString(R.string.vault_holds, count(f, "Pictures"), count(f, "Videos"),
				count(f, "Audio"), FileUtils.Calculate.sizeToStr(FileUtils.Calculate.sizeOfDirectory(f))));
	}

	/** The non-hidden folders of the vault's kind folder. */
	private static int count(File vault, String kind) {
		File[] folders = new File(vault, kind).listFiles(FileUtils.Filters.nonHiddenFoldersFilter());
		// A missing kind folder makes listFiles return null, which counts as 0.
		return folders == null ? 0 : folders.length;
	}

	@Override
	public void onFinish() {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		// With no hits, the message says no other vault was found; otherwise it asks the user to
		// pick one.
		status.setText(found.isEmpty() ? R.string.no_other_vault_found : R.string.pick_a_vault);
	}
}
