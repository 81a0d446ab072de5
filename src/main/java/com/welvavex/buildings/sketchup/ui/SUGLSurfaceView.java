/*
 * Hosts an OpenGL ES 3 surface whose renderer draws through one ModelView shared by every
 * instance, and adds model loading, on-demand frame capture and a magnifier overlay. The
 * constructor picks an EGL config and installs the renderer. The listener must be registered
 * before the surface is created, since the renderer callbacks use it without a null check. Model
 * loads are queued onto the GL thread. Capture requests pass from the caller to onDrawFrame under
 * the captureFrame lock, and captured bitmaps are posted back to the main thread. The magnifier
 * bitmap is refreshed on the GL thread and painted in onDraw.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.Model;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.helpers.GLSurfaceViewListener;
import com.welvavex.buildings.sketchup.ui.tools.Magnifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class SUGLSurfaceView extends GLSurfaceView {

    private final static String LOG_TAG = "MMV_SUGLSurfaceView";
    private GLSurfaceViewListener glSurfaceViewListener;

    /**
     * Static, so every view and every caller of getModelView() shares one native view object.
     */
    private static ModelView modelView = new ModelView();
    private SUGLSurfaceRenderer mRenderer;
    private final Magnifier magnifier;

    private GLSurfaceViewListener.FrameCaptureListener captureListener;
    /**
     * Target rectangle in view coordinates with the origin at the top-left; an empty rect means no
     * capture is pending. It also serves as the lock for captureListener and captureFrameOnce.
     */
    private final Rect captureFrame = new Rect();
    /**
     * When true, the request is cleared after the first delivered bitmap; otherwise each drawn
     * frame keeps being captured while the listener is set.
     */
    private boolean captureFrameOnce;

    public SUGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(3);
        setEGLConfigChooser(new EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay disp) {
                int[] attribs = new int[] {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
                        EGL10.EGL_NONE
                };
                // The first call passes a null array only to learn how many configs match; the
                // second fills an array of that size. Either call failing returns null.
                int[] getConfigsCount = new int[1];
                if (!egl.eglChooseConfig(disp, attribs, null, 0, getConfigsCount))
                    return null;

                EGLConfig bestConfig = null;
                int bestAlpha = 0, bestStencil = 0, bestDepth = 0;

                int configsCount = getConfigsCount[0];
                if(configsCount > 0) {
                    EGLConfig[] configs = new EGLConfig[configsCount];
                    if (!egl.eglChooseConfig(disp, attribs, configs, configs.length, null))
                        return null;
                    int[] att = new int[1];
                    // Example of the ranking below: for (alpha, stencil, depth) of (0,0,16),
                    // (8,0,24), (8,8,16), (8,8,24), the first is taken, the second wins on alpha,
                    // the third on stencil and the fourth on depth.
                    for(int i = 0; i < configsCount; i++)
                    {
                        int alpha = findConfigAttrib(egl, disp, configs[i], EGL10.EGL_ALPHA_SIZE, att);
                        int stencil = findConfigAttrib(egl, disp, configs[i], EGL10.EGL_STENCIL_SIZE, att);
                        int depth = findConfigAttrib(egl, disp, configs[i], EGL10.EGL_DEPTH_SIZE, att);

                        // Priority of values is alpha, then stencil, then depth.
                        if (bestConfig == null || (bestAlpha != 8 && alpha == 8)) {
                            bestAlpha = alpha;
                            bestStencil = stencil;
                            bestDepth = depth;
                            bestConfig = configs[i];
                        } else if (alpha == 8) {
                            if (bestStencil != 8 && stencil == 8) {
                                bestStencil = stencil;
                                bestDepth = depth;
                                bestConfig = configs[i];
                            } else if (stencil == 8 && depth > bestDepth) {
                                bestDepth = depth;
                                bestConfig = configs[i];
                            }
                        }
                    }
                }

                // Null when no config matched.
                return bestConfig;
            }

            private int findConfigAttrib(EGL10 egl,
                                         EGLDisplay display, EGLConfig config, int attribute, int[] att) {
                // att is reused as the output slot; a failed query reads as 0, which never counts
                // as 8-bit alpha or stencil.
                return egl.eglGetConfigAttrib(display, config, attribute, att) ? att[0] : 0;
            }
        });
        mRenderer = new SUGLSurfaceRenderer();
        setRenderer(mRenderer);
        magnifier = new Magnifier();
    }

    /**
     * Must be called before the surface is created and before showModel, because the renderer
     * calls the listener without a null check.
     */
    void registerListener(GLSurfaceViewListener glSurfaceViewListener){
        this.glSurfaceViewListener = glSurfaceViewListener;
    }

    /**
     * The caller's thread writes these fields while onDrawFrame reads them on the GL thread, hence
     * the lock. A null listener or rect cancels any pending capture; otherwise requestRender makes
     * sure a frame is drawn to capture.
     */
    public void requestFrameCapture(GLSurfaceViewListener.FrameCaptureListener frameCaptureListener, Rect captureFrame, boolean once) {
        synchronized(this.captureFrame) {
            if (frameCaptureListener != null && captureFrame != null) {
                this.captureListener = frameCaptureListener;
                this.captureFrame.set(captureFrame);
                this.captureFrameOnce = once;
                requestRender();
            } else {
                this.captureListener = null;
                this.captureFrame.setEmpty();
            }
        }
    }

    public static ModelView getModelView() {
        return modelView;
    }

    public void startMagnifier(float x, float y) {
        magnifier.start(getResources().getDisplayMetrics(), getWidth(), getHeight());
        updateMagnifier(x, y);
    }

    public void updateMagnifier(float x, float y) {
        magnifier.update(x, y);
        // requestRender lets onDrawFrame refresh the magnified bitmap from the GL frame, and
        // invalidate repaints the overlay in onDraw.
        requestRender();
        invalidate();
    }

    public void stopMagnifier() {
        magnifier.stop();
        invalidate();
    }

    void showModel(String skpPath) {
        // queueEvent runs the load on the GL thread, where the GL context is current, so the
        // listener callbacks it triggers also run on that thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.showModel(skpPath);
                requestRender();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (magnifier.isShowing()) {
            magnifier.draw(canvas);
        }
    }

    private class SUGLSurfaceRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
            modelView.onSurfaceCreated(getHolder());
            modelView.refreshFrame();
            glSurfaceViewListener.surfaceCreated();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Renders first so that the capture and the magnifier below read the frame just drawn.
            modelView.refreshFrame();

            Rect preview = new Rect(0,0,getWidth(),getHeight());

            int x = 0, y = 0, w = 0, h = 0;
            synchronized (captureFrame) {
                // Rect.intersect clips captureFrame in place to the view bounds, so the stored
                // request stays clipped for later frames; no overlap leaves w and h at 0 and skips
                // the capture.
                if (captureFrame.intersect(preview)) {
                    x = captureFrame.left;
                    // glReadPixels counts rows from the bottom and the view counts from the top:
                    // in a 1000-pixel-high view, a rect at top 100 with height 200 gives y = 1000
                    // - 100 - 200 = 700.
                    y = preview.height() - captureFrame.top - captureFrame.height();
                    w = captureFrame.width();
                    h = captureFrame.height();
                }
            }

            // Four bytes per RGBA pixel; a zero width or height skips the read.
            if((w*h*4) > 0) {
                // The frame buffer capture is performed during this OpenGL ES draw operation.
                final ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(w*h*4);
                pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
                pixelBuffer.rewind();
                final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixelBuffer);

                // But the clients listener is called on the main thread.
                synchronized (captureFrame) {
                    if (captureListener != null) {

                        // NOTE: This hack of using a local variable to make a copy of listener matters here.
                        final GLSurfaceViewListener.FrameCaptureListener listener = captureListener;
                        new Handler(getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFrameCaptured(bitmap);
                            }
                        });

                        // One-shot requests are cleared here, so the next frame captures nothing.
                        if (captureFrameOnce) {
                            captureListener = null;
                            captureFrame.setEmpty();
                        }

                    }
                }
            }

            if (magnifier.isShowing()) {
                magnifier.updateBitmap(gl);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Keeps the native view's frame size matched to the surface size.
            modelView.setFrameSize(width, height);
        }

        private void showModel(final String skpPath) {
            if (modelView.isContextValid()) {
                final boolean isModelShown;
                // An empty path re-reports whatever model the view already holds and restores the
                // last launched tool; any other path loads a new Model and starts in the orbit
                // tool.
                if(skpPath.isEmpty()) {
                    isModelShown = modelView.isValid();
                } else {
                    isModelShown = modelView.onModelLoaded(getHolder(), new Model(skpPath));
                }

                final ModelViewerEnums.ToolMode mode = skpPath.isEmpty() ? Utils.last_launched_tool_mode :
                        ModelViewerEnums.ToolMode.kOrbitTool;
                glSurfaceViewListener.showModelCallBack(isModelShown, mode);
            } else
                glSurfaceViewListener.showModelFailedCallback();
        }
    }
}
