/*
 * Test-only EGLContext that stores the handle it is given and has no GL: getGL always returns
 * null, so tests must not draw through it.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test double ahead of the platform class, which binds a GL driver this host lacks; EGL10.EGL_NO_CONTEXT is one */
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
