package com.bravodor.gopiano;

import android.opengl.GLSurfaceView;
import android.view.View;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL device and renderer thread of GLSurfaceView, which Robolectric (the host
 * here) does not have. It keeps the renderer instead of starting a thread, creates the surface at
 * the screen's size when the view is attached, and draws a frame on each requestRender, all on
 * the calling thread and with a GL10 that does nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceStandIn extends ShadowSurfaceView {
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                return null;
            });

    @RealObject GLSurfaceView view;
    GLSurfaceView.Renderer renderer;
    boolean hasSurface;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                hasSurface = true;
                renderer.onSurfaceCreated(GL, null);
                renderer.onSurfaceChanged(GL, v.getResources().getDisplayMetrics().widthPixels,
                        v.getResources().getDisplayMetrics().heightPixels);
                renderer.onDrawFrame(GL);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                hasSurface = false;
            }
        });
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (hasSurface) renderer.onDrawFrame(GL);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
