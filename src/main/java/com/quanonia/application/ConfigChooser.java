/*
 * Picks an EGL framebuffer config for GLSurfaceView in two steps: chooseConfig asks EGL for every
 * config matching one of two static attribute lists, and chooseBestConfig ranks that list against
 * the protected target sizes (5/6/5 colour, no alpha, depth at least 24, stencil at least 8). An
 * exact colour match with enough depth and stencil wins; otherwise a fallback keeps taking later
 * configs that are at least as large in every compared size. The constructor flag only selects
 * which attribute list EGL filters with.
 */
package com.quanonia.application;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.util.BillingConstants;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGL ES 2.0 configuration selector.
 */
final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static int glesVersionBit = 4;
    private static int[] configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, ConfigChooser.glesVersionBit, EGL10.EGL_NONE};
    private static int[] configSpecWithGamma = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, ConfigChooser.glesVersionBit, 12514, 12515, EGL10.EGL_NONE};
    /**
     * Scratch out-parameter shared by every getConfigAttrib call; each query overwrites it, so its
     * value must be read before the next query.
     */
    private int[] tmpValue = new int[1];
    protected int redSize = 5;
    protected int greenSize = 6;
    protected int blueSize = 5;
    protected int alphaSize = 0;
    protected int depthSize = 24;
    protected int stencilSize = 8;
    protected boolean useEs2;

    public ConfigChooser(boolean es2) {
        useEs2 = es2;
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        // An attribute that cannot be read counts as 0, so such a config fails the depth and
        // stencil minimums of the first pass.
        if (egl.eglGetConfigAttrib(display, config, attribute, tmpValue)) {
            return tmpValue[0];
        } else {
            return 0;
        }
    }

    private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig configs[]) {
        // Configs are tested in the order EGL returned them and the first exact match is returned,
        // so no later, possibly larger config is considered.
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        // The fallback takes the first config, then any later one at least as good in all of R, G,
        // B, depth and stencil; alpha is ignored. For example, after 8/8/8/24/8, both 5/6/5/24/8
        // and 8/8/8/16/8 lose.
        EGLConfig best = null;
        // Starting at -1 makes the first config pass the test unless a reported size is negative.
        int bestR = -1, bestG = -1, bestB = -1, bestD = -1, bestS = -1;
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

            int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
            int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
            int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
            int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
            // Take the config only if it is at least as good as the best so far in R, G, B, D and S
            if ((r >= bestR) && (g >= bestG) && (b >= bestB) && (d >= bestD) && (s >= bestS)) {
                best = config;
                bestR = r;
                bestG = g;
                bestB = b;
                bestD = d;
                bestS = s;
            }
        }
        // When no config was taken, a resource string is shown through the owner activity's dialog
        // and null is still returned to GLSurfaceView.
        if (best == null) {
            if (BillingConstants.debugLogging) {
                Log.e("karisma_java-GLSurfaceView", "[krm/Java] chooseConfig no ha encontrado una configuracion");
            }
            // Cannot find a suitable configuration
            KarismaBridge.mOwnerActivity.showDialogAndWait(KarismaBridge.mOwnerActivity.getResources().getString(MainActivity.getEglChooseConfigId()), true);
        }
        return best;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Get the number of minConfigs that meet our criteria
        int[] num_config = new int[1];
        int[] have_spec = useEs2 ? configSpecWithGamma : configSpec;
        // The first call passes a null array only to learn how many configs match; the second call
        // then fills an array of exactly that size.
        egl.eglChooseConfig(display, have_spec, null, 0, num_config);

        int numConfigs = num_config[0];

        // Zero matches aborts with an exception instead of letting chooseBestConfig run on an
        // empty list.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        // Allocate then read info for each config
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, have_spec, configs, numConfigs, num_config);

        return chooseBestConfig(egl, display, configs);
    }
}
