package com.zalradex.coloring.book.util;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL set-up for the GL views. Each new OpenGL ES 2 context shares its objects with
 * sharedContext (none while it is null or EGL_NO_CONTEXT) and becomes the shared one, so textures
 * made by the editor stay usable by the export view. EGL10 is first touched when a context is made.
 */
public class EglSetup {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public static EGLContext sharedContext;

    public static void configureSurface(GLSurfaceView view, boolean translucent, int depthSize, int stencilSize) {
        view.setEGLContextClientVersion(2);
        view.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
                int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                EGLContext share = sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT;
                EGLContext context = egl.eglCreateContext(display, config, share, attributes);
                sharedContext = context;
                return context;
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                if (sharedContext == context) sharedContext = null;
                egl.eglDestroyContext(display, context);
            }
        });
        if (translucent) {
            view.setEGLConfigChooser(8, 8, 8, 8, depthSize, stencilSize);
        } else {
            view.setEGLConfigChooser(5, 6, 5, 0, depthSize, stencilSize);
        }
    }
}
