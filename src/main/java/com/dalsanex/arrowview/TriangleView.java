/*
 * A view that draws only an isosceles triangle pointing up or down, sized from a dp width and
 * filled in a settable color. It measures itself as that width by half the width, ignoring the
 * parent's constraints. onDraw builds the triangle in those local coordinates.
 */
package com.dalsanex.arrowview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

public class TriangleView extends View
{int Direction = Direction_Up;
 public static final int Direction_Up=0,Direction_Down = 1;
 Paint paint;
 int widthPx;
 int color = Color.parseColor("#2F2F2F");
 Point point1_draw;
 Point point2_draw;
 Point point3_draw; 
 
 public TriangleView(Context context) 
 {
  super(context);
  // 40 dp converted to pixels and truncated, for example 80 at density 2.
  widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
  paint = new Paint();
  paint.setStyle(Paint.Style.FILL);
  paint.setAntiAlias(true);
  paint.setStrokeWidth(0);

  point1_draw = new Point();
  point2_draw = new Point();
  point3_draw = new Point();
 }

 public void setDirection(int direction)
 {
  Direction = direction;
  invalidate();
 }

 public void setArrowSize(int DimensionInDip)
 {
  widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DimensionInDip, getContext().getResources().getDisplayMetrics());
  invalidate();
 }

 public void setColor(int color)
 {
  // Stores the color, which onDraw applies on the next draw pass.
  this.color = color;
 }
 
 @Override
 public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
 {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  // Replaces the measurement from super, so a 40 dp arrow at density 2 takes 80 by 40 px.
  setMeasuredDimension(widthPx,widthPx/2);
 }

 @Override
 public void onDraw(Canvas canvas) 
 {
  paint.setColor(color);
  
  int width=widthPx;
  int height = width/2;

  switch (Direction)
  {
   // Up puts the base along the bottom edge and the apex at top center; down mirrors it.
   case Direction_Up:
    point1_draw.x=0;
    point2_draw.x=width/2;
    point3_draw.x=width;
    point1_draw.y=height;
    point2_draw.y=0;
    point3_draw.y=height;
    break;
   case Direction_Down:
    point1_draw.x=0;
    point2_draw.x=width/2;
    point3_draw.x=width;
    point1_draw.y=0;
    point2_draw.y=height;
    point3_draw.y=0;
    break;
  }

  Path path = new Path();
  path.setFillType(Path.FillType.EVEN_ODD);
  path.moveTo(point1_draw.x,point1_draw.y);
  path.lineTo(point2_draw.x, point2_draw.y);
  path.lineTo(point3_draw.x, point3_draw.y);
  path.lineTo(point1_draw.x, point1_draw.y);
  path.close();

  canvas.drawPath(path, paint);
 }
}
