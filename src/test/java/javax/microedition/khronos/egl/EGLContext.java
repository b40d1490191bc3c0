package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test double for the platform's EGLContext, ahead of it on the test classpath: the platform class
 * loads a GPU driver this host lacks, and with it fails EGL10, whose constants the GL classes read.
 */
public abstract class EGLContext
{
	public static EGL getEGL()
	{
		throw new UnsupportedOperationException("no EGL driver on this host");
	}

	public abstract GL getGL();
}
