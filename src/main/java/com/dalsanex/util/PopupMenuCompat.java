/*
 * Builds a scrollable vertical list of tappable text rows and shows it in a PopupWindow anchored
 * to a view. The constructor makes a ScrollView holding a vertical LinearLayout and converts the
 * row padding from dp to pixels. addView appends rows to that layout. showAtView wraps the
 * ScrollView in a new PopupWindow, placed below the anchor or moved above it. When opening above,
 * the upward offset is measured from the rows present at that moment, so rows should be added
 * first.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;

public class PopupMenuCompat {
    /**
     * Row padding in pixels, computed once in the constructor; the top value is also used for the
     * bottom.
     */
    private int paddingTop, paddingLeft, paddingRight;
    private Activity act;
    private LinearLayout ll;
    private ScrollView scroll;
    /**
     * Window created by the latest showAtView. It is null until then, which dismiss checks.
     */
    PopupWindow window;

    public PopupMenuCompat(Activity act) {
        this.act = act;
        scroll = new ScrollView(act);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll = new LinearLayout(act);
        ll.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        scroll.addView(ll);

        // On a screen with density 2.0, 10dp becomes 20 px and 30dp becomes 60 px; the int cast
        // drops any fraction.
        paddingTop = (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        act.getResources().getDisplayMetrics());
        paddingLeft = (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        act.getResources().getDisplayMetrics());
        paddingRight = (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        30,
                        act.getResources().getDisplayMetrics());

    }

    /**
     * Appends one row and returns it. The id is set on the view, listener receives its clicks, and
     * a non-null icon is drawn at its intrinsic size to the left of the text.
     */
    public View addView(int id, String title, Drawable icon,
                        View.OnClickListener listener) {
        TextView tv = new TextView(act);
        tv.setOnClickListener(listener);
        tv.setText(title);
        tv.setId(id);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (icon != null)
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.galbtn);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        ll.addView(tv);
        return tv;

    }

    /**
     * Each call wraps the shared ScrollView in a new PopupWindow. The window is made focusable and
     * set to react to touches outside it.
     */
    public void showAtView(View anchor, boolean above, PopupWindow.OnDismissListener listener) {

        window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.darkGreyDrawable));
        window.setFocusable(true);
        if (listener != null)
            window.setOnDismissListener(listener);
        if (above) {
            // Shift the drop-down up by its own height so it opens above the anchor
            scroll.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the full content
            // height. For example, an anchor 48 px tall and content 200 px tall give a y offset of
            // -248. That places the popup's top 200 px above the anchor's top edge.
            window.showAsDropDown(anchor, 0, -(anchor.getHeight() + scroll.getMeasuredHeight()));
            // Minimum widths are set only in this branch and only after showing, so a popup
            // opening below is sized by its content alone.
            scroll.setMinimumWidth(anchor.getWidth());
            ll.setMinimumWidth(anchor.getWidth());

        } else {
            window.showAsDropDown(anchor);
        }
    }

    /**
     * Does nothing if showAtView has not yet been called.
     */
    public void dismiss() {
        if (window != null)
            window.dismiss();
    }
}
