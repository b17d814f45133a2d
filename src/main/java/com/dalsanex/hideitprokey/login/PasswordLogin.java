/*
 * Login screen for both password and PIN: the PinLogin subclass answers true from isPin, which
 * swaps the layout, the stored secrets and the messages. onCreate sends the user to setup when the
 * vault folder and setup are both missing, and to the other login class when the stored lock type
 * does not match. checkLogin compares the input with the real secret and then with the escape
 * secret, and opens Vault normally or with the isCaught flag. When started with shouldFinish, a
 * correct entry instead returns RESULT_OK to the caller. The forgot button shows a hint dialog or
 * a contact dialog, depending on whether a recovery email is stored.
 */
package com.dalsanex.hideitprokey.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.VaultCache;
import com.dalsanex.hideitprokey.misc.ChoosePasswordType;
import com.dalsanex.hideitprokey.objects.SingleTon;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.PassRecovery;

import java.io.File;

public class PasswordLogin extends LogoutActivity implements
		View.OnClickListener {

	private EditText inputText;
	private ImageButton login;
	private Button forgotPassword;

	boolean shouldFinish;
	/**
	 * Cleared after a successful login, so a repeated Enter, Done or click cannot start Vault
	 * twice.
	 */
	boolean checkLogin = true;

	@Override
	public void onCreate(Bundle icicle) {
		getActionBarHelper().showActionBarOnPhone(false);
		super.onCreate(icicle);
		setContentView(isPin() ? R.layout.pinview : R.layout.password_login);

		String vaultPath = prefs.getVaultLoc();
		// Both conditions must hold. A missing vault folder alone, once setup is done, still shows
		// the login.
		if (!new File(vaultPath).exists() && !prefs.isSetupCompleted()) {
			startActivity(new Intent(getApplicationContext(),
					ChoosePasswordType.class));
			finish();
		} else {
			setTitle(r
					.getString(R.string.password_enter_password));
			if (prefs.getLockType().equals("pin") != isPin()) {
				startActivity(new Intent(getApplicationContext(),
						isPin() ? PasswordLogin.class : PinLogin.class));
				finish();
			}
			shouldFinish = getIntent().getBooleanExtra("shouldFinish", false);
			String state = Environment.getExternalStorageState();

			// Only a warning; the login screen is still built.
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.error_nosd), Toast.LENGTH_LONG)
						.show();
			}

			login = (ImageButton) findViewById(R.id.login);
			login.setOnClickListener(this);
			forgotPassword = (Button) findViewById(R.id.forgotPass);
			forgotPassword.setOnClickListener(this);

			String text = "";

			// Restores text saved by onRetainNonConfigurationInstance across a configuration
			// change.
			final Object data = getLastNonConfigurationInstance();
			if (data != null)
				text = (String) data;

			inputText = (EditText) findViewById(R.id.login_input);
			inputText.setText(text);

			inputText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					switch (keyCode) {
					// Acting only on ACTION_DOWN checks once per Enter press. Returning false lets
					// the key event continue.
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							checkLogin();
						break;
					}
					return false;
				}
			});
			
			inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    
				@Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        // Done on the soft keyboard also checks the login. handled stays false, so the
			        // editor still does its default Done handling.
			        if (actionId == EditorInfo.IME_ACTION_DONE) {
			        	checkLogin();
			            handled = false;
			        }
			        return handled;
			    }
			});
			
			// The cache is filled only while it is empty.
			if(VaultCache.cacheMap.size()==0)
				VaultCache.addToCache(getResources());
		}

	}

	/** PinLogin answers true: the same screen then takes the PIN and the escape PIN. */
	protected boolean isPin() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			checkLogin();
			break;
		case R.id.forgotPass:
			// An empty recovery email shows the contact-only dialog; any stored address shows the
			// hint dialog.
			if (prefs.getRecoveryEmail().equals(""))
				showPopupNotSet();
			else
				showPopupSet();
			break;
		}
	}

	public void showPopupNotSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(isPin() ? R.string.pin_recovery_email_not_set : R.string.password_recovery_email_not_set);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.contact_us),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				launchEmailIntent();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void launchEmailIntent() {
		startActivity(Intent.createChooser(
				prefs.getForgotPasswordEmailIntent(),
				r.getString(R.string.password_send_message)));
	}

	/**
	 * Takes exactly two parameters, the recipient at index 0 and the secret at index 1. It sends
	 * them off the main thread and toasts the status string that PassRecovery.sendPassword
	 * returns.
	 */
	public class SendPassword extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String toMail = params[0];
			String password = params[1];

			String status = PassRecovery.sendPassword(toMail, password);

			return status;
		}

		@Override
		protected void onPreExecute() {
			showToast(R.string.sending_password);
		}

		@Override
		protected void onPostExecute(String result) {
			showToast(result);
		}
	}

	public void showPopupSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your password recovery hint is : \n\n "
				+ prefs.getRecoveryHint()
				+ " \n\nIf you are still unable to login , kindly contact us.");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(
				getResources().getString(R.string.contact_us),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchEmailIntent();
					}
				});
		builder.setNeutralButton(R.string.send_password, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The PIN is sent on the PIN screen and the password otherwise.
				new SendPassword().execute(prefs.getRecoveryEmail(), isPin() ? prefs.getPin() : prefs.getPassword());
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Following is the logic on how and what to do when someone tries to login */
	public void checkLogin() {
		// The real secret is tested first, so if the escape secret equals it, the normal path
		// wins. With shouldFinish set, entering the escape secret does nothing: no result is
		// returned and no error is shown.
		if (checkLogin) {
			String pass = isPin() ? prefs.getPin() : prefs.getPassword();
			String escapePass = isPin() ? prefs.getEscapePin() : prefs.getEscapePassword();
			inputText = (EditText) findViewById(R.id.login_input);
			if (pass.equals(inputText.getText().toString())) {
				if (!shouldFinish) {
					checkLogin = false;
					SingleTon.isCaught = false;
					startActivity(new Intent(this, Vault.class));
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			} else if (escapePass.equals(inputText.getText().toString())) {
				if (!shouldFinish) {
					checkLogin = false;
					Intent i = new Intent(this, Vault.class);
					i.putExtra("isCaught", true);
					SingleTon.isCaught = true;
					startActivity(i);
					finish();
				}
			} else {
				// A wrong entry shows the PIN or password error and empties the field for the next
				// try.
				showError(r
						.getString(isPin() ? R.string.pin_code_enter_error : R.string.password_error_wrongpass));
				inputText.setText("");
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Saves the typed text so onCreate can restore it after a configuration change.
		inputText = (EditText) findViewById(R.id.login_input);
		return inputText.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes to the foreground, right after onCreate included, so the
		// field starts out empty.
		inputText.setText("");
	}
}
