/*
 * Covers resource lookup in the expansion file and the APK, the unique id file and its match rule,
 * and the image cache. expansion writes the version-numbered OBB that OpenResource checks before
 * the APK. read follows the returned descriptor, offset and length to the bytes. The tests rely on
 * EngineTest's launched activity, on setWifi for the device's MAC, and on Robolectric's external
 * storage directory.
 */
package com.quanonia.application;

import static com.quanonia.application.KarismaBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.Arrays;
import java.util.zip.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.*;

public class FilesAndResourcesTest extends EngineTest
{
	/**
	 * The bytes of the APK asset theme.changed.mp3, which every APK lookup is compared against.
	 */
	private static final byte[] THEME = "ID3\3\0theme".getBytes();

	private static byte[] read(RawResource resource) throws IOException
	{
		// Status 0 means found; the bytes sit at offset within the file behind jfd, the APK or the
		// OBB.
		assertEquals(0, resource.status);
		FileInputStream in = new FileInputStream(resource.jfd);
		in.getChannel().position(resource.offset);
		byte[] bytes = new byte[(int) resource.len];
		in.read(bytes);
		return bytes;
	}

	/** Writes the expansion file of versionCode holding one entry */
	private static void expansion(int versionCode, String name, String data, boolean stored) throws IOException
	{
		// Named main.<versionCode>.<package>.obb under Android/obb/<package>/, so the version
		// decides which file is written.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + AppHost.PACKAGE + "/main." + versionCode + "." + AppHost.PACKAGE + ".obb");
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		ZipEntry entry = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data.getBytes());
		// A STORED entry must have its size and CRC set before it is written; a deflated entry has
		// them filled in by ZipOutputStream.
		if (stored)
		{
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length());
			entry.setCrc(crc.getValue());
		}
		zip.putNextEntry(entry);
		zip.write(data.getBytes());
		zip.close();
	}

	@Test
	public void resourcesFromExpansionFileThenApk() throws IOException
	{
		// A stored OBB entry is found there; a name the OBB lacks comes from the APK, and a name
		// in neither gives status 1.
		expansion(1, "data/level.pak", "LEVEL1", true);
		assertEquals("LEVEL1", new String(read(OpenResource("data/level.pak"))));
		assertArrayEquals(THEME, read(OpenResource("sounds/theme.changed.mp3")));
		assertEquals(1, OpenResource("sounds/none.mp3").status);

		// Asset names come back without their extensions.
		String[] names = getResourcesInsideApk().fileNames;
		Arrays.sort(names);
		assertEquals("[intro, theme]", Arrays.toString(names));
		CRC32 crc = new CRC32();
		crc.update(THEME);
		assertEquals(Long.toHexString(crc.getValue()), GetAPKEntryCRC("assets/theme.changed.mp3"));
		// An entry the APK lacks gives an empty CRC.
		assertEquals("", GetAPKEntryCRC("assets/none"));
	}

	@Test
	public void expansionFileLookupRules() throws IOException
	{
		// A compressed OBB entry is not used: the same name is answered from the APK.
		expansion(1, "theme.changed.mp3", "PACKED", false);
		assertArrayEquals(THEME, read(OpenResource("theme.changed.mp3")));
		// Only the version 1 file is consulted, so the entry in version 2 is not found.
		expansion(2, "data/level.pak", "LEVEL2", true);
		assertEquals(1, OpenResource("data/level.pak").status);
		// Rewriting version 1 without the entry makes it missing again; "theme" still finds the
		// APK asset by name prefix.
		expansion(1, "data/other.pak", "OTHER", true);
		assertEquals(1, OpenResource("data/level.pak").status);
		assertArrayEquals("name prefix", THEME, read(OpenResource("theme")));
	}

	private void device(String mac, String androidId)
	{
		setWifi(mac, "Home");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	@Test
	public void uniqueIdAndItsMatchRule() throws IOException
	{
		// External storage must be mounted for the id file to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		device("00:11:22:33:44:55", "a1d");
		assertTrue(SetUniqueId("player-123"));
		Path file = Paths.get(Environment.getExternalStorageDirectory().getPath(), ".respawnables/respawn.bak");
		assertTrue(Files.isRegularFile(file));
		assertEquals("player-123", GetUniqueId());
		// A new MAC and Android id still match because the IMEI matches.
		device("66:77:88:99:aa:bb", "b2e");
		assertEquals("the IMEI", "player-123", GetUniqueId());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
		device("00:11:22:33:44:55", "b2e");
		// With the IMEI changed, only MAC and one other of the four match, and the answer is null;
		// with three matching, the id comes back.
		assertNull("two of four", GetUniqueId());
		device("00:11:22:33:44:55", "a1d");
		assertEquals("three of four", "player-123", GetUniqueId());

		byte[] bytes = Files.readAllBytes(file);
		// Flipping one bit of the last byte breaks the stored CRC, so nothing is returned.
		bytes[bytes.length - 1] ^= 1;
		Files.write(file, bytes);
		assertNull("wrong CRC", GetUniqueId());
	}

	private static int[] size(KrmBuffer image)
	{
		return new int[] { image.width, image.height };
	}

	@Test
	public void cachedImages() throws Exception
	{
		BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		picture.setRGB(0, 0, -1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		// A local server on a free port that answers every path with the PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try
		{
			// the device's storage ignores letter case
			Files.createSymbolicLink(Paths.get(GetExternalStorageDirectory(), "Android"), Paths.get("android"));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/friend.png";
			// The download is asynchronous; the engine is told the URL through
			// nativeSendCachedFiles once the file is cached.
			DownloadFacebookImageFromUrl(url);
			awaitEngine("nativeSendCachedFiles(\"" + url + "\")\n");
			assertEquals(1, ExistFileInFacebookCache(url));
			KrmBuffer image = LoadFacebookImageFromCache(url);
			// 3x2 pixels at 4 bytes each use 24 bytes; the first pixel, set to -1, gives four -1
			// bytes and the next is all zeros.
			assertArrayEquals(new int[] { 3, 2, 4, 24 }, new int[] { image.width, image.height, image.BBP, image.used });
			assertArrayEquals(new byte[] { -1, -1, -1, -1, 0, 0, 0, 0 }, Arrays.copyOf(image.buffer, 8));
		}
		finally
		{
			server.stop(0);
		}
		BufferedImage friend = ImageIO.read(new File("res/drawable/default_social_friend.png"));
		int[] friendSize = { friend.getWidth(), friend.getHeight() };
		// An empty URL gives the default friend picture.
		assertArrayEquals(friendSize, size(LoadFacebookImageFromCache("")));
		File bad = new File(GetAppPath() + "/cache", "bad.png");
		Files.write(bad.toPath(), "not a picture".getBytes());
		// Makes the shadow refuse undecodable data; such a cache file gives the default picture
		// and is deleted.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertArrayEquals(friendSize, size(LoadFacebookImageFromCache("bad.png")));
		assertFalse(bad.exists());
	}
}
