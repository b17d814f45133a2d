/*
 * An Activity subclass whose only method has an empty body.
 */
package com.elbetro;

import android.app.Activity;

public class test extends Activity {
	
	public void teste() {
	}

}
