/*
 * Holds an app entry's title, icon drawable, package name and a package-private isVisible flag.
 */
package com.dalsanex.hideitprokey.objects;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Apps implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String title;
	public Drawable icon;
	public String packageName;
	boolean isVisible;
	
}
