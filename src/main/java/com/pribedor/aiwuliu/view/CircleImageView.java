/*
 * Replaces ImageView's drawing. Each onDraw turns the drawable into a bitmap, scales it so its
 * shorter side spans the circle's diameter, centres it in the padded area and paints it through a
 * BitmapShader as a filled circle, then strokes the ring. The two paints, the matrix and the frame
 * buffer are kept between draws, so only the shader is new each time.
 */
package com.pribedor.aiwuliu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pribedor.aiwuliu.R;

/**
 * An ImageView that shows its picture centre-cropped to a circle, with a ring of border_width and
 * border_color around it; with border_overlay the ring lies over the picture's edge. Drawables that
 * are no bitmap (the loading animation) are drawn frame by frame.
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final int borderWidth;
	private final boolean borderOverlay;
	/**
	 * Off-screen buffer for drawables that are not bitmaps, reused while the content size stays
	 * the same.
	 */
	private Bitmap frame;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable, or a content area without size, nothing is drawn, not even the ring.
		Bitmap bitmap = getDrawable() == null || width <= 0 || height <= 0 ? null : toBitmap(getDrawable(), width, height);
		if (bitmap == null) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		float imageRadius = borderOverlay ? radius : radius - borderWidth;
		// Example: 100x80 content, border 4, no overlay gives radius 40 and imageRadius 36. A
		// 200x100 bitmap gets scale 72/100 = 0.72, becomes 144x72, and is shifted by (-22, 4) so
		// its centre meets (50, 40).
		float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so radius minus half the width keeps the ring
			// inside the content: a 4 px ring at 38 covers 36 to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// Clears the previous frame; otherwise its pixels would remain under transparent parts of
		// the new one.
		frame.eraseColor(Color.TRANSPARENT);
		Rect bounds = drawable.copyBounds();
		// Draws the drawable over the whole buffer, then restores its old bounds so ImageView's
		// own layout of it is unchanged.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(frame));
		drawable.setBounds(bounds);
		return frame;
	}
}
