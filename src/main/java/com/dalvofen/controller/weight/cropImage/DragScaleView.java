/*
 * ImageView that the user moves or resizes by touch so that it covers a centered crop frame, then
 * cuts that frame out. On ACTION_DOWN, onTouch records the view's bounds and the raw touch point,
 * and picks a direction from a 40 px band along the edges. On ACTION_MOVE, delDrag moves the
 * recorded edges by the finger delta, clamps them and lays the view out again. ACTION_UP clears
 * the direction. The ori* bounds are shared with clip() and quickCut(). The frame size uses the
 * same formulas as CropBounderView, so setScreenCount must be given the same count here and there.
 */
package com.dalvofen.controller.weight.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalvofen.controller.R;

public class DragScaleView extends ImageView implements View.OnTouchListener {

	/**
	 * Drag direction codes. The value 0, set on ACTION_UP, matches none of them, so MOVE events do
	 * nothing until the next DOWN.
	 */
	private static final int LEFT_TOP = 17;
	private static final int RIGHT_TOP = 18;
	private static final int LEFT_BOTTOM = 19;
	private static final int RIGHT_BOTTOM = 20;
	private static final int TOP = 21;
	private static final int LEFT = 22;
	private static final int BOTTOM = 23;
	private static final int RIGHT = 24;
	private static final int CENTER = 25;

	protected int lastX, lastY;
	protected int screenWidth, screenHeight;
	protected int bounderWidth, bounderHeight;
	private Rect mBounds;
	private Paint mPaint,paint;
	/**
	 * Margin in px. It sets how far the view may pass beyond the screen edges and how far the
	 * outline is inset.
	 */
	private int offset = 20;
	/**
	 * The view's current bounds in parent coordinates. They are changed by the edge handlers and
	 * center(), and clip() reads oriLeft and oriTop.
	 */
	private int oriLeft, oriRight, oriTop, oriBottom;
	private int dragDirection;
	protected int rectWidth;
	protected int count = 1;

	public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		paint = new Paint();
		// initW_H must run first, because getW_H computes the frame size from screenWidth.
		initW_H();
		getW_H();
		setOnTouchListener(this);
	}

	public DragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		paint = new Paint();
		initW_H();
		getW_H();
		setOnTouchListener(this);
	}

	public DragScaleView(Context context) {
		super(context);
		mPaint = new Paint();
		paint = new Paint();
		initW_H();
		getW_H();
		setOnTouchListener(this);
	}

	private void initW_H() {
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(getResources().getColor(R.color.no_color));
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(4);
		mPaint.setStyle(Paint.Style.STROKE);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// The outline is inset by offset on every side of the view.
		canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, mPaint);


		paint.setColor(getResources().getColor(R.color.gray));
		canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, mPaint);

	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int ea = e.getAction();

		switch (ea) {
			case MotionEvent.ACTION_DOWN:
				oriBottom = v.getBottom();
				oriLeft = v.getLeft();
				oriRight = v.getRight();
				oriTop = v.getTop();
				Log.d("as", "oriTop:" + oriTop + "oriBottom:" + oriBottom + "oriLeft:" + oriLeft
						+ "oriRight:" + oriRight);
				lastX = (int) e.getRawX();
				lastY = (int) e.getRawY();
				Log.d("as", "lastX:" + lastX + "lastY:" + lastY);
				// getX and getY are relative to the view, so the direction is chosen by where the
				// finger lands inside it.
				dragDirection = getDirection(v, (int) e.getX(), (int) e.getY());

				break;
		}
		delDrag(v, e, ea);
		invalidate();
		// Returning false leaves the event to the view's own onTouchEvent as well.
		return false;
	}

	protected void delDrag(View v, MotionEvent e, int ea) {
		switch (ea) {
			case MotionEvent.ACTION_MOVE:
				// Raw screen coordinates are used because the view moves under the finger;
				// view-local coordinates would shift with each layout.
				int dx = (int) e.getRawX() - lastX;
				int dy = (int) e.getRawY() - lastY;

				switch (dragDirection) {
					case LEFT:
						left(v, dx);
						break;
					case RIGHT:
						right(v, dx);
						break;
					case BOTTOM:
						bottom(v, dy);
						break;
					case TOP:
						top(v, dy);
						break;
					case CENTER:
						center(v, dx, dy);
						break;
					case LEFT_TOP:
						left(v, dx);
						top(v, dy);
						break;
					case LEFT_BOTTOM:
						left(v, dx);
						bottom(v, dy);
						break;
					case RIGHT_TOP:
						right(v, dx);
						top(v, dy);
						break;
					case RIGHT_BOTTOM:
						right(v, dx);
						bottom(v, dy);
						break;
				}

				// Edge drags only changed the ori* fields, so the view is laid out here. center()
				// has already called layout.
				if (dragDirection != CENTER) {
					v.layout(oriLeft, oriTop, oriRight, oriBottom);
				}
				// The deltas are taken from one MOVE to the next, not from the DOWN point.
				lastX = (int) e.getRawX();
				lastY = (int) e.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				dragDirection = 0;
				break;
		}
	}

	private void center(View v, int dx, int dy) {
		int left = v.getLeft() + dx;
		int top = v.getTop() + dy;
		int right = v.getRight() + dx;
		int bottom = v.getBottom() + dy;
		// First the view is kept within offset of the screen edges while its size is kept. Then
		// each edge is clamped so the view still covers the frame, and this second step may change
		// the size. Example: on a 1080x1920 screen with count 1 the frame is 180x600. Top is then
		// at most (1920-600)/2-40 = 620, bottom at least 1220, left at most 450 and right at least
		// 630.
		if (left < -offset) {
			left = -offset;
			right = left + v.getWidth();
		}
		if (right > screenWidth + offset) {
			right = screenWidth + offset;
			left = right - v.getWidth();
		}
		if (top < -offset) {
			top = -offset;
			bottom = top + v.getHeight();
		}
		if (bottom > screenHeight + offset) {
			bottom = screenHeight + offset;
			top = bottom - v.getHeight();
		}
		if (top > (screenHeight - bounderHeight) / 2 - offset * 2) {
			top = (screenHeight - bounderHeight) / 2 - offset * 2;
		}
		if (bottom < (screenHeight - bounderHeight) / 2 + bounderHeight - offset * 2) {
			bottom = (screenHeight - bounderHeight) / 2 + bounderHeight - offset * 2;
		}
		if (right < (screenWidth - bounderWidth) / 2 + bounderWidth) {
			right = (screenWidth - bounderWidth) / 2 + bounderWidth;
		}
		if (left > (screenWidth - bounderWidth) / 2) {
			left = (screenWidth - bounderWidth) / 2;
		}
		oriLeft = left;
		oriTop = top;
		oriRight = right;
		oriBottom = bottom;
		v.layout(left, top, right, bottom);
	}

	/**
	 * Top edge bound: no higher than -offset, and no lower than the frame top minus 2*offset.
	 */
	private void top(View v, int dy) {
		oriTop += dy;
		if (oriTop < -offset) {
			oriTop = -offset;
		}
		if (oriTop > (screenHeight - bounderHeight) / 2 - offset * 2) {
			oriTop = (screenHeight - bounderHeight) / 2 - offset * 2;
		}
	}

	/**
	 * Bottom edge bound: no lower than the screen height plus offset, and not above the frame
	 * bottom minus 2*offset.
	 */
	private void bottom(View v, int dy) {
		oriBottom += dy;
		if (oriBottom > screenHeight + offset) {
			oriBottom = screenHeight + offset;
		}
		if (oriBottom < (screenHeight - bounderHeight) / 2 + bounderHeight - offset * 2) {
			oriBottom = (screenHeight - bounderHeight) / 2 + bounderHeight - offset * 2;
		}
	}

	/**
	 * Right edge bound: no further than offset past the screen width, and not left of the frame's
	 * right edge.
	 */
	private void right(View v, int dx) {
		oriRight += dx;
		if (oriRight > screenWidth + offset) {
			oriRight = screenWidth + offset;
		}
		if (oriRight < (screenWidth - bounderWidth) / 2 + bounderWidth) {
			oriRight = (screenWidth - bounderWidth) / 2 + bounderWidth;
		}
	}

	/**
	 * Left edge bound: no further than offset left of the screen, and not right of the frame's
	 * left edge.
	 */
	private void left(View v, int dx) {
		oriLeft += dx;
		if (oriLeft < -offset) {
			oriLeft = -offset;
		}
		if (oriLeft > (screenWidth - bounderWidth) / 2) {
			oriLeft = (screenWidth - bounderWidth) / 2;
		}
	}

	/**
	 * Corners are tested before sides, so a point near two edges selects the corner. right-left is
	 * the view width, so for a 600 px wide view x = 580 gives 20 < 40 and counts as the right
	 * band. A point outside every band drags the whole view.
	 */
	protected int getDirection(View v, int x, int y) {
		int left = v.getLeft();
		int right = v.getRight();
		int bottom = v.getBottom();
		int top = v.getTop();
		if (x < 40 && y < 40) {
			return LEFT_TOP;
		}
		if (y < 40 && right - left - x < 40) {
			return RIGHT_TOP;
		}
		if (x < 40 && bottom - top - y < 40) {
			return LEFT_BOTTOM;
		}
		if (right - left - x < 40 && bottom - top - y < 40) {
			return RIGHT_BOTTOM;
		}
		if (x < 40) {
			return LEFT;
		}
		if (y < 40) {
			return TOP;
		}
		if (right - left - x < 40) {
			return RIGHT;
		}
		if (bottom - top - y < 40) {
			return BOTTOM;
		}
		return CENTER;
	}

	public Bitmap clip() {
		Log.d("as", "图片高度:" + oriTop);
		Log.d("as", "图片宽度:" + oriLeft);
		// x and y place the frame inside the view: the frame's screen position minus the view's
		// bounds, with 40 more taken from y. Example: after quickCut with the numbers above, x =
		// 450-450 = 0 and y = 660-620-40 = 0. A negative value, or a region past the view bitmap,
		// makes createBitmap throw IllegalArgumentException.
		int x =(screenWidth - bounderWidth) / 2 - oriLeft;
		int y = (screenHeight - bounderHeight) / 2 - oriTop - 40;
		Log.d("as", "x:" + x + "y:" + y);
		Log.d("as", "宽:" + this.getWidth() + "高:" + this.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Rendering the view itself captures the image as shown, scaled and placed, together with
		// the outline.
		this.draw(canvas);
		Bitmap bm = Bitmap.createBitmap(bitmap, x, y, bounderWidth, bounderHeight);
		Log.d("as", "图片宽高" + bm.getWidth() + "====" + bm.getHeight());
		// The cut is stretched to 192*count by 640 whatever its pixel size, so a 180x600 frame
		// becomes 192x640.
		Bitmap scBitmap = Bitmap.createScaledBitmap(bm,192 * count, 640, true);
		// The two intermediate bitmaps are freed; only the scaled copy is returned.
		bitmap.recycle();
		bm.recycle();
		return scBitmap;
	}

	private void getW_H() {
		rectWidth = screenWidth/6;
		bounderWidth = rectWidth * count;
		bounderHeight = (rectWidth * 10) / 3;
		this.invalidate();
	}


	/**
	 * The activity calls this in onResume, before any drag, clip or quickCut, so the frame size
	 * matches the count shown.
	 */
	public void setScreenCount(int count){
		this.count =count;
		getW_H();
	}

	public void setBitmap(Bitmap bitmap){
		setImageBitmap(bitmap);
		invalidate();
	}

	public void quickCut(){
		Log.d("as","快速裁剪");
		// The bounds become the tightest values the clamps allow. With the example screen that is
		// 450, 620, 630 and 1220, which lays the view out at exactly the frame size.
		oriTop = (screenHeight - bounderHeight) / 2 - offset * 2;
		oriBottom = (screenHeight - bounderHeight) / 2 + bounderHeight - offset * 2;
		oriRight = (screenWidth - bounderWidth) / 2 + bounderWidth;
		oriLeft = (screenWidth - bounderWidth) / 2;
		layout(oriLeft, oriTop, oriRight, oriBottom);
		invalidate();
	}
}
