/*
 * Picks an action bar implementation suited to the running Android version and offers static
 * helpers that read theme attributes and build themed buttons. createInstance chooses the
 * subclass, and the protected constructor stores the activity in mActivity, which the subclasses
 * use for all their calls. Lifecycle hooks default to no-ops or pass-throughs, so subclasses
 * override only what they need.
 */
package com.tallevik;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public abstract class ActionBarHelper {

    /**
     * Callback for the action bar item selection.
     */
    public interface OnNavigationListener {
        public boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    public static ActionBarHelper createInstance(Activity activity) {
        // Checks run newest first, so SDK 15 gets the ICS helper, SDK 12 the Honeycomb one, and
        // anything below Honeycomb the base one.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new ActionBarHelperICS(
                activity) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new ActionBarHelperHoneycomb(activity) : new ActionBarHelperBase(activity);
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }
    public void onPostCreate(Bundle savedInstanceState) {
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be displayed.
        return true;
    }
    protected void onTitleChanged(CharSequence title, int color) {
    }
    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        // By default the framework's inflater is handed back unchanged.
        return superMenuInflater;
    }

    public abstract void setRefreshActionItemState(boolean refreshing);
    public abstract void setTitle(CharSequence arg0);
    public abstract void setTitle(int arg0);
    public abstract void setListItems(String[] items, OnNavigationListener listener);
    public abstract void addCustomView(View v);
    public abstract void removeCustomView(View v);
    public abstract void setHomeAsUpEnabled(boolean what);
    public abstract void setIcon(int resId);
    public abstract void setIconFromAttr(int resId);
    public abstract void showRefreshActionWhenNotRefreshing(boolean show);
    public abstract void showActionBarOnPhone(boolean show);
    public abstract void showItemsInMenuAlso(boolean show);
    public static Drawable getDrawableFromAttr(Activity act, int id) {
        //get a typed array holding the value of the given attribute
        int[] attrs = new int[] {
                id
        };
        // A one-element attribute array means index 0 of the TypedArray holds the value for id.
        TypedArray ta = act.obtainStyledAttributes(attrs);

        //retrieve the drawable
        Drawable drawableFromTheme = ta.getDrawable(0);

        //don't forget to recycle the typed array for later use
        ta.recycle();
        return drawableFromTheme;
    }
    public static int getColorFromAttr(Activity act,int id) {
        //get a typed array holding the value of the given attribute
        int[] attrs = new int[] {
                id
        };
        TypedArray ta = act.obtainStyledAttributes(attrs);

        //retrieve the color
        int color = ta.getColor(0, Color.GRAY);

        //don't forget to recycle the typed array for later use
        ta.recycle();
        return color;
    }
    public static Button getButton(Activity ctx){
        Button button = new Button(ctx);
        // The background comes from the theme's listBackground attribute; 15 pixels of horizontal
        // padding and no vertical padding are applied.
        button.setBackgroundDrawable(ActionBarHelper.getDrawableFromAttr(ctx, R.attr.listBackground));
        button.setPadding(15,0,15,0);
        // The width wraps the text and the height fills the parent container.
        button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
    /**
     * The activity passed to the constructor, which subclasses use for window, title and action
     * bar calls.
     */
    protected Activity mActivity;
}
