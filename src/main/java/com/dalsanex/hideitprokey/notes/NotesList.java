/*
 * Shows the stored notes below a header row; tapping the header opens a blank editor, and tapping
 * a note opens NotesView for it. Notes are reloaded from NotesDb on a background thread on every
 * resume, then handed to the UI thread before the adapter refreshes. A menu item toggles a
 * mark-multiple mode. In that mode, taps toggle indices in selectedIndices and highlight rows, and
 * a bar inflated from a ViewStub offers to delete the selection after confirmation.
 */
package com.dalsanex.hideitprokey.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.notes.utils.NoteObj;
import com.dalsanex.hideitprokey.notes.utils.NotesDb;
import com.dalsanex.util.LogoutActivity;

import java.util.ArrayList;

public class NotesList extends LogoutActivity {

	private NotesDb db;
	private MyAdapter adapter;
	private ProgressBar pBar;

	private ArrayList<NoteObj> list = null;
	private boolean isMarkMultiple = false;
	/**
	 * Holds list indices, not ListView positions. The header takes position 0, so each entry is
	 * the tapped position minus one, which matches the pos the adapter receives.
	 */
	private ArrayList<Integer> selectedIndices = new ArrayList<Integer>(10);
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_activity_list);
		db = new NotesDb(this, prefs.getVaultLoc());
		ListView lv = (ListView) findViewById(R.id.listView1);
		mInflater = getLayoutInflater();

		View v = mInflater.inflate(
				R.layout.notes_activity_notes_list_listview_header, null);
		lv.addHeaderView(v);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isMarkMultiple) {
					// Position 0 is the header and is ignored in this mode; later positions are
					// shifted down by one to index list.
					if (position > 0) {
						position--;
						int index = selectedIndices.indexOf(position);
						if (index > -1) {
							// index is an int, so this removes by slot rather than searching for
							// an equal Integer; tapping a selected row unselects it.
							selectedIndices.remove(index);
						} else {
							selectedIndices.add(position);
						}
						adapter.notifyDataSetChanged();
						updateTitle();
					}
				} else {
					switch (position) {
					case 0:
						startActivity(new Intent(NotesList.this,
								NotesEdit.class));
						break;
					default:
						NoteObj obj = list.get(position - 1);
						Intent i = new Intent(NotesList.this, NotesView.class);
						i.putExtras(obj.toBundle());
						startActivity(i);
						break;
					}
				}
			}
		});

		lv.setAdapter(adapter = new MyAdapter());
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		updateTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_notes_list, menu);
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.item1:
			if (isMarkMultiple) {
				exitMarkMultiple();
			} else {
				enterMarkMultiple();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	Thread dbThread;

	private void loadData() {
		pBar.setVisibility(View.VISIBLE);
		dbThread = new Thread() {
			public void run() {
				final ArrayList<NoteObj> notes = db.getNotes();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Assigning on the UI thread keeps changes to list on the same thread the
						// adapter reads it from.
						list = notes;
						adapter.notifyDataSetChanged();
						pBar.setVisibility(View.GONE);
					}
				});
			};
		};
		dbThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up notes added, changed or deleted in the activities
		// this list starts.
		loadData();
	}

	private void enterMarkMultiple() {
		// The bar is inflated from the ViewStub only once; later calls reuse v and just show it.
		if (v == null) {
			v = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
			v.findViewById(R.id.button1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedIndices.size() > 0) {
								showDialog(_confirm_delete);
							} else {
								showToast(R.string.nothing_is_selected);
							}
						}
					});
			v.findViewById(R.id.button2).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitMarkMultiple();
						}
					});
		}
		isMarkMultiple = true;
		v.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void exitMarkMultiple() {
		// v is null until mark-multiple mode has been entered once, so before that there is no bar
		// to hide and no selection to clear.
		if (v != null) {
			selectedIndices.clear();
			v.setVisibility(View.GONE);
		}
		isMarkMultiple = false;
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private LayoutInflater mInflater;

	private final static int _confirm_delete = 11;

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list stays null until the first load finishes, so until then only the header shows.
			return list == null ? 0 : list.size();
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
		public View getView(int pos, View row, ViewGroup parent) {
			ViewHolder holder;
			if (row == null) {
				row = mInflater.inflate(R.layout.notes_activity_list_listview,
						parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) row.findViewById(R.id.textView1);
				holder.date = (TextView) row.findViewById(R.id.textView2);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Rows are recycled, so the background is set on every call; otherwise a reused row
			// could keep an old highlight.
			if (isMarkMultiple) {
				int index = selectedIndices.indexOf(pos);
				if (index > -1) {
					row.setBackgroundColor(0xCC0099CC);
				} else {
					row.setBackgroundDrawable(null);
				}
			} else {
				row.setBackgroundDrawable(null);
			}

			NoteObj obj = list.get(pos);
			// lastUpdated is taken as milliseconds and shown as text relative to the current time,
			// such as "5 minutes ago".
			holder.date.setText(DateUtils.getRelativeTimeSpanString(NotesList.this
					, obj.lastUpdated, false));
			holder.tv.setText(obj.noteTitle);
			return row;
		}

	}

	static class ViewHolder {
		TextView tv;
		TextView date;
	}

	@Override
	public Dialog onCreateDialog(int dialog) {
		AlertDialog alert;
		switch (dialog) {
		case _confirm_delete:
			alert = confirm_delete();
			break;
		default:
			alert = null;
		}
		return alert;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case _confirm_delete:
			((AlertDialog) dialog).setMessage("Delete "
					+ selectedIndices.size() + " note(s) ?");
			break;
		}
	}

	public AlertDialog confirm_delete() {
		AlertDialog alert = new AlertDialog.Builder(NotesList.this)
				.setMessage("Are you sure ?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notes are gathered before anything is removed, because removing from
						// list first would shift the indices still being read.
						ArrayList<NoteObj> toRemove = new ArrayList<NoteObj>(
								selectedIndices.size());
						for (Integer i : selectedIndices) {
							toRemove.add(list.get(i));
						}
						db.deleteNotes(toRemove);
						list.removeAll(toRemove);
						// Leaving the mode clears the selection and refreshes the adapter, so the
						// removed rows disappear.
						exitMarkMultiple();
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		return alert;
	}

	/**
	 * Called after every selection or mode change, so the title shows how many notes are selected
	 * in mark-multiple mode.
	 */
	private void updateTitle() {
		if (isMarkMultiple) {
			int size = selectedIndices.size();
			switch (size) {
			case 0:
				setTitle("Tap to select an item");
				break;
			default:
				setTitle(size + " note(s) selected");
				break;
			}
		} else {
			setTitle("Notes");
		}
	}
}
