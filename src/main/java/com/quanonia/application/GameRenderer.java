package com.quanonia.application;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;


import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Declaration of custom game frames renderer
 *
 */
final class GameRenderer implements GLSurfaceView.Renderer {

    final GameSurfaceView owner;
    private int frameCountdown; // Initial frame countdown after creating the context
    boolean restartScheduled;

    GameRenderer(GameSurfaceView holder) {
        owner = holder;
        // Skip the first frame
        frameCountdown = 1;
        restartScheduled = false;
    }

    /**
     * Runs on the GL thread. It may start a delayed restart, drains all pending pairs, then
     * renders unless frames are still being skipped.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        // Check if engine is requesting restart
        if (KarismaBridge.pairList.size() > 0) {
            // Only the newest pair is checked. A restart is scheduled when its first is 3 and its
            // second is non-empty. restartScheduled blocks repeats until DelayedRestartTask clears
            // it.
            // Don't trigger a request each frame 
            if (((KarismaBridge.pairList.get(KarismaBridge.pairList.size() - 1).first == 3) && (KarismaBridge.pairList.get(KarismaBridge.pairList.size() - 1).second.compareTo("") != 0)) && (!restartScheduled)) {
                // Set a flag to disable other restart commands
                restartScheduled = true;
                // Wait five seconds before triggering the event
                Thread scheduledThread = new Thread(new DelayedRestartTask(this));
                scheduledThread.start();
            }
        }
        // Process all pending pairs
        while (KarismaBridge.pairList.size() > 0) {
            // The loop only ends if each variableMethod6 call removes pairs; otherwise this frame
            // never finishes.
            KarismaBridge.variableMethod6();
        }
        // Skip the first frames after creation
        if (frameCountdown == 0) {
            // With frameCountdown starting at 1, the first frame after creation only drains pairs,
            // and rendering starts on the second.
            KarismaBridge.render();
        } else {
            frameCountdown--;
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Pass the size so that it matches the requested orientation
        // Uses the stored mWidth and mHeight, not the arguments. Landscape or unspecified
        // orientation passes the larger side first, other orientations the smaller; for example,
        // 720x1280 in landscape resizes to 1280x720.
        if ((KarismaBridge.mOwnerActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (KarismaBridge.mOwnerActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) || (KarismaBridge.mOwnerActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) || (KarismaBridge.mOwnerActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
            if (KarismaBridge.mWidth > KarismaBridge.mHeight) {
                KarismaBridge.resize(KarismaBridge.mWidth, KarismaBridge.mHeight);
            } else {
                KarismaBridge.resize(KarismaBridge.mHeight, KarismaBridge.mWidth);
            }
        } else {
            if (KarismaBridge.mWidth > KarismaBridge.mHeight) {
                KarismaBridge.resize(KarismaBridge.mHeight, KarismaBridge.mWidth);
            } else {
                KarismaBridge.resize(KarismaBridge.mWidth, KarismaBridge.mHeight);
            }
        }
    }

    /**
     * Runs on the GL thread each time a surface is created, so initKarisma and
     * dismissStartDialogLater can run more than once.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Initialize the engine
        KarismaBridge.initKarisma();
        KarismaBridge.mOwnerActivity.dismissStartDialogLater();
        // Retrieve vendor version and render info
        GameSurfaceView.vendor = gl.glGetString(GL10.GL_VENDOR);
        GameSurfaceView.renderer = gl.glGetString(GL10.GL_RENDERER);
        GameSurfaceView.version = gl.glGetString(GL10.GL_VERSION);
        GameSurfaceView.extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // Checks run in order and the first match wins, so a driver listing both PVRTC and ETC1 is
        // typed SGX.
        if (GameSurfaceView.extensions.contains("GL_IMG_texture_compression_pvrtc")) {
            GameSurfaceView.gpuType = GpuType.SGX;
        } else if (GameSurfaceView.extensions.contains("GL_AMD_compressed_ATC_texture") || GameSurfaceView.extensions.contains("GL_ATI_texture_compression_atitc")) {
            GameSurfaceView.gpuType = GpuType.ADRENO;
        } else if (GameSurfaceView.extensions.contains("GL_EXT_texture_compression_dxt1") || GameSurfaceView.extensions.contains("GL_OES_texture_compression_S3TC") || GameSurfaceView.extensions.contains("GL_EXT_texture_compression_s3tc")) {
            GameSurfaceView.gpuType = GpuType.TEGRA;
        } else if (GameSurfaceView.extensions.contains("GL_OES_compressed_ETC1_RGB8_texture")) {
            GameSurfaceView.gpuType = GpuType.MALI;
        } else {
            GameSurfaceView.gpuType = GpuType.UNKNOWN;
        }
    }
}
