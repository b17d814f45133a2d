/*
 * A drawable that fills the whole canvas with a square-cornered rectangle, in a color that
 * setBgColor can change and redraw.
 */
package com.dalsanex.arrowview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

public class RoundedRect extends ShapeDrawable 
{
 Paint paint;
 int color;
 public RoundedRect(int bgColor)
 {
  paint = new Paint();
  paint.setStyle(Paint.Style.FILL);
  paint.setAntiAlias(true);
  paint.setStrokeWidth(0);
  color=bgColor;
 }

 public void setBgColor(int color)
 {
  this.color = color;
  invalidateSelf();
 }
 
 @Override
 public void draw(Canvas canvas) 
 {
  // The color is applied at draw time, so setBgColor only has to store it.
  paint.setColor(color);
  RectF myRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
  canvas.drawRect(myRect, paint);
 }
}
