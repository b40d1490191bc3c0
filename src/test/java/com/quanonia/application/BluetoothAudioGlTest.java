package com.quanonia.application;

import static android.media.AudioTrack.*;
import static javax.microedition.khronos.egl.EGL10.*;
import static com.quanonia.application.KarismaBridge.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.pm.ActivityInfo;

import java.io.OutputStream;
import java.lang.reflect.*;
import java.util.*;

import javax.microedition.khronos.egl.*;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Drives the Bluetooth reader, the audio thread, the game renderer, the EGL config chooser and the
 * context factory through KarismaBridge. The engine's own threads are imitated with
 * EngineDialogsTest.engine, and GL10 and EGL10 are replaced by reflective proxies built by fake.
 * Each test inherits EngineTest's launched activity. It reads what the engine was told with
 * engine(), which drains the log, so every assertion sees only the calls made since the previous
 * one. Asynchronous effects are polled with await and then asserted, so a timeout fails with a
 * clear message.
 */
public class BluetoothAudioGlTest extends EngineTest
{
	/** Bonds a device, has the engine connect from its own thread; returns the device's sending end */
	private static OutputStream connect() throws Exception
	{
		// Exactly one bonded device, so the bridge has a single device to connect to.
		BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
		// Called on a separate thread as the engine does; it answers 1, but the link becomes ready
		// later, hence the await.
		assertEquals(1, (int) EngineDialogsTest.engine(KarismaBridge::initBluetoothConnection).get());
		await(() -> bluetoothConnectionReady() == 1);
		assertEquals(1, bluetoothConnectionReady());
		// Bytes written to the shadow socket's feeder are what the bridge's reader receives.
		return shadowOf(pad.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
	}

	private static byte[] received(int length)
	{
		// Only the first used bytes of the buffer are data.
		KrmBuffer data = getBluetoothData(length);
		return Arrays.copyOf(data.buffer, data.used);
	}

	@Test
	public void bluetoothReadsTheBondedDevice() throws Exception
	{
		connect().write("UP".getBytes());
		assertEquals("UP", new String(received(16)));
		// The first read consumed the bytes, so a second read gets none.
		assertEquals(0, received(16).length);
	}

	@Test
	public void bluetoothReaderSixtyFourAndMaxCharsRules() throws Exception
	{
		OutputStream device = connect();
		byte[] bytes = new byte[65];
		new Random(1).nextBytes(bytes);
		// 40 bytes sent: a 32-byte read returns the first 32 and the next read the remaining 8.
		device.write(bytes, 0, 40);
		assertArrayEquals(Arrays.copyOf(bytes, 32), received(32));
		assertArrayEquals(Arrays.copyOfRange(bytes, 32, 40), received(32));
		// A 65-byte burst yields nothing to the next read, while a 64-byte one arrives whole even
		// when 300 bytes are asked for.
		device.write(bytes);
		assertEquals(0, received(32).length);
		device.write(bytes, 0, 64);
		assertArrayEquals(Arrays.copyOf(bytes, 64), received(300));
	}

	private static void awaitPlayState(int state) throws InterruptedException
	{
		// Waits for the state, then asserts it, so a timeout fails with the state actually
		// reached.
		await(() -> AudioThread.audioTrack.getPlayState() == state);
		assertEquals(state, AudioThread.audioTrack.getPlayState());
	}

	@Test
	public void audioPlaysWhileSoundIsOnAndNotPaused() throws Exception
	{
		try
		{
			// this host has no output device to take a native rate from: the engine sets one
			SetSampleRate(22050);
			assertEquals(22050, StartAudioThread());
			// The audio thread feeds the engine through nativeUpdateSound before the track is
			// checked as playing.
			awaitEngine("nativeUpdateSound(short[");
			awaitPlayState(PLAYSTATE_PLAYING);
			DisableSound();
			awaitPlayState(PLAYSTATE_PAUSED);
			// Drains the log, then 100 ms pass without any new call: while sound is disabled the
			// thread asks the engine for nothing.
			engine();
			Thread.sleep(100);
			assertEquals("", engine());
			EnableSound();
			awaitPlayState(PLAYSTATE_PLAYING);
			// Pausing the activity pauses the track; regaining window focus resumes it and the
			// feeding starts again.
			controller.pause();
			awaitPlayState(PLAYSTATE_PAUSED);
			activity.onWindowFocusChanged(true);
			awaitPlayState(PLAYSTATE_PLAYING);
			awaitEngine("nativeUpdateSound(short[");
		}
		finally
		{
			// Resets the sample rate and the sound flag and drops the track so the thread ends;
			// the join waits at most two seconds.
			SetSampleRate(0);
			EnableSound();
			AudioThread.audioTrack = null;
			activity.audioThread.join(2000);
		}
	}

	@Test
	public void gameRenderer() throws Exception
	{
		GameRenderer renderer = new GameRenderer(null);
		// The first frame forwards only the pending call, the second forwards it and renders, and
		// once restartScheduled clears the call repeats with empty text.
		variableMethod4(3, "level2");
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"level2\")\n", engine());
		variableMethod4(3, "again");
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"again\")\nnativeRender()\n", engine());
		await(() -> !renderer.restartScheduled);
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"\")\nnativeRender()\n", engine());

		// The 1x1 size passed in is ignored: the stored 480x800 goes out as 800x480, and as
		// 480x800 once portrait is requested.
		SetWidthHeightScreen(480, 800);
		renderer.onSurfaceChanged(null, 1, 1);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		renderer.onSurfaceChanged(null, 1, 1);
		assertEquals("nativeResize(800, 480)\nnativeResize(480, 800)\n", engine());

		// Entry i must yield GpuType.values()[i], so the order follows the enum; two entries name
		// two compression families and still map to one type each.
		String[] extensions = { "GL_OES_depth24", "GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc",
				"GL_ATI_texture_compression_atitc", "GL_EXT_texture_compression_s3tc GL_OES_compressed_ETC1_RGB8_texture", "GL_OES_compressed_ETC1_RGB8_texture" };
		for (int i = 0; i < extensions.length; i++)
		{
			String extension = extensions[i];
			// The proxy answers any int query for GL_EXTENSIONS with the string and every other
			// query with "gl".
			renderer.onSurfaceCreated(fake(GL10.class, (proxy, method, args) -> (int) args[0] == GL10.GL_EXTENSIONS ? extension : "gl"), null);
			assertEquals(extension, GpuType.values()[i], GameSurfaceView.gpuType);
		}
		assertTrue(engine().startsWith("nativeInitKarisma()\n"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler handler)
	{
		// A proxy that implements only the one interface and sends every call to the handler.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** A config of these red, green, blue, alpha, depth and stencil sizes */
	private static final class Config extends EGLConfig
	{
		/**
		 * In the same order as the attributes list in egl, so indexOf maps a queried attribute to
		 * its size.
		 */
		final List<Integer> sizes;

		Config(Integer... sizes)
		{
			this.sizes = Arrays.asList(sizes);
		}
	}

	/** An EGL offering these configs and noting the calls made; an eglGetError made first reports an error */
	private static EGL10 egl(List<String> calls, Config... configs)
	{
		List<Integer> attributes = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
				EGL_DEPTH_SIZE, EGL_STENCIL_SIZE);
		return fake(EGL10.class, (proxy, method, args) -> {
			String name = method.getName();
			// Notes the attribute list passed to create and choose calls: argument 1 for
			// eglChooseConfig and argument 3 for eglCreateContext.
			calls.add(name.matches(".*(Create|Choose).*") ? name + Arrays.toString((int[]) args[name.contains("Choose") ? 1 : 3]) : name);
			if (name.equals("eglChooseConfig"))
			{
				((int[]) args[4])[0] = configs.length;
				// A null config array is a count-only call, so only the count is filled in.
				if (args[2] != null)
					System.arraycopy(configs, 0, args[2], 0, configs.length);
			}
			if (name.equals("eglGetConfigAttrib"))
				((int[]) args[3])[0] = ((Config) args[1]).sizes.get(attributes.indexOf(args[2]));
			if (name.equals("eglGetError"))
				return calls.size() == 1 ? 0x3003 : EGL_SUCCESS;
			// Boolean calls succeed; all others return null, so eglCreateContext yields a null
			// context.
			return method.getReturnType() == boolean.class ? true : null;
		});
	}

	@Test
	public void configChooserTwoPasses() throws Exception
	{
		List<String> calls = new ArrayList<String>();
		Config exact = new Config(5, 6, 5, 0, 24, 8), best = new Config(8, 8, 8, 8, 24, 8);
		// Without the flag the exact 5/6/5/0/24/8 config wins over a richer one; with it the
		// 8/8/8/8/24/8 config wins.
		assertSame(exact, new ConfigChooser(false).chooseConfig(egl(calls, best, new Config(5, 6, 5, 0, 16, 8), exact), null));
		assertSame(best, new ConfigChooser(true).chooseConfig(egl(calls, new Config(4, 4, 4, 0, 16, 0), best,
				new Config(5, 6, 5, 8, 24, 8), new Config(8, 8, 8, 0, 16, 8)), null));
		// configs with no stencil, one tying the best in some channels, still give one
		Config tie = new Config(8, 8, 8, 0, 24, 0);
		// Run on its own thread with a five-second limit, so a chooser that never returns fails
		// the test instead of hanging it.
		assertSame(tie, EngineDialogsTest.engine(() -> new ConfigChooser(false).chooseConfig(egl(calls,
				new Config(8, 8, 8, 0, 16, 0), tie, new Config(5, 6, 5, 0, 24, 0)), null)).get(5, SECONDS));
		try
		{
			// With no configs offered, the chooser throws IllegalArgumentException.
			new ConfigChooser(false).chooseConfig(egl(calls), null);
			fail("no config");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void contextFactory()
	{
		List<String> calls = new ArrayList<String>();
		new ContextFactory().createContext(egl(calls), null, null);
		new ContextFactory().destroyContext(egl(calls), null, null);
		// Both fakes record into one list, so only the first eglGetError reports the error;
		// destroying makes no context current, then destroys the context and terminates.
		assertEquals("[eglGetError, eglGetError, eglCreateContext[12440, 2, 12344], eglGetError, eglMakeCurrent, eglDestroyContext, eglTerminate]",
				calls.toString());
		// Creating the context also sends the engine a key event, 1 with 42.
		assertEquals("nativeCreateContext()\nnativeSendKeyEvent(1, 42)\nnativeDestroyContext()\n", engine());
	}
}
