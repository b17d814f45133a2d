/*
 * Shows a working sound-settings screen that hides the way into the login: a long press on the
 * toLock button opens PinLogin or PasswordLogin, or the setup flow if setup is not finished. With
 * the disguise turned off, the login opens at once. The volume and vibration controls are built
 * 500 ms after onCreate by setUpViews, which fills the audio, dummy, bar and label fields that
 * setListeners, setupVibration and onProgressChanged use afterwards. For a remote hide, the login
 * is started for a result that onActivityResult hands back to this activity's caller.
 */
package com.dalsanex.hideitprokey.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dalsanex.arrowview.ArrowViewNew;
import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.misc.ChoosePasswordType;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.LongPressListener;

public class Disguise extends LogoutActivity implements
		OnSeekBarChangeListener {

	private SeekBar alarm_seek, system_seek, ringer_seek, notification_seek,
	music_seek, voice_seek;

	private TextView alarm, system, ringer, notification, music, voice;
	private int max_alarm, max_system, max_ringer, max_notification, max_music,
	max_voice;

	private CheckBox notif_vibrate, ringer_vibrate;

	/**
	 * Request code for the login started during a remote hide; onActivityResult matches only this
	 * value.
	 */
	private static final int REMOTE_HIDE = 11;

	private AudioManager audio;
	private View dummy;
	private Resources resources;

	/**
	 * Run by whichever long-press handler is installed. Before setup is complete it opens
	 * ChoosePasswordType instead of a login screen.
	 */
	private Runnable goPastDisguise=new Runnable() {
		
		@Override
		public void run() {
			if (prefs.isSetupCompleted())
				goPastDisguise();
			else {
				startActivity(new Intent(Disguise.this,
						ChoosePasswordType.class));
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		getActionBarHelper().showActionBarOnPhone(false);
		super.onCreate(icicle);
		// Read from the launching intent on every creation; a missing "sms" extra counts as false.
		SingleTon.isSMS = getIntent().getBooleanExtra("sms", false);
		if (!prefs.showDisguise()) {
			goPastDisguise();
			// A remote hide waits here for the login's result, which onActivityResult hands on
			if (!getIntent().getBooleanExtra("fromRemoteHide", false))
				finish();
		} else {
			// Cached for setUpViews and onProgressChanged, which only run in this branch.
			resources = getResources();
			setContentView(R.layout.disguise);
			
			ImageButton toLock=(ImageButton)findViewById(R.id.toLock);
			final Handler handler=new Handler();
			try {
				// The stored time is a string. If it is not a number, parseInt throws and the
				// catch installs a 1000 ms listener. For example, "1500" gives a 1500 ms
				// LongPressListener, while "0" or a negative value falls back to the platform long
				// click.
				Integer longPressTime=Integer.parseInt(prefs.getLongPressTime());
				if(longPressTime>0)
					toLock.setOnTouchListener(new LongPressListener(longPressTime, goPastDisguise));
				else {
					toLock.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Returning false leaves the long click unconsumed, so the button's
							// other handling still runs.
							handler.post(goPastDisguise);
							return false;
						}
					});
				}
			} catch (Exception e) {
				toLock.setOnTouchListener(new LongPressListener(1000, goPastDisguise));
			}
			// The arrow hint pointing at the logo appears only while setup is incomplete.
			if(!prefs.isSetupCompleted()){
				View v=((ViewStub)findViewById(R.id.arrowView)).inflate();
				ArrowViewNew ar=(ArrowViewNew)v.findViewById(R.id.arrowView);
				ar.getTextView().setText(getString(R.string.disguise_longPressLogo));
				ar.setCornerRadius(0);
				ar.setArrowPosition(ArrowViewNew.ARROW_TOP_MIDDLE);
				ar.setVisibility(View.VISIBLE);
			}
			// Until this runs, audio and every bar and label field stay null. No seek-bar listener
			// exists before then, so onProgressChanged cannot fire early.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setUpViews();

				}
			}, 500);

		}
	}

	/**
	 * Any lock type other than "pin" opens PasswordLogin. With the "fromRemoteHide" extra, the
	 * shouldFinish flag makes the login return a result instead of opening the vault, and that
	 * result arrives in onActivityResult.
	 */
	private void goPastDisguise() {
		Class c;
		if (prefs.getLockType().equals("pin"))
			c = PinLogin.class;
		else
			c = PasswordLogin.class;
		if (getIntent().getBooleanExtra("fromRemoteHide", false)) {
			Intent i = new Intent(Disguise.this, c);
			i.putExtra("shouldFinish", true);
			startActivityForResult(i, REMOTE_HIDE);
		} else {
			Intent i = new Intent(Disguise.this, c);
			startActivity(i);
		}
	}

	/** Following code is for vibration */
	private void setupVibration() {
		notif_vibrate = (CheckBox) dummy.findViewById(R.id.checkBox1);
		ringer_vibrate = (CheckBox) dummy.findViewById(R.id.checkBox2);
		// Only OFF and ON are mapped. Any other vibrate setting leaves the checkbox in its layout
		// state. The listeners are attached after this initial setChecked, so loading the current
		// state never writes back to AudioManager.
		switch (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {

		case AudioManager.VIBRATE_SETTING_OFF:
			notif_vibrate.setChecked(false);
			break;

		case AudioManager.VIBRATE_SETTING_ON:
			notif_vibrate.setChecked(true);
			break;
		}
		switch (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)) {

		case AudioManager.VIBRATE_SETTING_OFF:
			ringer_vibrate.setChecked(false);
			break;

		case AudioManager.VIBRATE_SETTING_ON:
			ringer_vibrate.setChecked(true);
			break;
		}
		notif_vibrate
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					audio.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ON);
				} else {
					audio.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_OFF);
				}
			}
		});

		ringer_vibrate
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					audio.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_ON);
				} else {
					audio.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_OFF);
				}
			}
		});

	}

	/** Just code for setting up the views */
	private void setUpViews() {
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A ViewStub can be inflated once only, because it replaces itself in the layout. This
		// relies on setUpViews being posted once per onCreate.
		dummy=((ViewStub) findViewById(R.id.viewStub1)).inflate();

		// Each stream follows the same steps: read the current and maximum volume, call setMax
		// before setProgress (setProgress clamps to the current max), then label the bar as
		// current/max, e.g. "(5/7)".
		int current_alarm = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		max_alarm = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarm_seek = (SeekBar) dummy.findViewById(R.id.alarm_seek);
		alarm_seek.setMax(max_alarm);
		alarm_seek.setProgress(current_alarm);
		alarm = (TextView) dummy.findViewById(R.id.alarm);
		alarm.setText(resources
				.getString(R.string.disguise_alarm_volume)
				+ " (" + current_alarm + "/" + max_alarm + ")");
		alarm_seek.setClickable(false);

		int current_music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		max_music = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		music_seek = (SeekBar) dummy.findViewById(R.id.music_seek);
		music_seek.setMax(max_music);
		music_seek.setProgress(current_music);
		music = (TextView) dummy.findViewById(R.id.music);
		music.setText(resources
				.getString(R.string.disguise_music_volume)
				+ " (" + current_music + "/" + max_music + ")");

		int current_notification = audio
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		max_notification = audio
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		notification_seek = (SeekBar) dummy
				.findViewById(R.id.notification_seek);
		notification_seek.setMax(max_notification);
		notification_seek.setProgress(current_notification);
		notification = (TextView) dummy.findViewById(R.id.notification);
		notification.setText(resources
				.getString(R.string.disguise_notification_volume)
				+ " (" + current_notification + "/" + max_notification + ")");

		int current_ringer = audio.getStreamVolume(AudioManager.STREAM_RING);
		max_ringer = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		ringer_seek = (SeekBar) dummy.findViewById(R.id.ringer_seek);
		ringer_seek.setMax(max_ringer);
		ringer_seek.setProgress(current_ringer);
		ringer = (TextView) dummy.findViewById(R.id.ringer);
		ringer.setText(resources
				.getString(R.string.disguise_ringer_volume)
				+ " (" + current_ringer + "/" + max_ringer + ")");

		int current_system = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		max_system = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		system_seek = (SeekBar) dummy.findViewById(R.id.system_seek);
		system_seek.setMax(max_system);
		system_seek.setProgress(current_system);
		system = (TextView) dummy.findViewById(R.id.system);
		system.setText(resources
				.getString(R.string.disguise_system_volume)
				+ " (" + current_system + "/" + max_system + ")");

		int current_voice = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		max_voice = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		voice_seek = (SeekBar) dummy.findViewById(R.id.voice_seek);
		voice_seek.setMax(max_voice);
		voice_seek.setProgress(current_voice);
		voice = (TextView) dummy.findViewById(R.id.voice);
		voice.setText(resources
				.getString(R.string.disguise_voice_volume)
				+ " (" + current_voice + "/" + max_voice + ")");

		// Without functionalDisguise the bars can be dragged but change no volume, and the
		// vibration checkboxes are neither loaded from nor written to the system.
		if (prefs.functionalDisguise())
			setListeners();
	}

	/** Set listeners for the seekbars */
	private void setListeners() {
		// All six bars share this activity as their listener; onProgressChanged tells them apart
		// by view id.
		voice_seek.setOnSeekBarChangeListener(this);
		system_seek.setOnSeekBarChangeListener(this);
		ringer_seek.setOnSeekBarChangeListener(this);
		notification_seek.setOnSeekBarChangeListener(this);
		music_seek.setOnSeekBarChangeListener(this);
		alarm_seek.setOnSeekBarChangeListener(this);
		setupVibration();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The bar's progress becomes the stream volume directly, with flag 0 so no system volume
		// UI appears, and the label is rebuilt. fromUser is ignored, so programmatic changes apply
		// too. Example: moving the music bar to 4 when its max is 15 sets STREAM_MUSIC to 4 and
		// shows "(4/15)".
		switch (seekBar.getId()) {
		case R.id.alarm_seek:
			audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
			alarm.setText(resources
					.getString(R.string.disguise_alarm_volume)
					+ " ("
					+ progress
					+ "/"
					+ max_alarm
					+ ")");
			break;
		case R.id.music_seek:
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			music.setText(resources
					.getString(R.string.disguise_music_volume)
					+ " ("
					+ progress
					+ "/"
					+ max_music
					+ ")");
			break;
		case R.id.notification_seek:
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
			notification
			.setText(resources
					.getString(R.string.disguise_notification_volume)
					+ " ("
					+ progress
					+ "/"
					+ max_notification
					+ ")");
			break;
		case R.id.ringer_seek:
			audio.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			ringer.setText(resources
					.getString(R.string.disguise_ringer_volume)
					+ " ("
					+ progress + "/" + max_ringer + ")");
			break;
		case R.id.system_seek:
			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
			system.setText(resources
					.getString(R.string.disguise_system_volume)
					+ " ("
					+ progress
					+ "/"
					+ max_system
					+ ")");
			break;
		case R.id.voice_seek:
			audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
			voice.setText(resources
					.getString(R.string.disguise_voice_volume)
					+ " (" + progress + "/" + max_voice + ")");
			break;
		}
	}

	/**
	 * Required by OnSeekBarChangeListener; volume is applied on every progress change instead.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwards the login's result code unchanged (PasswordLogin sets RESULT_OK on a correct
		// entry) and then closes the disguise.
		if (requestCode == REMOTE_HIDE) {
			setResult(resultCode);
			finish();
		}
	}
}
