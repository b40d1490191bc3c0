package com.quanonia.application;

import static android.media.AudioTrack.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.pm.ActivityInfo;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.microedition.khronos.egl.*;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class BluetoothAudioGlTest extends EngineTest
{
	/** Bonds a device and has the engine connect from a thread of its own; returns the device's sending end */
	private static OutputStream connect() throws Exception
	{
		BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
		int[] answer = new int[1];
		Thread engine = new Thread(() -> answer[0] = KarismaBridge.initBluetoothConnection());
		engine.start();
		engine.join();
		assertEquals(1, answer[0]);
		await(() -> KarismaBridge.bluetoothConnectionReady() == 1);
		assertEquals(1, KarismaBridge.bluetoothConnectionReady());
		return shadowOf(pad.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
	}

	private static byte[] received(int length)
	{
		KrmBuffer data = KarismaBridge.getBluetoothData(length);
		return Arrays.copyOf(data.buffer, data.used);
	}

	@Test
	public void bluetoothReadsWhatTheBondedDeviceSends() throws Exception
	{
		connect().write("UP".getBytes());
		assertEquals("UP", new String(received(16)));
		assertEquals(0, received(16).length);
	}

	@Test
	public void bluetoothDropsBurstsOverSixtyFourBytesAndReadsAtMostTheAskedLength() throws Exception
	{
		OutputStream device = connect();
		byte[] bytes = new byte[65];
		new Random(1).nextBytes(bytes);
		device.write(bytes, 0, 40);
		assertArrayEquals(Arrays.copyOf(bytes, 32), received(32));
		assertArrayEquals(Arrays.copyOfRange(bytes, 32, 40), received(32));
		device.write(bytes);
		assertEquals(0, received(32).length);
		device.write(bytes, 0, 64);
		assertArrayEquals(Arrays.copyOf(bytes, 64), received(300));
	}

	private static void awaitPlayState(int state) throws InterruptedException
	{
		await(() -> AudioThread.audioTrack.getPlayState() == state);
		assertEquals(state, AudioThread.audioTrack.getPlayState());
	}

	@Test
	public void audioPlaysTheEnginesSamplesWhileSoundIsOnAndNotPaused() throws Exception
	{
		try
		{
			// this host has no output device to take a native rate from: the engine sets one
			KarismaBridge.SetSampleRate(22050);
			assertEquals(22050, KarismaBridge.StartAudioThread());
			assertTrue(awaitEngine("nativeUpdateSound(short[").contains("nativeUpdateSound(short["));
			awaitPlayState(PLAYSTATE_PLAYING);
			KarismaBridge.DisableSound();
			awaitPlayState(PLAYSTATE_PAUSED);
			engine();
			Thread.sleep(100);
			assertEquals("", engine());
			KarismaBridge.EnableSound();
			awaitPlayState(PLAYSTATE_PLAYING);
			controller.pause();
			awaitPlayState(PLAYSTATE_PAUSED);
			activity.onWindowFocusChanged(true);
			awaitPlayState(PLAYSTATE_PLAYING);
			assertTrue(awaitEngine("nativeUpdateSound(short[").contains("nativeUpdateSound(short["));
		}
		finally
		{
			KarismaBridge.SetSampleRate(0);
			KarismaBridge.EnableSound();
			// a thread whose track is no longer the current one ends
			AudioThread.audioTrack = null;
			activity.audioThread.join(2000);
		}
	}

	@Test
	public void theRendererDrainsPairsRendersFromTheSecondFrameAndRestartsOnce() throws Exception
	{
		GameRenderer renderer = new GameRenderer(null);
		KarismaBridge.variableMethod4(3, "level2");
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"level2\")\n", engine());
		KarismaBridge.variableMethod4(3, "again");
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"again\")\nnativeRender()\n", engine());
		await(() -> !renderer.restartScheduled);
		renderer.onDrawFrame(null);
		assertEquals("nativeFacebookApp(3, \"\")\nnativeRender()\n", engine());

		KarismaBridge.SetWidthHeightScreen(480, 800);
		renderer.onSurfaceChanged(null, 1, 1);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		renderer.onSurfaceChanged(null, 1, 1);
		assertEquals("nativeResize(800, 480)\nnativeResize(480, 800)\n", engine());

		String[] extensions = { "GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc", "GL_ATI_texture_compression_atitc",
				"GL_EXT_texture_compression_s3tc GL_OES_compressed_ETC1_RGB8_texture", "GL_OES_compressed_ETC1_RGB8_texture", "GL_OES_depth24" };
		GpuType gpu = GameSurfaceView.gpuType;
		for (int i = 0; i < extensions.length; i++)
		{
			String extension = extensions[i];
			renderer.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
					(proxy, method, args) -> (int) args[0] == GL10.GL_EXTENSIONS ? extension : "gl"), null);
			assertEquals(extension, new GpuType[] { GpuType.SGX, GpuType.ADRENO, GpuType.TEGRA, GpuType.MALI, GpuType.UNKNOWN }[i], GameSurfaceView.gpuType);
		}
		GameSurfaceView.gpuType = gpu;
		assertTrue(engine().startsWith("nativeInitKarisma()\n"));
	}

	/** A config of these red, green, blue, alpha, depth and stencil sizes */
	private static final class Config extends EGLConfig
	{
		final List<Integer> sizes;

		Config(Integer... sizes)
		{
			this.sizes = Arrays.asList(sizes);
		}
	}

	/** An EGL offering these configs and noting the calls made; an eglGetError made first reports an error */
	private static EGL10 egl(List<String> calls, Config... configs)
	{
		List<Integer> attributes = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
				EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE);
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
			String name = method.getName();
			calls.add(name.matches(".*(Create|Choose).*") ? name + Arrays.toString((int[]) args[name.contains("Choose") ? 1 : 3]) : name);
			if (name.equals("eglChooseConfig"))
			{
				((int[]) args[4])[0] = configs.length;
				if (args[2] != null)
					System.arraycopy(configs, 0, args[2], 0, configs.length);
			}
			if (name.equals("eglGetConfigAttrib"))
				((int[]) args[3])[0] = ((Config) args[1]).sizes.get(attributes.indexOf(args[2]));
			if (name.equals("eglGetError"))
				return calls.size() == 1 ? 0x3003 : EGL10.EGL_SUCCESS;
			return method.getReturnType() == boolean.class ? true : null;
		});
	}

	@Test
	public void theConfigChooserTakesAnExactMatchElseTheBestInEverySize()
	{
		List<String> calls = new ArrayList<String>();
		Config exact = new Config(5, 6, 5, 0, 24, 8), best = new Config(8, 8, 8, 8, 24, 8);
		assertSame(exact, new ConfigChooser(false).chooseConfig(egl(calls, best, new Config(5, 6, 5, 0, 16, 8), exact), null));
		assertSame(best, new ConfigChooser(true).chooseConfig(egl(calls, new Config(4, 4, 4, 0, 16, 0), best,
				new Config(5, 6, 5, 8, 24, 8), new Config(8, 8, 8, 0, 16, 8)), null));
		assertTrue(calls.contains("eglChooseConfig[12324, 4, 12323, 4, 12322, 4, 12352, 4, 12344]"));
		assertTrue(calls.contains("eglChooseConfig[12324, 4, 12323, 4, 12322, 4, 12352, 4, 12514, 12515, 12344]"));
		try
		{
			new ConfigChooser(false).chooseConfig(egl(calls), null);
			fail("no config");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void theContextFactoryRequestsGles2AndTellsTheEngine()
	{
		List<String> calls = new ArrayList<String>();
		int initCount = GameSurfaceView.initCount;
		GameSurfaceView.initCount = 0;
		new ContextFactory().createContext(egl(calls), null, null);
		assertEquals(1, GameSurfaceView.initCount);
		GameSurfaceView.initCount = initCount;
		new ContextFactory().destroyContext(egl(calls), null, null);
		assertEquals("[eglGetError, eglGetError, eglCreateContext[12440, 2, 12344], eglGetError, eglMakeCurrent, eglDestroyContext, eglTerminate]",
				calls.toString());
		assertEquals("nativeCreateContext()\nnativeSendKeyEvent(1, 42)\nnativeDestroyContext()\n", engine());
	}
}
