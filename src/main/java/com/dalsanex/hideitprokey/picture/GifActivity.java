/*
 * Plays a GIF file named by the launching intent in a GifView, with buttons for play/pause, stop
 * and stepping one frame either way, and a swipe that closes the screen. onCreate works out the
 * file path, and setupView then wires up the views, the buttons and a decode listener before
 * playback starts. The listener's started and completed callbacks post showLoading and hideLoading
 * to a Handler, and these switch the progress overlay and the button states. The isLoading flag,
 * set by showProgress and hideProgress, decides whether touch gestures are handled and whether
 * cleanUp runs in onDestroy.
 */
package com.dalsanex.hideitprokey.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitprokey.R;

import java.io.File;

import jp.tomorrowkey.android.gifplayer.GifView;

public class GifActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener{
	private GifView gifView;
	private GestureDetector gesture;
    private LinearLayout ll;
    private ProgressBar pBar;
    private FrameLayout frame;
    private String file;
    private ImageButton btnPlay;
    private ImageButton btnStop;
    private ImageButton btnPrevFrame;
    private ImageButton btnNextFrame;
    private Handler handler;
    
    /**
     * Posted when decoding completes. It hides the overlay, then either enables the controls or,
     * when gifView.imageType is 1, keeps them disabled and shows textView1 instead.
     */
    private Runnable hideLoading=new Runnable(){

		@Override
		public void run() {
		    hideProgress();
		    if(gifView.imageType == 1)
		    {
		    	disableButtons();
		    	((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
		    }else{
			    enableButtons();
		    }
		 }
    };
    /**
     * Posted when decoding starts. It disables every control, so no button can act on the view
     * while it decodes.
     */
    private Runnable showLoading=new Runnable(){
    	@Override
    	public void run() {
		    showProgress();
		    disableButtons();
    	}
    };
    /**
     * Starts true and is cleared by hideProgress, so touches are ignored until the first
     * hideProgress call.
     */
    boolean isLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gifview);
		Intent i = getIntent();
		Uri uri = i.getData();
	    // A data URI's path is used, but a "path" extra, when given, overrides it.
	    if (uri != null){
	    	file = new File(uri.getPath()).getAbsolutePath();
	    }
		Bundle b=i.getExtras();
		if (b!=null){
			file = b.getString("path", file);
		}
		// With neither a URI nor a path extra, the activity closes right away and setupView never
		// runs, so the views and the handler stay null.
		if(file == null)
		{
			showToast("No gif file specified.");
			finish();
		}else{
			// Created on the main thread, so the runnables that the decode listener posts run on
			// the UI thread, where they can touch views.
			handler = new Handler();
			gesture = new GestureDetector(this);
			setupView();
		}
        
    }
    private void showToast(String msg)
    {
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    private void showProgress(){
    	isLoading = true;
    	ll.setVisibility(View.INVISIBLE);
    	pBar.setVisibility(View.VISIBLE);
    	frame.setVisibility(View.VISIBLE);
    }
    
    private void hideProgress(){
    	isLoading = false;
    	ll.setVisibility(View.VISIBLE);
    	pBar.setVisibility(View.GONE);
    	frame.setVisibility(View.GONE);
    }
    /**
     * Enabling sets the pause icon because the controls come back while playback is running.
     */
    private void enableButtons(){
    	btnPlay.setEnabled(true);
    	btnStop.setEnabled(true);
    	btnPrevFrame.setEnabled(true);
    	btnNextFrame.setEnabled(true);
    	btnPlay.setImageResource(R.drawable.ic_action_pause_dark);
    	
    }
    private void disableButtons(){
    	btnPlay.setEnabled(false);
    	btnStop.setEnabled(false);
    	btnPrevFrame.setEnabled(false);
    	btnNextFrame.setEnabled(false);
    	btnPlay.setImageResource(R.drawable.ic_action_play_dark);
    }
    private void setupView(){
    	ll = (LinearLayout) findViewById(R.id.LinearLayout1);
    	ll.setVisibility(View.INVISIBLE);
    	pBar = (ProgressBar)findViewById(R.id.progressBar1);
    	frame = (FrameLayout) findViewById(R.id.frameLayout1);
    	gifView = (GifView)findViewById(R.id.gifView);
		// Every touch is consumed, but it reaches the gesture detector only when not loading, so
		// taps and flings do nothing during decoding.
		gifView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isLoading)
					gesture.onTouchEvent(event);
				return true;
			}
		});
    	btnPlay = (ImageButton)findViewById(R.id.imageButton2);
    	btnStop = (ImageButton)findViewById(R.id.imageButton3);
    	btnPrevFrame = (ImageButton)findViewById(R.id.imageButton1);
    	btnNextFrame = (ImageButton)findViewById(R.id.imageButton4);
    	// Registered before setGif, so the started and completed callbacks for this file reach the
    	// handler.
    	gifView.setDecodeListener(new GifView.decodeListener() {

			@Override
			public void completed() {
				handler.post(hideLoading);
			}

			@Override
			public void started() {
				handler.post(showLoading);
			}
		});
		gifView.setGif(file);
		
		btnPlay.setOnClickListener(this);
	    btnStop.setOnClickListener(this);
	    btnPrevFrame.setOnClickListener(this);
	    btnNextFrame.setOnClickListener(this);
	    // Shows the control bar before play; later decode callbacks can still disable the controls
	    // or bring the overlay back.
	    hideProgress();
	    gifView.play();
	    
    }
    private void toggleNav() {
    	// Only INVISIBLE counts as hidden, so a bar in any other state is hidden by the toggle.
    	if(ll.getVisibility() == View.INVISIBLE)
    	{
    		ll.setVisibility(View.VISIBLE);
    	}else{
    		ll.setVisibility(View.INVISIBLE);
    	}
	}
    
    
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Only the sign of velocityX matters: negative gives result 1, zero or positive gives
		// result 2, and both finish the activity.
		if(velocityX < 0)
		{
			/*
			 * Left swipe
			 */
			setResult(1);
			finish();
		}else{
			/*
			 * Right swipe
			 */
			setResult(2);
			finish();
		}
		return false;
	}
	
	public void onLongPress(MotionEvent e) {
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}
	public void onShowPress(MotionEvent e) {
		
	}
	public boolean onSingleTapUp(MotionEvent e) {
		toggleNav();
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
	    case R.id.imageButton1:
	    	// Frame stepping first pauses a running animation and shows the play icon, so the
	    	// button offers to resume.
	    	if(!gifView.isPaused())
	    	{
	    		gifView.pause();
			    btnPlay.setImageResource(R.drawable.ic_action_play_dark);
	    	}
	    	gifView.prevFrame();
	    	break;
	    case R.id.imageButton2:
	    	if(gifView.isPaused()){
	    		gifView.play();
			    btnPlay.setImageResource(R.drawable.ic_action_pause_dark);
	    	}else{
	    		gifView.pause();
			    btnPlay.setImageResource(R.drawable.ic_action_play_dark);
	    		
	    	}
	    	break;
	    case R.id.imageButton3:
	    	// Stop resets the icon to play, so the play/pause button's next press goes by isPaused
	    	// after stop.
	    	btnPlay.setImageResource(R.drawable.ic_action_play_dark);
	    	gifView.stop();
	    	break;
	    case R.id.imageButton4:
	    	if(!gifView.isPaused()){
	    		gifView.pause();
			    btnPlay.setImageResource(R.drawable.ic_action_play_dark);
	    	}
	    	gifView.nextFrame();
	    	break;
	   }
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// cleanUp is skipped while a decode is in progress, that is, while isLoading is true.
		if(!isLoading)
		{
			gifView.cleanUp();
		}
	}
}
