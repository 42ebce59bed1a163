package com.u6u.merchant.bargain.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.u6u.merchant.bargain.R;

/**
 * 圆形图片（头像）：图片按中心裁成圆形，外面可有一圈边框（border_thickness / border_color），
 * 或内外两圈边框（border_inside_* 在内，border_outside_* 在外）
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int borderInsideThickness = 0;
	private int borderOutsideThickness = 0;
	private int borderColor = 0;
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_inside_thickness, 0);
		borderOutsideThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_outside_thickness, 0);
		borderColor = a.getColor(R.styleable.roundedimageview_border_color, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}

		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;

		paint.setShader(null);
		if (borderInsideThickness > 0 || borderOutsideThickness > 0) {
			// 内外两圈边框：先画外圈，再画内圈
			if (borderOutsideThickness > 0) {
				paint.setColor(borderOutsideColor);
				canvas.drawCircle(cx, cy, radius, paint);
				radius -= borderOutsideThickness;
			}
			if (borderInsideThickness > 0) {
				paint.setColor(borderInsideColor);
				canvas.drawCircle(cx, cy, radius, paint);
				radius -= borderInsideThickness;
			}
		} else if (borderThickness > 0) {
			paint.setColor(borderColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (radius <= 0) {
			return;
		}

		// 图片按短边缩放到圆的直径，居中裁剪
		float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
