/*
 * Holds the decoded bitmap until destroy, and a GL texture name created on the first prepare after
 * each load. Later prepare calls only rebind it and set the caller's wrap mode, so draw, which
 * uses whatever texture is bound, must come after its own prepare. Decoding skips density scaling,
 * so getWidth and getHeight give the resource's own pixels.
 */
package com.bravodor.gopiano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * One drawable as a GL texture. load decodes it, the next prepare uploads it, and draw stretches
 * it over a box with the renderer's centred unit square (its vertex pointer is already set).
 */
class Texture {
    private final int resId;
    Bitmap bitmap;
    private final int[] textureId = new int[1];
    private boolean needUpload;
    private final FloatBuffer textureCoords;

    Texture(int resId) {
        this.resId = resId;
        // The corner order that DrawBitmap uses: bitmap row 0 lands at the top of the box.
        float[] coords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        // GL reads the coordinates from native memory, so they go in a direct buffer in the
        // platform's byte order: 8 floats, 32 bytes.
        textureCoords = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoords.put(coords).position(0);
    }

    void load(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        needUpload = true;
    }

    void prepare(GL10 gl, int wrap) {
        if (needUpload) {
            needUpload = false;
            gl.glGenTextures(1, textureId, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        // This bind matters on calls without an upload, because another texture may have been
        // bound since.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
    }

    void draw(GL10 gl, float x, float y, float w, float h, float angle) {
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
        gl.glPushMatrix();
        // The order is translate, rotate, then scale. For x 100, y 50, w 200, h 80, the unit
        // square is centred at 200, 90 and turned by angle about that centre. At angle 0 it spans
        // 100 to 300 across and 50 to 130 down.
        gl.glTranslatef(x + w / 2, y + h / 2, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(w, h, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }

    int getWidth() {
        return bitmap.getWidth();
    }

    int getHeight() {
        return bitmap.getHeight();
    }

    void destroy() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
        GLES10.glDeleteTextures(1, textureId, 0);
    }
}
