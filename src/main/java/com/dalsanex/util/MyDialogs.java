/*
 * Builds and shows the app's modal AlertDialogs: a delete confirmation, create-folder and rename
 * text prompts, a destination-folder prompt, single-choice folder pickers, sort-order pickers and
 * an audio action list. Each choice goes back to the caller through one of the small callback
 * interfaces declared here. Every dialog comes from a new AlertDialog.Builder on the given
 * Activity, and only getCreateFolderDialog returns its dialog. The folder pickers keep the
 * highlighted row in the static itemNo, which each picker call resets before showing. The
 * destination prompt keeps its own instance in the static unhideDialog so a button inside its
 * layout can close it.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;

import java.io.File;
import java.util.Arrays;

public class MyDialogs
{
	/**
	 * Index of the highlighted row in the folder picker opened last. Each showFoldersDialog call
	 * resets it, each row tap updates it, and the positive button reads it. Because it is static,
	 * all pickers share it.
	 */
	static int itemNo = 0;
	/**
	 * Dialog most recently built by unhideDialog, which its folder button dismisses. It is null
	 * until that method has run once.
	 */
	static AlertDialog unhideDialog = null;

	/**
	 * Callback for deleteConfirmDialog, called only when the positive button is tapped.
	 */
	public interface OnDeleteConfirmedListener
	{
		public void onConfirmed();
	}

	/**
	 * onSelected carries the trimmed text or the chosen name. onCancelled follows the negative
	 * button. onDismissed follows a back-press or outside tap, but only in dialogs that set a
	 * cancel listener.
	 */
	public interface OnSelectionListener
	{
		public void onCancelled();

		public void onDismissed();

		public void onSelected(String selected);
	}

	/**
	 * Receives the index of the tapped sort row, in the label order of the dialog that was shown.
	 */
	public interface OnSortListener
	{
		public void onSort(int type);
	}

	/**
	 * Only "yes" reaches the listener. "No" just dismisses, and a back-press gives no callback.
	 */
	public static void deleteConfirmDialog(final Activity ctx, String message,
			final OnDeleteConfirmedListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onConfirmed();
					}
				});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	public static void createFolderDialog(final Activity ctx,
			final OnSelectionListener selectionListener)
	{
		getCreateFolderDialog(ctx, selectionListener, null).show();
	}

	public static void createFolderDialog(final Activity ctx,
			final OnSelectionListener selectionListener, String path)
	{
		getCreateFolderDialog(ctx, selectionListener, path).show();
	}

	/**
	 * Builds a one-line text prompt but does not show it, so the caller chooses when to call
	 * show(). With a non-null path, the default name comes from FileUtils.IO.newFileName against
	 * that directory. If that call throws, the plain resource string stays as the default.
	 */
	public static AlertDialog getCreateFolderDialog(final Activity ctx,
			final OnSelectionListener selectionListener, String path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.create_folder);

		View v = ctx.getLayoutInflater().inflate(
				com.dalsanex.folder.R.layout.edittext, null);
		final EditText text = (EditText) v
				.findViewById(com.dalsanex.folder.R.id.editText1);
		// Select-all-on-focus highlights the prefilled name, so typing replaces it rather than
		// appending to it.
		text.setSelectAllOnFocus(true);
		String newFolder = ctx.getString(R.string.new_folder);
		if (path != null)
		{
			try
			{
				// Only the name part of the returned File is kept, because the field shows a bare
				// name.
				newFolder = FileUtils.IO.newFileName(new File(path, newFolder))
						.getName();
			}
			catch (Exception ex)
			{

			}

		}
		text.setText(newFolder);
		text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_URI);
		text.setLines(1);
		text.requestFocus();
		builder.setView(v);

		builder.setPositiveButton(R.string.create_folder,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The text is trimmed but not otherwise checked, so an empty string still
						// reaches onSelected.
						String path = text.getText().toString().trim();
						selectionListener.onSelected(path);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						selectionListener.onCancelled();
					}
				});
		// A back-press or outside tap is reported as onDismissed, apart from the Cancel button's
		// onCancelled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				selectionListener.onDismissed();

			}
		});

		AlertDialog dialog = builder.create();
		// This is set on the window of the created dialog, so it must follow create(). It asks for
		// the keyboard to open with the dialog so the focused field can take input at once.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return dialog;

	}

	/**
	 * The text field is created in code, not inflated. With no cancel listener, a back-press ends
	 * this dialog without any callback.
	 */
	public static void showRenameDialog(Activity ctx,
			final String fileToRename,
			final OnSelectionListener selectionListener)
	{
		final EditText t = new EditText(ctx);
		t.setText(fileToRename);
		AlertDialog.Builder b = new AlertDialog.Builder(ctx)
				.setTitle(R.string.Rename).setView(t)
				.setPositiveButton(R.string.Rename, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String newFolder = t.getText().toString().trim();
						selectionListener.onSelected(newFolder);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						selectionListener.onCancelled();
					}
				});
		b.create().show();
	}

	/**
	 * Prefills the field with unhidePath. The created dialog is stored in unhideDialog before
	 * show(), and the folder button relies on that field to close it.
	 */
	public static void unhideDialog(Activity ctx, String unhidePath,
			final OnSelectionListener selectionListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		View v = ctx.getLayoutInflater().inflate(R.layout.unhidedialog, null);
		final EditText unHideText = (EditText) v
				.findViewById(com.dalsanex.folder.R.id.editText1);
		unHideText.setText(unhidePath);
		unHideText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_URI);
		ImageButton selectFolder = (ImageButton) v
				.findViewById(R.id.imageButton1);
		// Hands control back to the caller so it can offer its own folder picker
		selectFolder.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectionListener.onCancelled();
				unhideDialog.dismiss();
			}
		});

		builder.setMessage("Select a folder where you want to put the file");
		builder.setView(v);

		builder.setPositiveButton(R.string.Unhide,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String newFolder = unHideText.getText().toString()
								.trim();
						// The trimmed path is reported before the dialog is dismissed.
						selectionListener.onSelected(newFolder);
						dialog.dismiss();
					}
				});

		// Cancel only closes the dialog and calls no listener method.
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Canceled.
					}
				});
		unhideDialog = builder.create();
		unhideDialog.show();

	}

	public static void moveFoldersDialog(Activity ctx, String baseFolder,
			final OnSelectionListener selectionListener)
	{
		showFoldersDialog(ctx, baseFolder, selectionListener,
				ctx.getString(android.R.string.ok),
				ctx.getString(android.R.string.cancel), "Move to?");
	}

	/**
	 * Lists the entries of myPictures accepted by FileUtils.Filters.nonHiddenFileNameFilter as
	 * single-choice rows, sorted, with row 0 preselected. The directory is created first if it is
	 * missing. If listing still returns null, nothing is shown and no callback fires.
	 */
	public static void showFoldersDialog(Activity ctx, String myPictures,
			final OnSelectionListener selectionListener, String button1,
			String button2, String title)
	{
		// Reset before building the list so an index left by an earlier picker is not preselected.
		itemNo = 0;
		File f = new File(myPictures);
		f.mkdirs();
		String list[] = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		if (list == null)
			return;
		try
		{
			// Arrays.sort on Strings orders by UTF-16 code unit, so capitals sort first: "Zoo"
			// comes before "apple".
			Arrays.sort(list);
		}
		catch (Exception ex)
		{
		}

		// Array covariance lets the String[] serve as CharSequence[] without copying.
		CharSequence[] items = list;

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setSingleChoiceItems(items, itemNo,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						// A row tap only records its index; the choice is committed by the
						// positive button.
						itemNo = which;
					}
				});
		final String[] finalList = list;
		builder.setPositiveButton(button1, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Covers the empty list: with length 0 and itemNo 0 the test fails, so onSelected
				// is skipped.
				if (finalList.length > itemNo)
				{
					selectionListener.onSelected(finalList[itemNo]);
				}
			}
		});
		builder.setNegativeButton(button2, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectionListener.onCancelled();
			}
		});
		builder.setTitle(title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				selectionListener.onDismissed();

			}
		});

		builder.create().show();

	}

	/**
	 * Linear, case-sensitive search that returns the first exact match. For example, "B" in
	 * ["A","B","C"] gives 1. When nothing matches it returns 0, so an unknown name preselects the
	 * first row.
	 */
	private static Integer findStringIndexInArray(String needle,
			String[] haystack)
	{
		try
		{
			for (int i = 0; i < haystack.length; i++)
			{
				if (haystack[i].equals(needle))
					return i;
			}
		}
		catch (Exception ex)
		{
		}
		return 0;
	}

	/**
	 * Same picker as the overload above, except that the row named selectedFolder starts
	 * highlighted. A null or unmatched name leaves row 0 highlighted.
	 */
	public static void showFoldersDialog(Activity ctx, String myPictures,
			String selectedFolder,
			final OnSelectionListener selectionListener, String button1,
			String button2, String title)
	{
		itemNo = 0;
		File f = new File(myPictures);
		f.mkdirs();
		String list[] = f.list(FileUtils.Filters.nonHiddenFileNameFilter());
		if (list == null)
			return;
		try
		{
			Arrays.sort(list);
		}
		catch (Exception ex)
		{
		}
		if (selectedFolder != null)
		{
			// Must run after sorting, because the index must point into the sorted array that the
			// dialog displays.
			itemNo = findStringIndexInArray(selectedFolder, list);
		}

		CharSequence[] items = list;

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setSingleChoiceItems(items, itemNo,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						itemNo = which;
					}
				});
		final String[] finalList = list;
		builder.setPositiveButton(button1, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (finalList.length > itemNo)
				{
					selectionListener.onSelected(finalList[itemNo]);
				}
			}
		});
		builder.setNegativeButton(button2, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectionListener.onCancelled();
			}
		});
		builder.setTitle(title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				selectionListener.onDismissed();

			}
		});

		builder.create().show();
	}

	public static void showFoldersDialog(Activity ctx, String myPictures,
			final OnSelectionListener selectionListener)
	{
		showFoldersDialog(ctx, myPictures, selectionListener,
				ctx.getString(android.R.string.ok),
				ctx.getString(android.R.string.cancel),
				ctx.getString(R.string.select_folder));
	}

	/**
	 * Tapping a row passes its index 0–3 to onSort and closes the dialog at once, with no confirm
	 * button. The rows are name A–Z, name Z–A, size smaller first and size larger first. selected
	 * sets the row checked on opening.
	 */
	public static void showFolderSortDialog(Activity ctx, int selected,
			final OnSortListener sortListener)
	{
		CharSequence[] items = {
				ctx.getString(R.string.name_a_to_z),
				ctx.getString(R.string.name_z_to_a),
				ctx.getString(R.string.size_smaller_first),
				ctx.getString(R.string.size_larger_first) };
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Each case forwards the index it receives unchanged. Any other index
						// calls nothing, but the dialog is still dismissed.
						switch (which)
						{
							case 0:
								sortListener.onSort(0);
								break;
							case 1:
								sortListener.onSort(1);
								break;
							case 2:
								sortListener.onSort(2);
								break;
							case 3:
								sortListener.onSort(3);
								break;
						}
						dialog.dismiss();
					}
				});
		b.setTitle(R.string.Sort);
		b.create().show();
	}

	/**
	 * Six rows, in which 2 and 3 are date orders and 4 and 5 are size orders. So the same number
	 * means a different order than in showFolderSortDialog: 2 is "date older first" here but "size
	 * smaller first" there.
	 */
	public static void showFilesSortDialog(Activity ctx, int selected,
			final OnSortListener sortListener)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);

		CharSequence[] items = {
				ctx.getString(R.string.name_a_to_z),
				ctx.getString(R.string.name_z_to_a),
				ctx.getString(R.string.date_older_first),
				ctx.getString(R.string.date_newer_first),
				ctx.getString(R.string.size_smaller_first),
				ctx.getString(R.string.size_larger_first) };
		b.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case 0:
								sortListener.onSort(0);
								break;
							case 1:
								sortListener.onSort(1);
								break;
							case 2:
								sortListener.onSort(2);
								break;
							case 3:
								sortListener.onSort(3);
								break;
							case 4:
								sortListener.onSort(4);
								break;
							case 5:
								sortListener.onSort(5);
								break;
						}
						dialog.dismiss();
					}
				});
		b.setTitle(R.string.Sort);
		b.create().show();
	}

	public static class ContextDialog
	{
		public interface AudioOptionsListener
		{
			public void onPlayClicked();

			public void onUnhideClicked();

			public void onDeleteClicked();

			public void onShareClicked();

			public void onRenameClicked();
		}

		/**
		 * Shows the actions as a plain list that closes on tap. The switch follows the row order
		 * Play, Unhide, Delete, Rename, Share. So index 3 calls onRenameClicked and index 4 calls
		 * onShareClicked, although the interface declares those two methods in the opposite order.
		 */
		public static void showAudioOptionsPopup(Activity ctx,
				final AudioOptionsListener listener)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			CharSequence[] items = { ctx.getString(R.string.Play),
					ctx.getString(R.string.Unhide),
					ctx.getString(R.string.Delete),
					ctx.getString(R.string.Rename),
					ctx.getString(R.string.Share) };
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							listener.onPlayClicked();
							break;
						case 1:
							listener.onUnhideClicked();
							break;
						case 2:
							listener.onDeleteClicked();
							break;
						case 3:
							listener.onRenameClicked();
							break;
						case 4:
							listener.onShareClicked();
							break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

}
