/*
 * Builds the game's GL view and refuses to exist without OpenGL ES 2.0: the constructor throws
 * UnsupportedGlException unless the engine reports GL 2.0 support and EGL offers at least one
 * matching config. A second EGL query decides which attribute list ConfigChooser will use, and the
 * context factory, config chooser and renderer are then installed. The public static fields hold
 * GL strings and a GPU type that the renderer fills on surface creation, and initCount is raised
 * by the context factory.
 */
package com.quanonia.application;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;


import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class GameSurfaceView extends GLSurfaceView {

    static int initCount = 0;

    public GameSurfaceView(Context c) {
        super(c);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setPreserveEGLContextOnPause only present in API 11 or greater
            setPreserveEGLContextOnPause(true);
        }
        // Initial check
        if (KarismaBridge.checkGL20Support()) {
            boolean foundGles2Config = false;
            // Look for an OpenGL ES 2.0 config
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // Each probe initializes the default display only for this query and terminates it
            // right after, leaving GLSurfaceView to open its own.
            egl.eglInitialize(display, new int[2]);
            int[] configSpec = new int[]{
                        EGL10.EGL_RED_SIZE, 4,
                        EGL10.EGL_GREEN_SIZE, 4,
                        EGL10.EGL_BLUE_SIZE, 4,
                        EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                        EGL10.EGL_NONE
                    };
            //Create a config array
            EGLConfig[] cf = new EGLConfig[10];
            // initialize the number of configs
            int[] numconfigs = new int[1];
            //Check if its gles2
            egl.eglChooseConfig(display, configSpec, cf, 10, numconfigs);
            // Close connection
            egl.eglTerminate(display);
            // Only the count matters; the configs written into cf are discarded.
            if (numconfigs[0] > 0) {
                foundGles2Config = true;
            }
            // found initial open gl es 20 config ?
            if (!foundGles2Config) {
                throw new UnsupportedGlException();
            }
        } else {
            throw new UnsupportedGlException();
        }
        setEGLContextFactory(new ContextFactory());
        {
            boolean success = false;
            // Second check: OpenGL ES 2.0 configs with attribute 12514 set to 12515
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] configSpec = new int[]{EGL10.EGL_RENDERABLE_TYPE, 4, 12514, 12515, EGL10.EGL_NONE};
            EGLConfig[] cf = new EGLConfig[10];
            int[] numconfigs = new int[1];
            egl.eglChooseConfig(display, configSpec, cf, 10, numconfigs);
            egl.eglTerminate(display);
            // The result becomes the ConfigChooser flag: true makes it filter with the list
            // carrying the 12514/12515 pair, false with the plain list.
            if (numconfigs[0] > 0) {
                success = true;
            }
            // Set the renderer responsible for frame rendering
            setEGLConfigChooser(new ConfigChooser(success));
            // setRenderer comes last because GLSurfaceView accepts the context factory and config
            // chooser only before a renderer is set.
            setRenderer(new GameRenderer(this));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    public static String vendor;
    public static String renderer;
    public static String version;
    public static String extensions;
    public static GpuType gpuType = GpuType.UNKNOWN;
}
