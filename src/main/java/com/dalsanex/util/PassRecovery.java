package com.dalsanex.util;

import com.dalsanex.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PassRecovery
{
	public static final String RECOVERY_URL = "http://recovery.example/sendpassword.php";
	/** The system property that points recovery at another server, such as the stand-in of stubs/recovery. */
	public static final String RECOVERY_URL_PROPERTY = "recovery.url";

	public static String sendPassword(String email, String password)
	{
		String URL = System.getProperty(RECOVERY_URL_PROPERTY, RECOVERY_URL) + "?email=" + encode(email) + "&pass=" + encode(password);
		String page = new HttpUtils().getPage(URL);
		if (page == null || page.length() < 2)
		{
			page = "Unable to send recovery email. Please check your internet connection , or contact the developer";
		}
		return page;
	}

	// Escapes a query parameter so characters like '&', '+' or '#' survive
	private static String encode(String value)
	{
		if (value == null)
			return "null";
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

}
