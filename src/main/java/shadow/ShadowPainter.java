package shadow;

import android.graphics.Paint;
import android.graphics.Path;

import util.ColorHelper;

/**
 * Holds the paints and the path used to render a shadow.
 */
public class ShadowPainter {

	// These are the properties that define the shadow
	public static final int[] shadowColors = new int[3];
	/**
	 * Shadow gradient stops run from the start color at 0 to fully transparent at 1.
	 */
	public static final float[] shadowPositions = new float[]{0.0f, 0.5f, 1.0f};
	public static final int[] ringColors = new int[4];
	/**
	 * The first two stops share position 0, so the ring gradient begins with a hard edge.
	 */
	public static final float[] ringPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

	// These are the internal objects used to render the shadow
	public final Path shadowPath = new Path();

	public Paint outlinePaint = new Paint();
	public final Paint blurPaint;
	public final Paint innerPaint;
	public final Paint fillPaint = new Paint();

	public int shadowStartColor;
	public int shadowMiddleColor;
	public int shadowEndColor;

	// Derives the shadow colors from the given color
	public void applyColor(int color) {
		// Alpha falls 68, 20, 0 from start to end; the fill always uses the start shade.
		shadowStartColor = ColorHelper.withAlpha(color, 68);
		shadowMiddleColor = ColorHelper.withAlpha(color, 20);
		shadowEndColor = ColorHelper.withAlpha(color, 0);
		fillPaint.setColor(shadowStartColor);
	}

	public ShadowPainter() {
		applyColor(android.graphics.Color.BLACK);

		outlinePaint.setColor(0x00000000);

		blurPaint = new Paint(Paint.DITHER_FLAG);
		blurPaint.setStyle(Paint.Style.FILL);

		// Copies blurPaint's dither flag and fill style as set at this point.
		innerPaint = new Paint(blurPaint);
	}
}
