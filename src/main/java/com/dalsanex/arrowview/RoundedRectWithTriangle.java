/*
 * Draws a filled rounded rectangle with a triangular arrow on its top or bottom edge, as a single
 * path. The arrow position picks the left corner of the triangle's base, and positions below 3 put
 * the arrow on top. The rectangle is shortened by the arrow height on that side so the two shapes
 * join. The size, color, position and corner radius setters each store a value and request a
 * redraw.
 */
package com.dalsanex.arrowview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedRectWithTriangle extends Drawable 
{
 public static final int ARROW_TOP_LEFT = 0, ARROW_BOTTOM_LEFT = 3;
 public static final int ARROW_TOP_RIGHT = 2, ARROW_BOTTOM_RIGHT = 5;
 public static final int ARROW_TOP_MIDDLE = 1, ARROW_BOTTOM_MIDDLE = 4;
 public static final int DEFAULT_COLOR = 0xFF222222;
 private int ARROW_POSITION = ARROW_TOP_RIGHT;
 float cornerRadius = 8;
 private Point point1_draw;
 private Point point2_draw;
 private Point point3_draw;
 private Paint paint = new Paint();
 private RectF rect;
 int widthPx;
 private int heightPx;
 public RoundedRectWithTriangle(int arrowWidthInPixels)
 {
  paint.setStyle(Paint.Style.FILL);
  paint.setAntiAlias(true);
  paint.setColor(DEFAULT_COLOR);
  point1_draw = new Point();
  point2_draw = new Point();
  point3_draw = new Point();

  widthPx = arrowWidthInPixels;
  // The arrow height is kept at half its width, both here and in setArrowSize.
  heightPx = widthPx/2;
 }

 public void setBgColor(int color)
 {
  paint.setColor(color);
  invalidateSelf();
 }

 public void setArrowPosition(int ArrowPosition)
 {
  ARROW_POSITION = ArrowPosition;
  invalidateSelf();
 }
 public void setArrowSize(int DimensionInPx)
 {
  widthPx = DimensionInPx;
  heightPx = DimensionInPx/2;
  invalidateSelf();
 }

 public void cornerRadius(float cornerRadius)
 {
  this.cornerRadius = cornerRadius;
  invalidateSelf();
 }

 @Override
 public void draw(Canvas canvas) 
 {
  Rect bounds = canvas.getClipBounds();
  int width = bounds.right;
  int height = bounds.bottom;
  // Left and right arrows start one corner radius in from the edge so they sit on the straight
  // part. With width 300, arrow width 80 and radius 8, a right arrow spans x 212 to 292 and a
  // middle one 110 to 190.
  switch (ARROW_POSITION)
  {
   case ARROW_BOTTOM_LEFT: 
    point1_draw.x = (int) cornerRadius;
    break;
   case ARROW_BOTTOM_MIDDLE: 
    point1_draw.x = width/2-widthPx/2;
    break;
   case ARROW_BOTTOM_RIGHT: 
    point1_draw.x = width-widthPx-(int) cornerRadius;
    break;
   case ARROW_TOP_LEFT: 
    point1_draw.x = (int) cornerRadius;
    break;
   case ARROW_TOP_MIDDLE:
    point1_draw.x = width/2-widthPx/2;
    break;
   case ARROW_TOP_RIGHT: 
    point1_draw.x = width-widthPx-(int) cornerRadius;
    break;
  }

  if(ARROW_POSITION<3)
  {
   point1_draw.y = heightPx;
   point2_draw.y = 0;
   rect = new RectF(0, heightPx, width, height);
  }
  else
  {
   point1_draw.y = height-heightPx;
   point2_draw.y = height;
   rect = new RectF(0, 0, width, height-heightPx);
  }

  // The apex sits halfway across the base, and the base ends one arrow width from its start.
  point2_draw.x = point1_draw.x + widthPx/2;
  point3_draw.x = point1_draw.x + widthPx;
  point3_draw.y = point1_draw.y;

  Path path = new Path();
  path.reset();
  path.moveTo(point1_draw.x,point1_draw.y);
  path.lineTo(point2_draw.x, point2_draw.y);
  path.lineTo(point3_draw.x, point3_draw.y);
  path.addRoundRect(rect,cornerRadius, cornerRadius, Path.Direction.CCW);
  canvas.drawPath(path, paint);
 }

 @Override
 public int getOpacity() 
 {
  return 0;
 }

 @Override
 public void setAlpha(int alpha) {}

 @Override
 public void setColorFilter(ColorFilter cf) {}

}
