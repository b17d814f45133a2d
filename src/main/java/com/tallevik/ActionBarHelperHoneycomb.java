package com.tallevik;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

public class ActionBarHelperHoneycomb extends ActionBarHelper {

    /**
     * Indeterminate progress view shown as the refresh item's action view while refreshing.
     */
    private View mRefreshIndeterminateProgressView = null;

    /**
     * The options menu (the menu that appears when pressing the MENU key).
     */
    private Menu mOptionsMenu;
    /**
     * Whether the refresh item stays visible when not refreshing.
     */
    private boolean showRefresherContainer = false;


    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void setRefreshActionItemState(boolean refreshing) {
        // On Honeycomb, we can set the state of the refresh button by giving it a custom
        // action view.
        if (mOptionsMenu == null) return;

        MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                // show the progress bar in place of the refresh icon
                refreshItem.setVisible(true);
                // The progress view is inflated on first use and then reused for every later
                // refresh.
                if (mRefreshIndeterminateProgressView == null) {
                    LayoutInflater inflater = (LayoutInflater)
                            getActionBarThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mRefreshIndeterminateProgressView = inflater.inflate(
                            R.layout.actionbar_indeterminate_progress, null);
                }

                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                // remove the progress bar and hide the item unless it should stay shown
                refreshItem.setActionView(null);
                // Without showRefreshActionWhenNotRefreshing(true), the refresh item is hidden
                // once refreshing stops.
                if (!showRefresherContainer) refreshItem.setVisible(false);
            }
        }
    }
    /**
     * Subclasses can override this to inflate with a different context. Here it is the activity
     * itself.
     */
    protected Context getActionBarThemedContext() {
        return mActivity;
    }
    @Override
    public void showRefreshActionWhenNotRefreshing(boolean v) {
        this.showRefresherContainer = v;

    }
    /**
     * Has no effect at this platform level.
     */
    @Override
    public void showItemsInMenuAlso(boolean v) {

    }
    @Override
    public void showActionBarOnPhone(boolean v) {
        // Requests a window with no title when the bar is not to show. requestWindowFeature only
        // works before the content view is set.
        if (!v)
            mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    public void addCustomView(View v) {
        // Any exception is swallowed, so without an action bar this call does nothing.
        // Gravity.RIGHT places the view at the right end of the bar.
        try{
            mActivity.getActionBar().setDisplayShowCustomEnabled(true);
            mActivity.getActionBar().setCustomView(v,new ActionBar.LayoutParams(Gravity.RIGHT));
        }catch(Exception e){
            // Ignore failures when the action bar is unavailable
        }
    }
    @Override
    public void setIcon(int resId) {
        mActivity.getActionBar().setIcon(resId);
    }
    @Override
    public void setHomeAsUpEnabled(boolean what) {
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(what);
    }
    @Override
    public void setTitle(CharSequence arg0) {
        mActivity.setTitle(arg0);
    }
    @Override
    public void setTitle(int arg0) {
        mActivity.setTitle(arg0);
    }
    @Override
    public void setIconFromAttr(int attr) {
        mActivity.getActionBar().setIcon(getDrawableFromAttr(mActivity,attr));
    }
    @Override
    public void setListItems(String[] items, final ActionBarHelper.OnNavigationListener callback) {
        ArrayAdapter<String> array = new ArrayAdapter<String>(mActivity,R.layout.simple_spinner_item,items);
        array.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // List navigation shows the items as a spinner, and the title is hidden so the spinner
        // takes its place.
        mActivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // remove the title
        mActivity.getActionBar().setDisplayShowTitleEnabled(false);
        // forward spinner selections to the given listener
        mActivity.getActionBar().setListNavigationCallbacks(
                array,
                new ActionBar.OnNavigationListener() {
                    // Callback for spinner item selection
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        // The listener's return value tells the action bar whether the selection
                        // was handled.
                        return callback.onNavigationItemSelected(itemPosition, itemId);
                    }
                });
    }
    @Override
    public void removeCustomView(View v) {
        mActivity.getActionBar().setDisplayShowCustomEnabled(false);
        mActivity.getActionBar().setCustomView(null);
    }
}
