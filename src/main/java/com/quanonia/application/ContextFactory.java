/*
 * Creates and destroys the GL context for GLSurfaceView and keeps the engine in step with it:
 * after EGL makes a context, the engine's createContext runs under glMutex, and on destruction the
 * engine is notified and torn down under the same lock before EGL unbinds and destroys the context
 * and terminates the display.
 */
package com.quanonia.application;

import android.opengl.GLSurfaceView;
import android.util.Log;


import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates OpenGL ES 2.0 contexts and tells the engine about them.
 */
final class ContextFactory implements GLSurfaceView.EGLContextFactory {

    private static int contextClientVersion = 0x3098;

    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        {
            // Drains errors left by earlier EGL calls so the check after eglCreateContext reports
            // only errors from the creation itself.
            int error = egl.eglGetError();
            while (error != EGL10.EGL_SUCCESS) {
                String errorMsg = String.format("%s: EGL error: 0x%x", "Before eglCreateContext", error);
                Log.e("karisma_java-GLSurfaceView", errorMsg);
                error = egl.eglGetError();
            }
        }
        // Request an OpenGL ES 2.0 context
        int[] attrib_list = new int[]{contextClientVersion, 2, EGL10.EGL_NONE};
        EGLContext eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        {
            int error = egl.eglGetError();
            while (error != EGL10.EGL_SUCCESS) {
                String errorMsg = String.format("%s: EGL error: 0x%x", "After eglCreateContext", error);
                Log.e("karisma_java-GLSurfaceView", errorMsg);
                error = egl.eglGetError();
            }
        }
        // Main call to engine
        synchronized (KarismaBridge.glMutex) {
            KarismaBridge.createContext();
        }
        // Only the first creation raises the counter, so it stays at 1 across later context
        // recreations.
        if (GameSurfaceView.initCount == 0) {
            GameSurfaceView.initCount++;
        }

        return eglContext;
    }

    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // The context was lost
        synchronized (KarismaBridge.glMutex) {
            KarismaBridge.sendKeyEvent(1, 42);
            KarismaBridge.destroyContext();
        }
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
