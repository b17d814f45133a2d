/*
 * Draws a bubble with an arrow as the background of one content view, optionally with a smaller
 * sub view placed at one of its corners. The constructor reads the background and text colors from
 * styled attributes. getTextView, getImageView or setView then add the content view.
 * setArrowPosition, setPadding and setArrowSize all feed doProcess, which pads the content so it
 * clears the arrow and repositions the sub view. The background drawable is shared state: it is
 * told the arrow size and position, and doProcess reads its arrow width back.
 */
package com.dalsanex.arrowview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArrowViewNew extends RelativeLayout
{public static final int ARROW_TOP_LEFT = 0, ARROW_BOTTOM_LEFT = 3;
 public static final int ARROW_TOP_RIGHT = 2, ARROW_BOTTOM_RIGHT = 5;
 public static final int ARROW_TOP_MIDDLE = 1, ARROW_BOTTOM_MIDDLE = 4;
 private View contentView;
 private Context ctx;
 private View subContentView;
 private RoundedRectWithTriangle contentViewBg;
 int padding;
 int position;
 float scale;
 private int _text_color=Color.WHITE, _bg_color = Color.parseColor("#222222");
 public ArrowViewNew(Context context, AttributeSet attrs) 
 {
  super(context, attrs);

  scale = getContext().getResources().getDisplayMetrics().density;

  // A 40 dp arrow; at density 2 that is 80 px wide and 40 px tall.
  contentViewBg = new RoundedRectWithTriangle(inPixels(40));

  // In the layout editor no attributes are read and ctx stays unset; a plain layout carries the
  // drawable so the shape is still visible.
  if(isInEditMode())
  {
   RelativeLayout contentView = new RelativeLayout(context);
   contentView.setBackgroundDrawable(contentViewBg);
   addView(contentView);
  }
  else
  {
   TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ArrowStyleable);
   _bg_color=a.getColor(R.styleable.ArrowStyleable_backgroundColor,_bg_color);
   _text_color=a.getColor(R.styleable.ArrowStyleable_textColor,_text_color);

   // Release the TypedArray so that it can be reused.
   a.recycle();
   ctx=context;
   contentViewBg.setBgColor(_bg_color);
  }
 }

 public TextView getTextView()
 {
  // Creates the text view only when no content view exists yet; if another kind was set earlier,
  // the cast below fails.
  if(contentView==null)
  {
   TextView contentView = new TextView(ctx);
   contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
   contentView.setTextColor(Color.WHITE);
   setView(contentView);
   // The sub view's layout rules anchor to this id.
   contentView.setId(12);
   contentView.setTextColor(_text_color);
  }
  return (TextView) contentView;
 }

 public ImageView getImageView()
 {
  if(contentView==null)
  {
   ImageView contentView = new ImageView(ctx);
   contentView.setId(12);
   setView(contentView);
  }
  return (ImageView) contentView;
 }

 public void setView(View view)
 {
  contentView=view;
  addView(contentView);
  // Setting padding to 10 dp also runs doProcess, so the arrow offset is applied as soon as the
  // view is added.
  setPadding(10);
  contentView.setBackgroundDrawable(contentViewBg);
  resetLayout();
 }
 
 public void setSubView(View view)
 {
  subContentView=view;
  addView(subContentView);
  // Places the sub view by the arrow's position when the content view is already there
  if(contentView!=null)
   doProcess();
  resetLayout();
 }
 
 public TextView getSubTextView()
 {
  if(subContentView==null)
  {
   TextView subContentView = new TextView(ctx);
   subContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
   subContentView.setTextColor(Color.GRAY);
   setSubView(subContentView);
  }
  return (TextView) subContentView;
 }
 
 public View getView()
 {
  return contentView;
 }

 public void setCornerRadius(float radius)
 {
  contentViewBg.cornerRadius(radius);
  resetLayout();
 }
 
 public void setPadding(int paddingInDip)
 {
  padding = inPixels(paddingInDip);
  doProcess();
 }

 @Override
 public void setBackgroundColor(int color)
 {
  contentViewBg.setBgColor(color);
  resetLayout();
 }
 private int inPixels(int inDp)
 {
  return (int)(inDp*scale+0.5f);
 }

 public void setArrowSize(int DimensionInDip)
 {
  contentViewBg.setArrowSize(inPixels(DimensionInDip));
  // Requires a content view to be set already, since it is dereferenced here.
  contentView.setMinimumWidth(inPixels(DimensionInDip+5));
  // The left side never gets the arrow offset, so its padding is the base padding in pixels.
  padding = contentView.getPaddingLeft();
  doProcess();
 }

 private void setContentGravity(int Gravity)
 {
 }

 private void setSubContentViewPosition(int upOrDown,int leftOrRight)
 {
  if(subContentView!=null)
  {
   // The sub view aligns its top or bottom edge with the content view's, matching the arrow's
   // side, and its left or right edge, which pins it to one corner.
   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
   lp.addRule(upOrDown);
   lp.addRule(leftOrRight, contentView.getId());
   lp.addRule(upOrDown, contentView.getId());
   subContentView.setLayoutParams(lp);
  }
  resetLayout();
 }

 public void setArrowPosition(int position)
 {
  this.position = position;
  contentViewBg.setArrowPosition(position);
  doProcess();
 }

 private void doProcess()
 {
  Log.i("ArrowView","arrowWidth:"+contentViewBg.widthPx);
  // Adds half the arrow width, which equals the arrow's height, to the side the arrow is on. With
  // an 80 px arrow and 20 px padding, a top arrow gives 60 px top padding and 20 px on the other
  // sides. Positions outside 0 to 5 only trigger a relayout.
  switch (position)
  {
   case ARROW_BOTTOM_LEFT: 
    setContentGravity(Gravity.LEFT);
    contentView.setPadding(padding, padding , padding, padding+contentViewBg.widthPx/2);
    setSubContentViewPosition(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_RIGHT);
    break;
   case ARROW_BOTTOM_MIDDLE: 
    setContentGravity(Gravity.CENTER_HORIZONTAL); 
    contentView.setPadding(padding, padding , padding, padding+contentViewBg.widthPx/2);
    setSubContentViewPosition(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT);
    break;
   case ARROW_BOTTOM_RIGHT: 
    setContentGravity(Gravity.RIGHT);
    contentView.setPadding(padding, padding , padding, padding+contentViewBg.widthPx/2);
    setSubContentViewPosition(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT);
    break;
   case ARROW_TOP_LEFT: 
    setContentGravity(Gravity.LEFT);
    contentView.setPadding(padding, contentViewBg.widthPx/2+padding , padding, padding);
    setSubContentViewPosition(RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT);
    break;
   case ARROW_TOP_MIDDLE:
    setContentGravity(Gravity.CENTER_HORIZONTAL);
    contentView.setPadding(padding, contentViewBg.widthPx/2+padding , padding, padding);
    setSubContentViewPosition(RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT);
    break;
   case ARROW_TOP_RIGHT: 
    setContentGravity(Gravity.RIGHT);
    contentView.setPadding(padding, contentViewBg.widthPx/2+padding , padding, padding);
    setSubContentViewPosition(RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT);
    break;
  }
  resetLayout();
 }
 
 /**
  * invalidate redraws the drawable with its new state, and requestLayout remeasures after padding
  * or child changes.
  */
 private void resetLayout()
 {
  invalidate();
  requestLayout();
 }
}
