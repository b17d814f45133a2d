package com.dalsanex.hideitprokey.login;

/**
 * The PIN login: PasswordLogin's screen and rules for the PIN and the escape PIN, on the
 * pinview layout.
 */
public class PinLogin extends PasswordLogin {

	@Override
	protected boolean isPin() {
		return true;
	}
}
