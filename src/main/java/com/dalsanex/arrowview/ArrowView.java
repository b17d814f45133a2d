/*
 * Builds a speech-bubble view in code: a vertical column holding a text view on a flat background
 * and a separate triangle view in the same color. The constructor creates both pieces but adds
 * only the empty column to this layout. setArrowPosition then sets their horizontal gravity and
 * adds them, the triangle first for top positions and the text first for bottom ones. Sizes given
 * in dp pass through inPixels, which uses the density read in the constructor. The color setters
 * update both pieces so they read as one shape.
 */
package com.dalsanex.arrowview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArrowView  extends LinearLayout
{public static final int ARROW_TOP_LEFT = 0, ARROW_BOTTOM_LEFT = 3;
 public static final int ARROW_TOP_RIGHT = 2, ARROW_BOTTOM_RIGHT = 5;
 public static final int ARROW_TOP_MIDDLE = 1, ARROW_BOTTOM_MIDDLE = 4;

 public static final int COLOR_ACTIONBARSHERLOCK_DARK = 0xFF222222;
 private TextView contentView;
 private LinearLayout parent;
 private TriangleView arrow;
 private RoundedRect contentViewBg;
 float scale;
 public ArrowView(Context context, AttributeSet attrs) 
 {
  super(context, attrs);

  parent = new LinearLayout(context);
  parent.setOrientation(LinearLayout.VERTICAL);
  LinearLayout.LayoutParams parentlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
  // These margins are raw pixels, not converted from dp.
  parentlp.setMargins(10, 4, 10, 4);
  parent.setLayoutParams(parentlp);
  
  contentView = new TextView(context);
  contentViewBg = new RoundedRect(COLOR_ACTIONBARSHERLOCK_DARK);
  contentView.setBackgroundDrawable(contentViewBg);
  contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
  contentView.setTextColor(Color.WHITE);
  
  // Must be set before the inPixels calls below, which multiply by it.
  scale = getContext().getResources().getDisplayMetrics().density;
  int px_10 = inPixels(10);
  contentView.setPadding(px_10, px_10, px_10, px_10);
  contentView.setMinimumWidth(inPixels(45));
  arrow = new TriangleView(context);
  arrow.setColor(COLOR_ACTIONBARSHERLOCK_DARK);
  addView(parent);
 }
 

 public void setPadding(int paddingInDip)
 {
  int padding = inPixels(paddingInDip);
  contentView.setPadding(padding, padding, padding, padding);
 }
 
 public void setTextSize(int unit,int size)
 {
  contentView.setTextSize(unit, size);
 }
 
 public void setBgColor(int color)
 {
  contentViewBg.setBgColor(color);
  arrow.setColor(color);
 }

 public void setTextColor(int color)
 {
  contentView.setTextColor(color);
 }

 public void setText(String str)
 {
  setContent(str);
 }

 public int inPixels(int inDp)
 {
  // Adds 0.5 before truncating to round to the nearest pixel; for example, 45 dp at density 1.5
  // gives 67.5 + 0.5 = 68.
  return (int)(inDp*scale+0.5f);
 }
 
 public void setArrowSize(int DimensionInDip)
 {
  arrow.setArrowSize(DimensionInDip);
  // Keeps the text at least 5 dp wider than the arrow; the triangle converts the dp size itself.
  contentView.setMinimumWidth(inPixels(DimensionInDip+5));
 }
 public void setContent(String str)
 {
  contentView.setText(str);
 }
 public void setContent(Spanned str)
 {
  contentView.setText(str);
 }
 public void setContentGravity(int Gravity)
 {
  contentView.setGravity(Gravity);
 }
 
 public void setArrowVisibility(int VISIBILITY)
 {
  arrow.setVisibility(VISIBILITY);
 }

 public void setArrowPosition(int position)
 {
  LinearLayout.LayoutParams txtlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  int px_5 = inPixels(5);
  // Five dp on each side keeps a left or right arrow off the bubble's edge.
  lp.setMargins(px_5,0,px_5,0);
  switch (position)
  {
   case ARROW_TOP_LEFT:
   case ARROW_BOTTOM_LEFT:
    txtlp.gravity=Gravity.LEFT;
    lp.gravity=Gravity.LEFT;
    break;

   case ARROW_TOP_RIGHT:
   case ARROW_BOTTOM_RIGHT:
    txtlp.gravity=Gravity.RIGHT;
    lp.gravity=Gravity.RIGHT;
    break;
    
   case ARROW_TOP_MIDDLE:
   case ARROW_BOTTOM_MIDDLE:
    txtlp.gravity=Gravity.CENTER_HORIZONTAL; 
    lp.gravity=Gravity.CENTER_HORIZONTAL;
    break;
  }
  arrow.setLayoutParams(lp);
  contentView.setLayoutParams(txtlp);

  // Only the empty column is shown until this point, since the arrow and text are added only here.
  if(position<3)
  {
   arrow.setDirection(TriangleView.Direction_Up);
   parent.addView(arrow);
   parent.addView(contentView);
   
  }
  else
  {
   arrow.setDirection(TriangleView.Direction_Down);
   parent.addView(contentView);
   parent.addView(arrow);
  }
 }
}
