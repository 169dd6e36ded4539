/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the same size, drawing it through a shader
 * clipped to a rounded rectangle, and shows the copy. The corner radius is a sixth of the shorter
 * side: a 120 by 90 bitmap gets a radius of 15.
 */
package com.renledor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows a bitmap with rounded corners. */
public class MaskImage extends ImageView {

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap clears the image and skips the copy.
		if (bitmap == null) {
			setImageBitmap(null);
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(w, h) / 6f;
		// The rectangle covers the whole bitmap, so the shader maps pixels one to one and only the
		// corners are cut.
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		setImageBitmap(out);
	}
}
