/*
 * Shows the pictures in one folder as a timed full-screen slideshow that keeps the screen on. It
 * alternates two PhotoViews: one is visible while the other is loaded with the next picture in the
 * background. A Timer fires every slideshowDuration ms and posts makeTransition to the UI-thread
 * Handler. makeTransition advances the position and either animates the swap, with
 * transitionComplete running when the out animation ends, or swaps at once. transitionComplete
 * flips ACTIVE_VIEW_INDEX and starts a PicLoader for the next picture. Tapping a picture, the back
 * key or onPause opens a pause panel and cancels the timer; resuming schedules a fresh one. Order,
 * animation and duration come from prefs, read by getSlideshowPrefs.
 */
package com.dalsanex.hideitprokey.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.misc.Settings;
import com.dalsanex.photoview.ImageUtils;
import com.dalsanex.photoview.PhotoView;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.MemCache;
import com.dalsanex.util.RotationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Slideshow extends LogoutActivity implements View.OnClickListener {
	/**
	 * Two views are swapped on each transition; ACTIVE_VIEW_INDEX picks the shown one, and the
	 * other is the hidden one.
	 */
	private PhotoView [] mZoomView = new PhotoView[2];
	private Integer viewIds[] = {R.id.view1,R.id.view2};
	RelativeLayout rl;
	private String[] images;
	/**
	 * Position in the slideshow. In random mode it indexes shuffeledIndices, not images directly.
	 */
	private int currentImgIndex = 0;
	private int totalImages = 0;
	private String picsPath;
	private int slideshowDuration = 3000;
	public static final int SLIDESHOW_ORDER_RANDOM = 1;
	public static final int SLIDESHOW_ORDER_SEQUENTIAL =2;
	private int SLIDESHOW_ORDER = 0;
	/**
	 * A permutation of 0..totalImages-1, used only in random mode.
	 */
	private ArrayList<Integer> shuffeledIndices=new ArrayList<Integer>();
	ImageUtils imageUtils;
	Runnable makeTransition = new Runnable() {
		
		@Override
		public void run() {
			Slideshow.this.makeTransition();
		}
	};
	private Handler handler;
	Timer timer;
	@Override
	public void onCreate(Bundle icicle) {
		getActionBarHelper().showActionBarOnPhone(false);
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		setContentView(R.layout.slideshow);
		// Must come before any animation starts below, because getSlideshowPrefs calls
		// setupAnimation, which creates inAnimation and outAnimation.
		getSlideshowPrefs();
		setIntentData();
		rotates = RotationUtils.readRotationFile(picsPath);
		imageUtils = ImageUtils.getInstance(this);
		loadingBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.icon);
		// An index kept across a configuration change overrides the one from the intent.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			this.currentImgIndex = (Integer) data;
		}
		int _sort_order = prefs.getPicturesSortOrder();
		// A sort order of -1 or less means the folder's own listing order; otherwise the
		// non-hidden files are sorted before their names are taken.
		if (_sort_order > -1) {
			File[] files = new File(picsPath)
					.listFiles(FileUtils.Filters.nonHiddenFileFilter());
			files = FileUtils.Sort.sort(files, _sort_order);
			this.images = FileUtils.Calculate.getNameListFromFiles(files);
		} else
			this.images = new File(picsPath)
					.list(FileUtils.Filters.nonHiddenFileNameFilter());
		// A missing or empty folder ends the activity before any view or timer is set up.
		if (this.images == null || this.images.length == 0)
			finish();
		else {
			totalImages = images.length;
			if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) {
				setRandom();
			}
			// Setup the photo viewer
			for(int i=0;i<2;i++)
			mZoomView[i] = (PhotoView) findViewById(viewIds[i]);

			Bitmap mBitmap = getBitmap(this.currentImgIndex);
			if (mBitmap == null)
				mBitmap = this.loadingBitmap;
			handler = new Handler();
			setupPauseScreen();
			// Bind the first image to both views
			getActiveView().bindPhoto(mBitmap);
			getHiddenView().bindPhoto(mBitmap);
			// Starting outAnimation here makes transitionComplete run when it ends, so right after
			// launch the views swap and the next picture loads into the hidden one.
			getActiveView().startAnimation(this.outAnimation);
			getHiddenView().startAnimation(this.inAnimation);
			scheduleTimer();
		}
	}

	/**
	 * A Timer cannot run again once cancelled, so each resume builds a new one. The first tick
	 * comes after one full duration, then one tick every slideshowDuration ms; e.g. with 3000 the
	 * ticks come at 3 s, 6 s, 9 s.
	 */
	private void scheduleTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// The timer thread cannot touch views, so the transition is posted to the UI
				// thread.
				handler.post(makeTransition);	
			}
		}, new Date(System.currentTimeMillis() + slideshowDuration),slideshowDuration);
	}

	private void setRandom() {
		SLIDESHOW_ORDER = SLIDESHOW_ORDER_RANDOM;
		// The list is filled only once; later calls, such as after Settings, just reshuffle it,
		// with a time-based seed.
		if (this.shuffeledIndices.size() == 0) {
			for (int i = 0; i < totalImages; i++)
				this.shuffeledIndices.add(i);
		}
		Collections.shuffle(this.shuffeledIndices, new Random(System.currentTimeMillis()));
	}
	private TextView text;
	private String getTitleString()
	{
		// Shown 1-based: index 2 of 10 pictures gives the picture string followed by "3/10".
		return getString(R.string.picture)+" "+(this.currentImgIndex+1)+"/"+totalImages;
	}
	private void setupPauseScreen(){
		text=(TextView) findViewById(R.id.textView1);
		text.setText(getTitleString());
		rl=(RelativeLayout) findViewById(R.id.relativeLayout1);
		rl.setVisibility(View.GONE);
		Button exit=(Button) findViewById(R.id.button2);
		Button settings=(Button) findViewById(R.id.button3);
		settings.setOnClickListener(this);
		exit.setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		mZoomView[0].setOnClickListener(this);
		mZoomView[1].setOnClickListener(this);
	}
	private void makeTransition() {
		// Wraps to 0 after the last position, e.g. with 3 pictures: 0, 1, 2, 0.
		if (this.currentImgIndex < totalImages - 1)
			this.currentImgIndex++;
		else
			this.currentImgIndex = 0;
		
		// Below 2000 ms the animation is skipped and the views are swapped at once.
		if(slideshowDuration < 2000){
			transitionComplete();
		}else{
			getActiveView().startAnimation(this.outAnimation);
			getHiddenView().startAnimation(this.inAnimation);	
		}
		
	}

	private void transitionComplete() {

		getActiveView().setVisibility(View.INVISIBLE);
		getHiddenView().setVisibility(View.VISIBLE);
		// After the flip, the view that was just shown becomes the hidden one, and PicLoader
		// refills it with the following picture.
		ACTIVE_VIEW_INDEX = 1-ACTIVE_VIEW_INDEX;
		new PicLoader().execute(nextInt());
	}

	private Bitmap loadingBitmap;

	private void setIntentData() {
		Bundle b = getIntent().getExtras();
		this.picsPath = b.getString("picsPath");
		this.currentImgIndex = b.getInt("currentImgIndex");
	}
	
	private PhotoView getActiveView(){
		return mZoomView[ACTIVE_VIEW_INDEX];
	}
	private PhotoView getHiddenView(){
		return mZoomView[1-ACTIVE_VIEW_INDEX];
	}
	/**
	 * Returns the image index after the current position. In sequential mode it returns
	 * position+1, or 0 at the end through the initial value; in random mode it returns the
	 * shuffled entry at position+1, or entry 0 at the end.
	 */
	private int nextInt() {
		int i = 0;

		if (this.currentImgIndex < totalImages - 1) {
			if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) {
				i = this.shuffeledIndices.get(this.currentImgIndex + 1);
			} else {
				i = this.currentImgIndex + 1;
			}
		} else {
			if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) {
				i = this.shuffeledIndices.get(0);
			}
		}
		return i;
	}

	/**
	 * Returns null for an index past the end. Bitmaps are cached in MemCache by file name, and a
	 * rotation from the rotation file is applied if one exists, else 0.
	 */
	public Bitmap getBitmap(int imageIndex){
		if (this.images.length <= imageIndex)
			return null;
		Bitmap bit = MemCache.get(this.images[imageIndex]);
		if (bit != null)
			return bit;
		int orientation;
		if (rotates.containsKey(this.images[imageIndex])) {
			orientation = rotates.get(this.images[imageIndex]);
		} else{
			orientation = 0;
		}
		bit = imageUtils
				.createLocalBitmap(this.picsPath + "/" + this.images[imageIndex],
						orientation);
		if(bit != null)
		{
			// The density is set before caching, so cached and new bitmaps have the same density.
			bit.setDensity(160);
			MemCache.put(this.images[imageIndex], bit);
		}
		return bit;
		
	}

	private int ANIM_TYPE = 0;
	public static final int ANIM_TYPE_SLIDE = 0;
	public static final int ANIM_TYPE_CROSSFADE = 1;
	public static final int ANIM_TYPE_ZOOM = 2;
	private int ACTIVE_VIEW_INDEX = 1;
	public boolean isPaused = false;
	private Animation inAnimation;
	private Animation outAnimation;
	HashMap<String, Integer> rotates = new HashMap<String, Integer>();

	/**
	 * Decodes on a worker thread and binds on the UI thread. If decoding gives null, nothing is
	 * published and the hidden view keeps its old bitmap.
	 */
	private class PicLoader extends AsyncTask<Integer, Bitmap, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			Bitmap bit = getBitmap(params[0]);
			if (bit != null)
				publishProgress(bit);
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... bitmaps) {
			getHiddenView().bindPhoto(bitmaps[0]);
		}

		@Override
		protected void onPostExecute(Void bit) {
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping either picture toggles between pause and resume.
		case R.id.view1:
			if(isPaused)
				resumeSlideshow();
			else
				pauseSlideshow();
			break;
		case R.id.view2:
			if(isPaused)
				resumeSlideshow();
			else
				pauseSlideshow();
			break;
		case R.id.button2:
			setMyResult();
			finish();
			break;
		case R.id.button1:
			resumeSlideshow();
			break;
		case R.id.button3:
			Intent x = new Intent(getApplicationContext(),Settings.class);
			x.putExtra("showSlideshow", true);
			startActivityForResult(x, 0);
			break;
		}
		
	}
	/*
	 * Reload the slideshow settings after returning from Settings
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		getSlideshowPrefs();
		if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) {
			setRandom();
		}
	}
	private void setupAnimation(){
		switch (ANIM_TYPE) {
		case ANIM_TYPE_SLIDE:
			inAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
			outAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
			break;
		case ANIM_TYPE_CROSSFADE:
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			break;
		case ANIM_TYPE_ZOOM:
			inAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
			outAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
			break;
		}
		// Only the out animation's end drives the swap; the in animation runs alongside with no
		// listener.
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				transitionComplete();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
	}
	private void pauseSlideshow() {
		this.isPaused=true;
		// Cancelling stops the timer for good; resumeSlideshow must create a new one.
		timer.cancel();
		rl.setVisibility(View.VISIBLE);
		text.setText(getTitleString());
		showToast(R.string.tap_to_resume_the_slideshow);
	}
	private void resumeSlideshow(){
		this.isPaused=false;
		scheduleTimer();
		rl.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				// The first back press pauses; a second, while paused, returns the current picture
				// and closes.
				if(isPaused){
					setMyResult();
					finish();
				}
				else
					pauseSlideshow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void getSlideshowPrefs() {
		if (prefs.slideshowOrder().equals("random")) {
			SLIDESHOW_ORDER = SLIDESHOW_ORDER_RANDOM;
		} else {
			SLIDESHOW_ORDER = SLIDESHOW_ORDER_SEQUENTIAL;
		}
		String animType = prefs.slideshowAnim();
		if (animType.equals("fade")) {
			ANIM_TYPE = ANIM_TYPE_CROSSFADE;
		} else if (animType.equals("zoom")) {
			ANIM_TYPE = ANIM_TYPE_ZOOM;
		} else {
			ANIM_TYPE = ANIM_TYPE_SLIDE;
		}
		slideshowDuration = prefs.slideshowDuration();
		setupAnimation();
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		return currentImgIndex;
	}

	@Override
	public void onPause() {
		// Leaving the screen pauses the slideshow; onResume does not restart it, so the user
		// resumes from the pause panel.
		this.pauseSlideshow();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void setMyResult()
	{
		String curr;
		// In random mode the position is mapped back to the real image index. The Intent(String)
		// constructor puts that index string in the intent's action.
		if (SLIDESHOW_ORDER == SLIDESHOW_ORDER_RANDOM) {
			curr = "" + this.shuffeledIndices.get(currentImgIndex);
		}else{
			curr = "" + currentImgIndex;
		}
		setResult(RESULT_OK, new Intent(curr));		
	}
}
