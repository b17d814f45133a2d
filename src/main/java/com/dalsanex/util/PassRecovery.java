package com.dalsanex.util;

import com.dalsanex.http.HttpUtils;

import java.util.HashMap;

public class PassRecovery
{
	public static final String RECOVERY_URL = "https://recovery.example/sendpassword.php";
	/** The system property that points recovery at another server, such as the stand-in of stubs/recovery. */
	public static final String RECOVERY_URL_PROPERTY = "recovery.url";

	public static String sendPassword(String email, String password)
	{
		// The address and password go in the body of a POST, not in the address that logs keep
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("email", String.valueOf(email));
		values.put("pass", String.valueOf(password));
		String page = new HttpUtils().postData(System.getProperty(RECOVERY_URL_PROPERTY, RECOVERY_URL), values);
		if (page == null || page.length() < 2)
		{
			page = "Unable to send recovery email. Please check your internet connection , or contact the developer";
		}
		return page;
	}

}
