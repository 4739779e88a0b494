package com.lanravel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanravel.android.bean.Config;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.DatabaseHelperOrmlite;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.NotificationManagerUtils;
import com.lanravel.android.utils.QiniuUploadUitls;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;
import com.lanravel.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: a fresh stub server per test with the app pointed at it, and the app's
 * singletons (which outlive one test in Robolectric's class loader) bound to this test's app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String DESIGNER = "13800138000";
	protected StubServer server;
	protected MyApplication app;
	private HttpServer html;

	@Before
	public void startServer() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		new File(DatabaseHelperOrmlite.DATABASE_NAME).delete();
		HttpUtils.instance = null;
		HttpUtils.getInstance(app);
		DataTempSaveUtils.instance = null;
		NotificationManagerUtils.instance = null;
		NotificationManagerUtils.mNotificationManager = null;
		server = StubServer.start(0);
		Config.url = "http://127.0.0.1:" + server.port() + "/";
		QiniuUploadUitls.uploadHost = "127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
		if (html != null)
			html.stop(0);
	}

	/** Points the app at a server whose every reply is 200 with an HTML page, not JSON. */
	protected void serveHtml() throws Exception {
		html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", ex -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		html.start();
		Config.url = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
	}

	/** Runs the main looper, where the HTTP replies arrive, until done holds (at most ~10 s). */
	protected void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Logs the seeded designer in on the server and saves the reply as the login form does. */
	protected void login() throws Exception {
		send("POST", "users/sms", "phone=" + DESIGNER + "&type=2");
		String reply = send("PUT", "users/login", "phone=" + DESIGNER + "&code=" + server.smsCode(DESIGNER));
		Utils.saveStringSharedPreferences(app, Config.getUserFile, Config.getUserInfo, reply);
		Utils.saveStringSharedPreferences(app, Config.getUserFile, Config.getUserName, DESIGNER);
	}

	/** A plain form request to the stub server, outside the app, as the saved user if any. */
	protected String send(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url + path).openConnection();
		c.setRequestMethod(method);
		if (UserUtil.isLogin(app))
			c.setRequestProperty("Youzi-Token", UserUtil.getUserInfo(app).token);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
