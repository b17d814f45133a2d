/*
 * First-run setup: checks the chosen code, stores it through prefs, and opens the matching login.
 * The radio group sets the keyboard of both code fields and, in onClick, decides which code is
 * stored and which login opens. isPin reads the group afresh each time it is called.
 */
package com.dalsanex.hideitprokey.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.login.PasswordLogin;
import com.dalsanex.hideitprokey.login.PinLogin;
import com.dalsanex.util.LogoutActivity;
import com.dalsanex.util.PrefManager;

/**
 * First-run setup: PIN or password, the code twice, an optional recovery email; then on to
 * the login of the chosen type.
 */
public class ChoosePasswordType extends LogoutActivity implements View.OnClickListener {

	private RadioGroup type;
	private EditText code, confirm, email;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.setup_lockscreen_type);
		setTitle(R.string.setup_title);
		type = (RadioGroup) findViewById(R.id.radioGroup1);
		code = (EditText) findViewById(R.id.editText1);
		confirm = (EditText) findViewById(R.id.editText2);
		email = (EditText) findViewById(R.id.editText3);
		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The number class with the password variation gives a masked numeric keypad; the
				// text class gives a masked text keyboard.
				int input = isPin() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				code.setInputType(input);
				confirm.setInputType(input);
			}
		});
		findViewById(R.id.button1).setOnClickListener(this);
	}

	private boolean isPin() {
		return type.getCheckedRadioButtonId() == R.id.radio0;
	}

	@Override
	public void onClick(View v) {
		String c = code.getText().toString();
		String mail = email.getText().toString().trim();
		// The checks run in order, and the first failure shows its message with nothing saved. An
		// empty email passes, because it is optional.
		if (c.length() == 0)
			showError(R.string.setup_empty_code);
		else if (isPin() && !c.matches("[0-9]+"))
			showError(R.string.please_enter_numbers);
		else if (!c.equals(confirm.getText().toString()))
			showError(R.string.setup_codes_do_not_match);
		else if (mail.length() > 0 && !PrefManager.isValidEmail(mail))
			showError(R.string.invalid_email_address);
		else {
			// The lock type is stored as "pin" or "password", and only the matching code setter is
			// called.
			prefs.setLockType(isPin() ? "pin" : "password");
			if (isPin())
				prefs.setPin(c);
			else
				prefs.setPassword(c);
			prefs.setRecoveryEmail(mail);
			// Setup is marked complete only after every value above has been stored.
			prefs.completeSetup();
			startActivity(new Intent(this, isPin() ? PinLogin.class : PasswordLogin.class));
			// Finishing takes setup off the back stack, so back from the login does not return
			// here.
			finish();
		}
	}
}
