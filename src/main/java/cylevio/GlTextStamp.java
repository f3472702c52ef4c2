/*
 * Draws a text string as a centred label in a GL frame. The text is laid out into a bitmap with a
 * padded background, flipped, uploaded as a texture and drawn through GlTextureRenderer. The
 * texture is cached with the text and frame size it was built for, and it is rebuilt only when
 * either changes. Because of the GLES20 calls, draw needs the GL context current on the calling
 * thread.
 */
package cylevio;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.core.App;

import app.diagnostics.AppLog;
import app.diagnostics.Resolution;

import miv.telegbot.R;

import graphics.MatrixUtil;

import render.GlTextureRenderer;

import opengl.GlUtils;

public class GlTextStamp {

    public final TextPaint paint;
    public final GlTextureRenderer renderer = new GlTextureRenderer();
    /**
     * -1 means no texture is uploaded.
     */
    public int textureId = -1;

    public String text;
    public int width;
    public int height;
    public int textureWidth;
    public int textureHeight;
    public final int bgColor;
    /**
     * Holds the values of an identity Matrix, passed to the renderer on every draw.
     */
    public final float[] value;


    public GlTextStamp() {
        Resources r = App.application.getResources();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        bgColor = r.getColor(R.color.colorCtrl);
        value = MatrixUtil.toArray(new Matrix());
    }

    public void draw(String text, Resolution size) {
        try {
            // A null text, new text or new frame size discards the cached texture; a null text
            // then draws nothing.
            if(this.textureId != -1 && (text == null ||
                    !text.equals(this.text) || width != size.width || height != size.height)) {
                int textureId = this.textureId;
                if(textureId >= 0) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    this.textureId = -1;
                }
            }

            if(this.textureId == -1 && text != null) {
                width = size.width;
                height = size.height;

                // The text is laid out for three quarters of the frame width, for example 960 for
                // a 1280 frame.
                Bitmap b = createTextBitmap(text, width * 3 / 4);
                float cx = b.getWidth() / 2.0f;
                float cy = b.getHeight() / 2.0f;
                Matrix matrix4 = new Matrix();
                // flip vertically for the GL texture coordinate system
                matrix4.postScale(1.0f, -1.0f, cx, cy);
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix4, true);
                b.recycle();

                this.text = text;
                this.textureId = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b2, 0);
                textureWidth = b2.getWidth();
                textureHeight = b2.getHeight();
                b2.recycle();
            }

            // The label is centred: a 400-wide texture in a 1280 frame is drawn at x = 440.
            if(this.textureId > 0) {
                renderer.draw(this.textureId, value, (width - textureWidth) / 2, (height - textureHeight) / 2, textureWidth, textureHeight);
                GlUtils.checkGlError("drawRgb");
            }
        }
        catch(Exception e) {
            // Failures are logged, and the frame continues without the label.
            AppLog.log("ERROR", "GLTextStamp", "draw", e);
        }
    }


    public final Bitmap createTextBitmap(String text, int maxWidth) {
        // The text size is a twentieth of the layout width, for example 48 for 960, and the layout
        // line width leaves room for two font sizes, 864.
        paint.setTextSize((float) maxWidth / 20);
        float fontSize = paint.getTextSize();
        paint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

        int lineWidth = (int) ((float) maxWidth - fontSize * 2);
        StaticLayout textLayout = new StaticLayout(text, paint, lineWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);

        float maxLineWidth = 0;
        for(int i = 0; i < textLayout.getLineCount(); i++) {
            if(maxLineWidth < textLayout.getLineWidth(i))
                maxLineWidth = textLayout.getLineWidth(i);
        }

        // The bitmap is the widest line plus one font size of padding on each side, and the layout
        // height plus half a font size above and below.
        Bitmap bitmap = Bitmap.createBitmap((int) (maxLineWidth + fontSize * 2), textLayout.getHeight() + (int) fontSize,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(bgColor);

        Canvas canvas = new Canvas(bitmap);
        // The centred layout places a line of width L at (lineWidth - L) / 2, and shifting by
        // -(maxWidth - L) / 2 + 2 * fontSize cancels that, leaving the line one font size from the
        // left edge. For example, with L 400, maxWidth 960 and fontSize 48, the layout offset is
        // 232, the shift is -184, and the line lands at 48.
        canvas.translate(-(maxWidth - maxLineWidth) / 2 + fontSize * 2, fontSize / 2);
        textLayout.draw(canvas);

        return bitmap;
    }

}
