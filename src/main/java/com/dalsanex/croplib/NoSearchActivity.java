/*
 * Activity base that always declines search key requests by returning false.
 */
package com.dalsanex.croplib;

import android.app.Activity;

public class NoSearchActivity extends Activity {

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
