/*
 * A full-screen pager shows the images of one folder, taking the file names from
 * SingleTon.filesList (or from the list kept across a configuration change) and the folder and
 * start index from the intent extras. Each page is a PhotoView tagged with its file name.
 * bindPhoto loads bitmaps on a two-thread pool, first the .thumbs copy and then the full decode,
 * and findAndSet hands each bitmap to the UI thread by finding its page through that tag. A popup
 * menu drives delete, share, set-as, unhide, details and rotate; the actions that change the
 * folder edit the file, its thumbnail, MediaDatabase and the shared files list, then refresh the
 * adapter and the counter. Bitmaps are shared through MemCache, keyed by bare file name for full
 * images and by thumbnail path for thumbs.
 */
package com.dalsanex.hideitprokey.picture;

import android.media.MediaScannerConnection;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MyViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsanex.croplib.SetWallpaper;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.hideitpro.encodelib.HIPEncoder;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.imageutils.MyThumbUtil;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.photoview.PhotoView;
import com.dalsanex.photoview.PhotoViewPager;
import com.dalsanex.util.Calculator;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MediaDatabase;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.MyDialogs;
import com.dalsanex.util.PopupMenuCompat;
import com.dalsanex.util.RotationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Gallery extends LogoutActivity implements View.OnClickListener, PhotoViewPager.OnInterceptTouchListener{
	/**
	 * Names relative to parent. A list index equals a pager position, so removing an entry shifts
	 * every later page.
	 */
	private ArrayList<String> files;
	private PhotoViewPager pager;
	private String parent;
	private MyPagerAdapter adapter;
	private ImageUtils imageUtils;
	/**
	 * Per-file rotation in degrees, loaded through RotationUtils; a file with no entry counts as
	 * 0.
	 */
	private HashMap<String, Integer> rotates;
	private TextView photoCounter;
	
	private ImageButton more;
	private View ll1;
	
	/**
	 * onClick receives the popup items under these ACTION_* numbers, because they are added to
	 * PopupMenuCompat with this activity as the listener. GIF and SLIDESHOW are request codes
	 * checked in onActivityResult.
	 */
	private static final int PICK_FOLDER=0;
	private static final int ACTION_DELETE=1;
	private static final int ACTION_SHARE=2;
	private static final int ACTION_SET=3;
	private static final int ACTION_UNHIDE=4;
	private static final int ACTION_INFO=5;
	private static final int ACTION_ROTATE=6;
	private static final int GIF = 10;
	private static final int SLIDESHOW = 11;
	
	PopupMenuCompat compat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getActionBarHelper().showActionBarOnPhone(false);
		// The screen stays on and the status bar is hidden while viewing. These flags are set
		// before the content view is created.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity_view);
		imageUtils = ImageUtils.getInstance(this);
		pager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
		photoCounter = (TextView) findViewById(R.id.gallery_info);
		pager.setOnInterceptTouchListener(this);
		// Only one page on each side stays alive, and destroyItem evicts a page's full bitmap, so
		// few decoded images are held at once.
		pager.setOffscreenPageLimit(1);
		// After a configuration change the retained list is reused, so earlier deletions survive.
		// Otherwise a new copy of SingleTon.filesList is made, so removals never touch the shared
		// array.
		files = (ArrayList<String>) getLastNonConfigurationInstance();
		if(files==null)
		files = new ArrayList<String>(Arrays.asList(SingleTon.filesList));
		Bundle b = getIntent().getExtras();
		parent = b.getString("directory");
		parentFile = new File(parent);
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		// The page given in "startFrom" is set without animation before the first counter update,
		// so the counter starts on the right number.
		pager.setCurrentItem(b.getInt("startFrom"), false);
		setPhotoCounter();
		pager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page can exist before its bitmap has loaded. Only an unbound photo starts
				// another bindPhoto, and threadRun prevents a second load for the same position.
				View parent = pager.findViewWithTag(files.get(position));
				if(parent!=null)
				{
					PhotoView p = (PhotoView)parent.findViewById(R.id.photo_view);
					if(p!=null && !p.isPhotoBound())
					bindPhoto(position);
				}
				setPhotoCounter();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		more = (ImageButton) findViewById(R.id.imageButton5);
		more.setOnClickListener(this);
		
		findViewById(R.id.imageButton6).setOnClickListener(this);
		findViewById(R.id.imageButton7).setOnClickListener(this);
		findViewById(R.id.imageButton8).setOnClickListener(this);
		
		ll1 =  findViewById(R.id.linearLayout1);
		
		rotates = RotationUtils.readRotationFile(parent);
	}
	private void setPhotoCounter()
	{
		// The counter is one-based: position 0 of 12 pages shows "1/12".
		String c = (pager.getCurrentItem()+1)+"/"+adapter.getCount();
		photoCounter.setText(c);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.imageButton6:
			goPrev();
			break;
		case R.id.imageButton8:
			goNext();
			break;
		case R.id.imageButton7:
			// Slideshow gets the folder and the current index. It returns a position as its result
			// action, which onActivityResult reads.
			Intent slideshow = new Intent(this, Slideshow.class);
			slideshow.putExtra("picsPath", parent);
			slideshow.putExtra("currentImgIndex",pager.getCurrentItem());
			startActivityForResult(slideshow, SLIDESHOW);
			break;

		case R.id.imageButton5:
			Resources r = getResources();
			// The popup is rebuilt on every press. compat is kept so that the item clicks below
			// can dismiss it.
			compat = new PopupMenuCompat(this);
			compat.addView(ACTION_DELETE, r.getString(R.string.Delete), r.getDrawable(R.drawable.ic_action_delete_dark), this);
			compat.addView(ACTION_SHARE, r.getString(R.string.Share), r.getDrawable(R.drawable.ic_action_share_dark), this);
			compat.addView(ACTION_UNHIDE, r.getString(R.string.Unhide), r.getDrawable(R.drawable.ic_action_undo_dark), this);
			compat.addView(ACTION_SET, r.getString(R.string.Set), r.getDrawable(R.drawable.ic_action_set_dark), this);
			compat.addView(ACTION_INFO, r.getString(R.string.Details), r.getDrawable(R.drawable.ic_action_info_dark), this);
			compat.addView(ACTION_ROTATE, r.getString(R.string.Rotate), r.getDrawable(R.drawable.ic_action_rotate_dark), this);
			compat.showAtView(findViewById(R.id.imageButton5), true,new PopupWindow.OnDismissListener() {						
				@Override
				public void onDismiss() {
				findViewById(R.id.imageButton5).setSelected(false);				
				}
			});
			// The button stays marked as selected while the popup is open; the dismiss listener
			// clears the mark.
			findViewById(R.id.imageButton5).setSelected(true);
			break;
		case ACTION_DELETE:
			compat.dismiss();
			Delete(pager.getCurrentItem());
			break;
		case ACTION_SHARE:
			compat.dismiss();
			Share(pager.getCurrentItem());
			break;
		case ACTION_SET:
			compat.dismiss();
			SetAs(pager.getCurrentItem());
			break;
		case ACTION_UNHIDE:
			compat.dismiss();
			// Passing null makes unhideMenu choose the default destination itself.
			unhideMenu(null);
			break;
		case ACTION_INFO:
			compat.dismiss();
			Calculator.showFileDetails(getFilePath(pager.getCurrentItem()), this);
			break;
		case ACTION_ROTATE:
			compat.dismiss();
			rotatePicsPopup();
			break;
		case R.id.photo_view:
			// A GIF page opens GifActivity instead of toggling the toolbar. Its result codes 1 and
			// 2 move to the next or previous page.
			if(isGif(pager.getCurrentItem()))
			{
				Intent x = new Intent(this, GifActivity.class);
				x.putExtra("path", getFilePath(pager.getCurrentItem()));
				startActivityForResult(x, GIF);
			}else
			{
				// Shows or hides the toolbar. On API 11 and above, hiding it also dims the system
				// bars with low-profile mode.
				int visibility = ll1.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE;
				ll1.setVisibility(visibility);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				{
				if(visibility==View.VISIBLE)
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				else
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			}
			break;
			}
	}
	private void goNext()
	{
		// Navigation wraps around: from the last index, e.g. 4 of 5 pages, it jumps to index 0
		// without animation.
		if(adapter.getCount()>pager.getCurrentItem()+1)
			pager.setCurrentItem(pager.getCurrentItem()+1,true);
			else
				pager.setCurrentItem(0, false);
	}
	private void goPrev()
	{
		// From the first page it wraps to the last one.
		if(pager.getCurrentItem()>0)
			pager.setCurrentItem(pager.getCurrentItem()-1, true);
			else
				pager.setCurrentItem(adapter.getCount()-1, false);
	}
	/**
	 * Pages are looked up by their file-name tag everywhere else, never by child order.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return files.size();
		}
		@Override
		public Object instantiateItem(View collection, final int position) {
			View v = getLayoutInflater().inflate(R.layout.photoview,null);
			PhotoView photo = (PhotoView)v.findViewById(R.id.photo_view);
			photo.setOnClickListener(Gallery.this);
			photo.enableImageTransforms(true);
			// The load starts before the tag is set and the page is added. A load that finishes
			// first finds no view, and onPageSelected or onTouchIntercept then rebind the photo.
			bindPhoto(position);
			if(isGif(position))
			{
				photo.setVideoIcon(BitmapFactory.decodeResource(getResources(), R.drawable.gif_play_icon));
			}else
			{
				photo.setVideoIcon(null);
			}
			v.setTag(files.get(position));
			((MyViewPager) collection).addView(v, 0);
			return v;
		}
        
	    @Override
	    public void destroyItem(ViewGroup collection, int position, Object view) 
	    {
	    	PhotoView ph = (PhotoView)((View)view).findViewById(R.id.photo_view);
	    	// Clears the view, then evicts and recycles the page's full bitmap. The thumbnail
	    	// entry stays cached.
	    	ph.clear();
	    	removeFromCache((String)((View)view).getTag());
	        ((MyViewPager) collection).removeView((View) view);
	    }
	    @Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	    @Override
	    public int getItemPosition(Object obj) 
	    {
	        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, which is needed
	        // after a delete or unhide shifts the positions.
	        return POSITION_NONE;
	    }
	}
	/**
	 * Two workers share image loading, rotating, sharing, setting as wallpaper and deleting, so
	 * these tasks can run at the same time.
	 */
	ExecutorService exec = Executors.newFixedThreadPool(2);
	/**
	 * Marks the positions whose load is queued or running. It is keyed by position, not by file
	 * name.
	 */
	SparseBooleanArray threadRun = new SparseBooleanArray();
	private void removeFromCache(String file)
	{
		Bitmap b = MemCache.remove(file);
		if(b!=null)
		b.recycle();

	}
	private Bitmap getFromCache(int position)
	{
		return MemCache.get(files.get(position));
	}
	private Bitmap getThumbnail(int position)
	{
		// A thumbnail is cached under its full path, so its key never clashes with a full image's
		// key, which is the bare name.
		String thumbPath = parent+"/.thumbs/"+files.get(position);
		Bitmap b = MemCache.get(thumbPath);
		if(b==null)
		{
			b = imageUtils.createLocalBitmap(thumbPath, 0);
			if(b!=null)
			{
				b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				MemCache.put(thumbPath, b);
			}
				
		}
		return b;
	}
	private Bitmap getFromDecode(int position)
	{
		// The stored rotation is passed to createLocalBitmap, so cached full bitmaps already
		// include it.
		int i=rotates.containsKey(files.get(position))?rotates.get(files.get(position)):0;
		Bitmap bitmap = imageUtils.createLocalBitmap(parent+"/"+files.get(position),i);
		if(bitmap!=null)
		{
			bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			MemCache.put(files.get(position), bitmap);
		}

		return bitmap;
	}
	private void bindPhoto(final int position)
	{
		// Skips the call while a load for this position is pending. The flag is cleared when the
		// task ends, so a later call can retry.
		if(!threadRun.get(position))
		{
			threadRun.put(position, true);
	    	Runnable loader = new Runnable() {
				@Override
				public void run() {
					// A cache hit is shown at once. On a miss, the thumbnail is shown first as a
					// quick preview and then replaced by the full decode.
					Bitmap b = getFromCache(position);
					if(b==null)
				    {
						b = getThumbnail(position);
			    		findAndSet(position, b);
			    		b = getFromDecode(position);
			    		findAndSet(position, b);
						
				    }else
			    	{
			    		findAndSet(position, b);
			    	}
					threadRun.put(position, false);
				}
			};
			exec.execute(loader);
		}
	}
	private void findAndSet(int position, Bitmap b)
	{
		try
		{
			// Runs on a worker thread and posts the bind to the UI thread. A page that is not
			// currently instantiated is skipped.
			View v = pager.findViewWithTag(files.get(position));
			PhotoView p;
			if(v!=null)
			{
				p = (PhotoView) v.findViewById(R.id.photo_view);
				runOnUiThread(bindRunnable(p, b));
			}
		}catch (Exception e) {
			//just in case
		}
	}
	private Runnable bindRunnable(final PhotoView p , final Bitmap b)
	{
		return new Runnable() {
			@Override
			public void run() {
				p.bindPhoto(b);
			}
		};
	}
	@Override
	public PhotoViewPager.InterceptType onTouchIntercept(float origX, float origY) {
		PhotoViewPager.InterceptType type;
		View v = pager.findViewWithTag(files.get(pager.getCurrentItem()));
		if(v==null)
			type = PhotoViewPager.InterceptType.NONE;
		else
		{
		PhotoView ph = (PhotoView)v.findViewById(R.id.photo_view);
		boolean in1 = ph.interceptMoveLeft(origX, origY);
		boolean in2 = ph.interceptMoveRight(origX, origY);
		if(!ph.isPhotoBound())
			bindPhoto(pager.getCurrentItem());
		if(in1)
		{
			if(in2)
				type = PhotoViewPager.InterceptType.BOTH;
			else type = PhotoViewPager.InterceptType.LEFT;
		}
		else
		{
			if(in2)
				type = PhotoViewPager.InterceptType.RIGHT;
			else type = PhotoViewPager.InterceptType.NONE;
		}
		}
		return type;
	}
	private int rotationAngle(int index)
	{
		// Returns 0 when rotates is missing or has no entry. Share uses this value as its
		// orientation extra.
		String id = files.get(index);
		int i = 0;
		if (rotates != null && rotates.containsKey(id)) 
			i = rotates.get(id);
		return i;
	}
	private void rotatePicsPopup()
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			CharSequence[] f = r.getStringArray(R.array.gallery_rotate_popup);
			builder.setItems(f, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 maps to 90 degrees, 1 to 270 and 2 to 180. Any other index leaves 0,
					// and nothing rotates.
					int rotate = 0;
					switch (which) {
					case 0:
						rotate = 90;
						break;
					case 1:
						rotate = 270;
						
						break;
					case 2:
						rotate = 180;
						break;
					default:
						break;
					}
					if(rotate>0)
					rotateBitmap(pager.getCurrentItem(), rotate);

					dialog.dismiss();
				}
			});
			builder.create().show();

	}
	private void rotateBitmap(final int position, final int rotate)
	{
		final DisplayMetrics display =getResources().getDisplayMetrics();
		// The shorter screen side sizes a new thumbnail at one quarter: a 720x1280 display gives
		// 180.
		final int size = Math.min(display.widthPixels, display.heightPixels);

		final Matrix matrix = new Matrix();
		// One matrix rotates both the full bitmap and the thumbnail.
		matrix.postRotate(rotate);
		exec.execute(new Runnable() {	
			@Override
			public void run() {
				// The chosen angle is added to the stored one, as the shown bitmap turns by it; a
				// total of 0 removes the entry.
				final int total = (rotationAngle(position) + rotate) % 360;
				// The new matrix is applied to the cached bitmap, which already carries any
				// earlier rotation; a decode here applies the stored angle before it changes.
				Bitmap b = getFromCache(position);
				if(b==null)
					b = getFromDecode(position);
				if(total!=0)
					rotates.put(files.get(position), total);
					else rotates.remove(files.get(position));
				if(b!=null)
				{
					Bitmap x = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					MemCache.put(files.get(position), x);
					findAndSet(position, x);
					try
					{
						File f = new File(parent, ".thumbs/"+files.get(position));
						// An existing thumbnail is rotated and written back to the same path.
						// Otherwise a square thumbnail is made from the rotated image.
						if(f.exists())
						{
						Bitmap thumb = BitmapFactory.decodeFile(f.getAbsolutePath());
						if(thumb!=null)
						{
							Bitmap rotateThumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
							FileOutputStream out = new FileOutputStream(new File(getThumbsPath(position)));
							rotateThumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
							out.close();
							rotateThumb.recycle();
							thumb.recycle();
						}
						}else
						{
							Bitmap thumb = MyThumbUtil.getSquareThumbnail(b, size/4, rotate);
							FileOutputStream out = new FileOutputStream(new File(getThumbsPath(position)));
							thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
							out.close();
							thumb.recycle();
						}
						// Writes the whole rotates map back to the folder's rotation file.
						RotationUtils.writeToRotationFile(parent, rotates, false);	
					}catch (Exception e) {
						e.printStackTrace();
						return;
					}
		    		try{
		    		// Database errors are ignored. This screen reads rotations only from the
		    		// rotation file.
		    		MediaDatabase.getDatabase(Gallery.this).rotateItem(parentFile.getName(), files.get(position), total, MediaDatabase.MediaTypes._pictures);
		    		}catch(Exception e){}
				}
			}
		});
	}
	private String getThumbsPath(int position)
	{
		// For folder dir and file a, this gives dir/.thumbs/a.
		return this.parent+File.separator+".thumbs"+File.separator+files.get(position);
	}
	private String getFilePath(int position)
	{
		return this.parent+File.separator+files.get(position);
	}
	private void SetAs(final int position)
	{
		showToast(R.string.setting_as_wallpaper_please_wait);
		exec.execute(new Runnable() {
			public void run() {
				// Other apps receive a file URI, so a copy with the name from
				// HIPEncoder.decodeName is written to a .temp folder on external storage.
				final File temp = new File(Environment.getExternalStorageDirectory(),".temp");
				temp.mkdirs();
				final File external = new File(temp,HIPEncoder.decodeName(files.get(position)));
				boolean val = FileUtils.IO.copyFile(new File(getFilePath(position)), external,true);
				if(val)
				{
				Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
				Uri uri = Uri.fromFile(external);
				i.setDataAndType(uri, "image/jpeg");
				i.putExtra("setWallpaper", true);
				Intent WallPaperIntent = new Intent(Gallery.this, SetWallpaper.class);
				WallPaperIntent.setDataAndType(uri, "image/jpeg");
				// The chooser lists ACTION_ATTACH_DATA handlers, with this app's SetWallpaper
				// activity added as an initial entry.
				final Intent chooserIntent = Intent.createChooser(i, "Set as ?");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{WallPaperIntent});
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						startActivity(chooserIntent);
					}
				});
				}else
				{
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							showError(R.string.error_set_wallpaper);
						}
					});
				}
			}
		});
	}

	private void Delete(final int position)
	{
			// Nothing happens until the user confirms. Disk and database work runs on the pool;
			// the list changes only on the UI thread.
			MyDialogs.deleteConfirmDialog(this,getString(R.string.delete_photo),
					new MyDialogs.OnDeleteConfirmedListener() {
				@Override
				public void onConfirmed() {
					exec.execute(new Runnable() {
						public void run() {
							final File toDelete = new File(getFilePath(position));
							boolean val = FileUtils.IO.deleteFile(toDelete); 
							if(val)
							{
								// The thumbnail and the database row are removed only when the
								// main file was deleted.
								FileUtils.IO.deleteFile(new File(getThumbsPath(position)));
				    		try{
				    		MediaDatabase.getDatabase(Gallery.this).deleteItems(toDelete, MediaDatabase.MediaTypes._pictures);
				    		}catch(Exception e){}
						runOnUiThread(new Runnable() {
							public void run() {
								// Removes the position captured when the menu was used, rebuilds
								// the pages and finishes the activity once the list is empty.
								files.remove(position);
								adapter.notifyDataSetChanged();
								setPhotoCounter();
								if(files.size()==0)
								Gallery.this.finish();
							}
						});
						}
						}
					});
				}
			});
	}
	private void Share(final int position)
	{
		showToast(R.string.sharing_file_please_wait);
		exec.execute(new Runnable() {
			public void run() {
				File temp = new File(Environment.getExternalStorageDirectory(),".temp");
				temp.mkdirs();
				final File external = new File(temp,HIPEncoder.decodeName(files.get(position)));
				boolean val = FileUtils.IO.copyFile(new File(getFilePath(position)), external, true);
				if(val)
				{
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/jpg");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(external));
				// Two custom send actions are offered as extra chooser entries. The second one
				// carries the rotation as "orientation", because the copied file holds no stored
				// rotation.
				Intent htcSMS = new Intent("android.intent.action.SEND_MSG");
				htcSMS.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(external));
				htcSMS.setType("image/jpg");

				Intent SMSIntent = new Intent("android.intent.action.SEND_CUSTOM");
				SMSIntent.putExtra("orientation", rotationAngle(position));
				SMSIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(external));
				SMSIntent.setType("image/*");
				final Intent chooserIntent = Intent.createChooser(i, "Send via");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{htcSMS,SMSIntent});
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						startActivity(chooserIntent);
					}
				});
				}else
				{
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							showError(R.string.error_share_image);
						}
					});
				}
			}
		});
	}
	private File parentFile;
	
	/**
	 * A null folderPath means the default destination: the path MediaDatabase recorded for this
	 * file, or else the hidden folder's own name. A relative result is placed under the external
	 * storage root, e.g. "Pictures" becomes root/Pictures.
	 */
	public void unhideMenu(String folderPath)
	{
		String unhidePath = folderPath;
		if(unhidePath==null)
		{
		unhidePath = MediaDatabase.getDatabase(this).getUnhidePath(parentFile.getName(), files.get(pager.getCurrentItem()), MediaDatabase.MediaTypes._pictures);
    	if(unhidePath==null)
    	{
    		String dir = new File(parent).getName();
    		unhidePath = dir;
    	}
		}
		if(!unhidePath.startsWith("/"))
    		unhidePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+unhidePath;
    	
    	// Confirming moves the file. Cancelling opens FolderSelector, whose result comes back to
    	// unhideMenu with the chosen folder.
    	MyDialogs.unhideDialog(this, unhidePath, new MyDialogs.OnSelectionListener() {
			@Override
			public void onSelected(String folderName) {
			final String unhidePath = folderName;
			final int position = pager.getCurrentItem();
			final String fileName = files.get(position);
			final File oldFile = new File(parent, fileName);
			File unhideDir = new File(unhidePath);
			if(!unhideDir.exists())
				unhideDir.mkdirs();
			File newFile = new File(unhideDir, HIPEncoder.decodeName(fileName));
			// On a successful move, the file is registered in MediaStore so it shows elsewhere,
			// and its hidden thumbnail and database row are dropped.
			boolean val = FileUtils.IO.renameFile(oldFile,newFile, false);
			if(val)
			{
				MediaScannerConnection.scanFile(Gallery.this, new String[] { newFile.getPath() }, null, null);
                try{
			MediaDatabase.getDatabase(Gallery.this).deleteItems(oldFile, MediaDatabase.MediaTypes._pictures);
                }catch(Exception ex)
                {}
			new File(parent, ".thumbs/"+fileName).delete();
			files.remove(position);
			adapter.notifyDataSetChanged();
			setPhotoCounter();
			if(files.size()==0)
			Gallery.this.finish();
			else bindPhoto(pager.getCurrentItem());
			}else showToast(R.string.error_unhide_files);
			}
			@Override
			public void onDismissed() {
				
			}
			@Override
			public void onCancelled() {
				startActivityForResult(new Intent(Gallery.this, FolderSelector.class), PICK_FOLDER);				
			}
		});
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case PICK_FOLDER:
			if(resultCode==Activity.RESULT_OK)
			{
				// FolderSelector returns a path as the action. The external-root prefix is
				// stripped here, and unhideMenu adds it back.
				String unhidePath = data.getAction().replace(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/"), "");
    			unhideMenu(unhidePath);
			}
			break;
		case GIF:
			switch(resultCode)
			{
			case 1:
				goNext();
				break;
			case 2:
				goPrev();
				break;
			}
			break;
		case SLIDESHOW:
			if(resultCode==Activity.RESULT_OK)
			{
				// Slideshow reports its last index as the action string.
				pager.setCurrentItem(Integer.parseInt(data.getAction()),false);
			}
			break;
		}
	}
	private boolean isGif(int index)
	{
		// The extension is read from the decoded name and compared case-sensitively with "gif".
		String filename = HIPEncoder.decodeName(files.get(index));
		String ext = FileUtils.IO.getExt(filename);
		if(ext!=null && ext.equals("gif"))
			return true;
		else return false;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning the list keeps deletions across a configuration change; onCreate picks it up.
		return files;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the full-size bitmaps of every listed file. Thumbnail entries, keyed by path, stay
		// in MemCache.
		for(String file:files)
		{
			Bitmap b = MemCache.remove(file);
			if(b!=null && !b.isRecycled())
			b.recycle();
		}
	}
}
