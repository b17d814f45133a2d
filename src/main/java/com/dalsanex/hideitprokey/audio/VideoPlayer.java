/*
 * Plays a video file given as the launching Intent's data URI, full screen with the screen kept
 * on, and steps through a list of videos with wraparound. onCreate reads the path, then setIndex
 * takes the list from SingleTon.videoFiles or, when that is null, builds it by scanning the file's
 * folder, and finds the opened file's index. The controller's next/prev buttons and the error
 * dialog both go through viewNext and viewPrev, which move CURRENT and load that entry's filePath.
 */
package com.dalsanex.hideitprokey.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.hideitprokey.objects.VideoFile;
import com.dalsanex.imageutils.MediaFile;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayer extends Activity {
	
	private String videoPath;
	
	/**
	 * Index into videoFiles of the playing video; stays 0 when the opened path is not found in the
	 * list.
	 */
	private int CURRENT = 0;
	
	/**
	 * Copied from the list size once in setIndex; navigation uses this count, not the list's live
	 * size.
	 */
	private int TOTAL_VIDEOS=0;
	VideoView videoHolder;
	
	/**
	 * Static, so it is shared across instances; set from SingleTon or replaced by scanFolder.
	 */
	public static ArrayList<VideoFile> videoFiles;
	
	MediaController mediaController;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		
		
		Intent i = getIntent();
		Uri uri = i.getData();
		videoPath = uri.getPath();
		
		// Must run before the controller listeners can fire, since viewNext and viewPrev rely on
		// CURRENT and TOTAL_VIDEOS.
		setIndex();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
			
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			videoHolder = (VideoView) findViewById(R.id.VideoView01);
			videoHolder.setVideoPath(videoPath);
			
			MediaController m = new MediaController(this);
			
			videoHolder.setMediaController(m);
			// The first listener is the controller's next button and the second its previous
			// button, so swapping them reverses navigation.
			m.setPrevNextListeners(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewNext();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewPrev();
				}
			});
			videoHolder.requestFocus();
			videoHolder.start();
			
			// Returning true marks the error as handled, so only this activity's own dialog is
			// shown.
			videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					showError();
					return true;
				}
			});
		} catch(Exception e)
		{
			// Any failure while setting up playback closes the activity.
			finish();
		}		
	}
	
	
	
	/**
	 * Shows error Dialog
	 */
	private void showError()
	{
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("Cannot play Video");
		// Names the entry at CURRENT, which stays 0 if the opened path was not found in the list,
		// or the opened file when the list is empty.
		d.setMessage("Sorry, this video (" + (videoFiles.isEmpty() ? new File(videoPath).getName()
				: videoFiles.get(CURRENT).fileName) + ") cannot be played");
		
		d.setPositiveButton("Play Prev", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				viewPrev();
				dialog.dismiss();
			}
		});
		
		
		d.setNegativeButton("Play Next", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				viewNext();
				dialog.dismiss();
			}
		});
		
		d.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		d.create().show();
	}
	
	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Plays the next video
	 */
	private void viewNext()
	{
		// With zero or one video only a toast is shown; with 3 videos and CURRENT 2, the next step
		// wraps to 0.
		if(TOTAL_VIDEOS > 1)
	    {
	    	if(CURRENT < (TOTAL_VIDEOS -1))
	    	{
	    		++CURRENT;
	    	}else
	    	{
	    		CURRENT = 0;
	    	}
	    	
	    	// The current playback is stopped before the next path is loaded and started.
	    	videoHolder.stopPlayback();
	    	videoHolder.setVideoPath(videoFiles.get(CURRENT).filePath);
	    	videoHolder.start();
	    }else
	    {
	    	showToast("There is only one video in folder");
	    }
	}
	
	/**
	 * Plays the previous video in folder
	 */
	private void viewPrev()
	{
		if(TOTAL_VIDEOS > 1)
	    {
	    	if(CURRENT > 0)
	    	{
	    		--CURRENT;
	    	}else
	    	{
	    		// Wraps backwards, e.g. CURRENT 0 with 4 videos becomes 3.
	    		CURRENT = (TOTAL_VIDEOS -1);
	    	}
	    	
	    	videoHolder.stopPlayback();
	    	videoHolder.setVideoPath(videoFiles.get(CURRENT).filePath);
	    	videoHolder.start();
	    }else
	    {
	    	showToast("There is only one video in folder");
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving the screen ends the activity, so playback is never resumed.
		finish();
	}
	
	/**
	 * Sets current index and total videos count for navigation
	 */
	private void setIndex()
	{
		try
		{
			videoFiles = SingleTon.videoFiles;
			// A list already in SingleTon is used as it is; only a null one makes the parent
			// folder get scanned.
			if(videoFiles == null)
			{
				scanFolder(new File(videoPath).getParentFile());
			}
			TOTAL_VIDEOS = videoFiles.size();
			int size = videoFiles.size();
			for(int i = 0; i < size; i++)
			{
				// Matching is exact string equality against the URI path, and the first match
				// wins.
				if(videoFiles.get(i).filePath.equals(videoPath))
				{
					CURRENT = i;
					break;
				}
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Scans folder for video files
	 * @param folder
	 */
	public void scanFolder(File folder) {
		try {
			videoFiles = new ArrayList<VideoFile>();
			// A null folder, as for a path without a parent, leaves the list empty.
			if (folder != null) {

				String[] files = folder
						.list(FileUtils.Filters.nonHiddenFileNameFilter());

				// A null result from list leaves the list empty instead of failing.
				if (files != null) {
					
					int fileIndex = 0;
					String fName;
					for (; fileIndex < files.length; fileIndex++) {
						fName = files[fileIndex];

						// Classifies by file name only, so a file with a video extension is added
						// without its contents being checked; an unknown extension is skipped.
						MediaFile.MediaFileType fileType = MediaFile.getFileType(fName);
						if (fileType != null && MediaFile.isVideoFileType(fileType.fileType)) {
							videoFiles.add(new VideoFile(new File(folder,
									fName)));
						}
					}
				}
			}

		} catch (Exception ex) {
		}
	}
}
