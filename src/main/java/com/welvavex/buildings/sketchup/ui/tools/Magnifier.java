/*
 * Copies a square of the rendered GL frame around a touch point and draws it as a bordered circle
 * beside the finger on a canvas. start sizes the region from the display density and turns the
 * magnifier on, update moves the capture square and the draw position, updateBitmap reads the
 * pixels from GL into a bitmap, and draw paints it; stop turns it off and drops the bitmap. The
 * bounds, the on/off flag and the bitmap are read and written inside synchronized blocks on this
 * object.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.constraintlayout.solver.widgets.Rectangle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public final class Magnifier {
    private static final String LOG_TAG = "MMV_Magnifier";
    /**
     * Diameter of the circle in dp; start turns it into a pixel radius.
     */
    private final int MAGNIFIER_SIZE = 138; // dp
    private final int MAGNIFIER_BORDER_WIDTH = 2; // dp

    private Bitmap bitmap;
    private ByteBuffer bitmapBuffer;
    /**
     * Same size as bitmapBuffer and used only to overwrite it with zeros before reuse.
     */
    private ByteBuffer zeroBuffer;
    private Path circlePath = new Path();
    private Paint circlePaint = new Paint();
    private boolean showMagnifier = false;
    private Rectangle bounds = new Rectangle();
    private int modelViewWidth;
    private int modelViewHeight;
    private int radius;
    private int drawAtY;
    private int drawAtX;

    public boolean isShowing() {
        return showMagnifier;
    }

    public void start(DisplayMetrics displayMetrics, int modelViewWidth, int modelViewHeight) {
        synchronized (this) {
            this.modelViewWidth = modelViewWidth;
            this.modelViewHeight = modelViewHeight;
            // Example: density 2.0 gives a 276 px diameter and radius 138.
            radius = ((int)(displayMetrics.density * MAGNIFIER_SIZE)) / 2; // px
            bounds.y = 0;
            bounds.x = 0;
            bounds.width = radius * 2;
            bounds.height = radius * 2;
            showMagnifier = true;
        }

        // The clip and border path is rebuilt for the new radius; rewind drops the old circle
        // first.
        circlePath.rewind();
        circlePath.addCircle(radius, radius, radius, Path.Direction.CW);
        circlePaint.setStrokeWidth(MAGNIFIER_BORDER_WIDTH * displayMetrics.density);
    }

    public void update(float x, float y) {
        synchronized (this) {
            // Centres the capture square on the touch point, x clamped to 0..width-2r and y to
            // 0..height-r. Example: width 1080, radius 138, x 1050 gives min(912, 804) = 804.
            bounds.x = Math.min(Math.max((int)(x - radius), 0), modelViewWidth - radius * 2);
            bounds.y = Math.min(Math.max((int)(y - radius), 0), modelViewHeight - radius);
        }
        drawAtX = Math.min(Math.max(bounds.x, 0), modelViewWidth - radius * 2);
        // The circle is drawn one radius above the capture top; if that puts it more than a
        // quarter of its height off the top it flips to one radius below. Example: radius 138,
        // bounds.y 50 gives -88, below -69, so it draws at 188.
        drawAtY = bounds.y - radius;
        if (drawAtY < -(bounds.height/4)) {
            drawAtY = bounds.y + radius;
        }
    }

    public void stop() {
        synchronized (this) {
            showMagnifier = false;
            bitmap = null;
        }
    }

    public void updateBitmap(GL10 gl) {
        try {
            final int x;
            final int y;
            final int width;
            final int height;
            synchronized (this) {
                x = bounds.x;
                // glReadPixels counts rows from the bottom, so the top-based y is converted.
                // Example: view height 1920, top 300, size 276 gives 1344.
                y = modelViewHeight - bounds.y - bounds.height;
                width = bounds.width;
                height = bounds.height;
            }

            // Four bytes per pixel for RGBA unsigned bytes.
            final int bufferSize = width * height * 4;
            // Both direct buffers are reused while large enough; a larger request replaces both,
            // and new direct buffers start zeroed.
            if (bitmapBuffer == null || bitmapBuffer.capacity() < bufferSize) {
                bitmapBuffer = ByteBuffer.allocateDirect(bufferSize);
                bitmapBuffer.order(ByteOrder.LITTLE_ENDIAN);
                zeroBuffer = ByteBuffer.allocateDirect(bufferSize);
                zeroBuffer.order(ByteOrder.LITTLE_ENDIAN);
            } else {
                ((Buffer) bitmapBuffer).clear();
                ((Buffer) zeroBuffer).clear();
                // Copying the zero buffer over the reused one wipes pixels left from the previous
                // read.
                bitmapBuffer.put(zeroBuffer);
                ((Buffer) bitmapBuffer).clear();
            }

            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmapBuffer);
            ((Buffer) bitmapBuffer).rewind();
            synchronized (this) {
                // If stop ran during the read, the pixels are dropped rather than a new bitmap
                // made.
                if (showMagnifier) {
                    // The bitmap is recreated only when missing or when the region size changed.
                    if ((bitmap == null) || (bitmap.getWidth() != width) || (bitmap.getHeight() != height)) {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }
                    bitmap.copyPixelsFromBuffer(bitmapBuffer);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; draw keeps using whatever bitmap is held.
            Log.d(LOG_TAG, "Exception caught from createBitmapForMagnifier" + e.getMessage());
        }
    }

    public void draw(Canvas canvas) {
        synchronized (this) {
            // Nothing is drawn until updateBitmap has made a bitmap after start, nor after stop.
            if (bitmap != null) {
                canvas.save();
                // GL rows are bottom-up, so the canvas moves to the bottom of the target square
                // and flips vertically to show the bitmap upright; the circle path lives in the
                // same flipped space.
                canvas.translate((float)drawAtX, (float)(drawAtY + bounds.height));
                canvas.scale(1.0f, -1.0f);
                canvas.clipPath(circlePath);
                // A light grey fill goes under the bitmap, then the same path is stroked in black
                // as the border, using the width set in start.
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(Color.LTGRAY);
                canvas.drawPath(circlePath, circlePaint);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(Color.BLACK);
                canvas.drawPath(circlePath, circlePaint);
                canvas.restore();
            }
        }
    }

}
