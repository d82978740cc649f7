/*
 * Tests WebPageUpdater, which keeps a local copy of the SDK's page files. The copy shipped with
 * the app is always extracted. A newer version in the server's meta.js is downloaded as pages.zip
 * and unpacked over it, while an equal version leaves it alone. With no base URL only the shipped
 * copy is used. serve puts a version and an archive on the server, and update waits for the
 * updater's thread before the test reads the resulting directory.
 */
package com.cytedor.trade.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.base.net.HttpClient;
import com.base.util.FileUtils;
import com.cytedor.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageUpdaterTest {
	private StubServer server;
	private WebPageUpdater updater;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		updater = new WebPageUpdater(RuntimeEnvironment.getApplication(), new HttpClient());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String version) throws Exception {
		// meta.js is served by itself for the version check and also goes inside the zip, so the
		// extracted copy shows which version ended up on disk.
		byte[] meta = ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("new.txt"));
			out.write(version.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("meta.js"));
			out.write(meta);
		}
		server.putSdkFile("meta.js", meta);
		server.putSdkFile("pages.zip", zip.toByteArray());
	}

	/** Updates info and waits for its thread, which asks the server for meta.js when it has a baseUrl. */
	private File update(WebPageUpdater.PageInfo info) throws Exception {
		updater.updatePages(info);
		File meta = updater.resolveFile(info);
		long end = System.currentTimeMillis() + 10000;
		// Done only when the local meta.js exists, the server has been asked for meta.js (when
		// there is a base URL), and info.updating has gone back to false.
		while (!meta.isFile() || (info.baseUrl != null && !server.sdkRequests.contains("meta.js"))
				|| info.updating) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		return updater.resolveDir(info);
	}

	private WebPageUpdater.PageInfo record(String baseUrl) {
		// pages.zip is the name asked for on the server, and pages_cache is the download dir that
		// clearCache removes.
		return updater.createRecord(baseUrl, "pages", "sdk.zip", "pages.zip", "meta.js", "pages_cache");
	}

	@Test
	public void aNewerServerVersionIsDownloadedOverTheShippedCopy() throws Exception {
		serve("2");
		File dir = update(record(server.sdkUrl()));
		assertTrue(new File(dir, "login_btn_h.png").isFile());
		// new.txt exists only in the served zip, so its text "2" shows the download was unpacked
		// over the shipped files, which are kept.
		assertEquals("2", FileUtils.readText(new File(dir, "new.txt")));
		assertEquals("{\"version\":\"2\"}", FileUtils.readText(new File(dir, "meta.js")));
		assertTrue(server.sdkRequests.contains("pages.zip"));
		// After an update has finished, the download cache dir must be gone.
		assertFalse(FileUtils.getDir(RuntimeEnvironment.getApplication(), "pages_cache").exists());
	}

	@Test
	public void anEqualServerVersionLeavesTheLocalCopy() throws Exception {
		// Version 1 is the one in the shipped meta.js, so "1" counts as equal: nothing is
		// downloaded and new.txt never appears.
		serve("1");
		File dir = update(record(server.sdkUrl()));
		assertTrue(new File(dir, "login_btn_h.png").isFile());
		assertFalse(new File(dir, "new.txt").exists());
		assertFalse(server.sdkRequests.contains("pages.zip"));
	}

	@Test
	public void withoutBaseUrlOnlyTheShippedCopyIsExtracted() throws Exception {
		WebPageUpdater.PageInfo info = record(null);
		File dir = update(info);
		assertEquals(new File(dir, "meta.js"), updater.resolveFile(info));
		// 42 entries: the shipped files alone, with no server and nothing downloaded.
		assertEquals(42, dir.list().length);
		assertTrue(server.sdkRequests.isEmpty());

		File cached = FileUtils.getFile(RuntimeEnvironment.getApplication(), "pages_cache", "old/pages.zip");
		assertTrue(cached.createNewFile());
		updater.clearCache(info);
		// The file sat in pages_cache/old; clearCache must remove pages_cache itself, not just the
		// file.
		assertFalse(cached.getParentFile().getParentFile().exists());
	}
}
