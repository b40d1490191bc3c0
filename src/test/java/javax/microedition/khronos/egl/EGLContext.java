/*
 * Any code under test that reaches EGLContext.getEGL fails at once with
 * UnsupportedOperationException; getGL stays abstract for subclasses.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/** Test double ahead of the platform class, which loads a GPU driver this host lacks (and so fails EGL10) */
public abstract class EGLContext
{
	public static EGL getEGL()
	{
		throw new UnsupportedOperationException("no EGL driver on this host");
	}

	public abstract GL getGL();
}
