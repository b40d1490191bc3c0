package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test double for the platform's EGLContextImpl, ahead of it on the test classpath: the platform
 * class binds a GL driver this host lacks. EGL10's EGL_NO_CONTEXT is one of these; it has no GL.
 */
public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long context)
	{
		mEGLContext = context;
	}

	@Override
	public GL getGL()
	{
		return null;
	}
}
