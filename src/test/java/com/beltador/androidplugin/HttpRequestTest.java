/*
 * Robolectric test that runs a real HTTPS server on this machine and checks what httpRequest
 * reports to Unity as OnHttpBack callbacks. It covers a reply with a body, a reply without one, a
 * 404 and a plain http URL.
 */
package com.beltador.androidplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * httpRequest against an HTTPS server on this machine whose certificate (localhost.p12) the device
 * trusts: /ok answers 200 with "ok:" and the request body, any other path 404 "nope".
 */
public class HttpRequestTest extends PluginTestBase {

	private HttpsServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The same PKCS12 store serves as the server's key and as the client's trust anchor, so
		// the client accepts the local certificate.
		try (InputStream in = getClass().getResourceAsStream("/localhost.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// Installed as the process-wide default, so HTTPS connections opened by the plugin code
		// use this trust.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			// The body is echoed back, so the test can see it was sent: "uid=7" becomes
			// "ok:uid=7".
			byte[] reply = (ok ? "ok:" + new String(body, "UTF-8") : "nope").getBytes("UTF-8");
			// The exact byte count is sent as the content length, so the client reads to a clean
			// end.
			exchange.sendResponseHeaders(ok ? 200 : 404, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "https://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// stop(0) closes at once without waiting, freeing the port before the next test starts.
		server.stop(0);
	}

	/** Waits for the request thread's reply to reach Unity and returns its data. */
	private String reply() throws Exception {
		int before = unityMessages().size();
		// Polls up to 200 times at 25 ms, about 5 seconds. The main looper is idled each round, so
		// anything the request thread posted there can run.
		for (int i = 0; i < 200 && unityMessages().size() == before; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		// Messages arrive as "PlatformAdapter OnCallback {json}"; cutting that prefix leaves the
		// JSON.
		JSONObject message = new JSONObject(lastUnityMessage().substring("PlatformAdapter OnCallback ".length()));
		assertEquals("OnHttpBack", message.getString("callbackKey"));
		return message.getString("callbackData");
	}

	@Test
	public void httpsRepliesReachUnity() throws Exception {
		startPlugin();
		activity.setHttpCallback("NetManager", "OnHttpBack");
		activity.setHttpTimeout(5);

		activity.httpRequest(base + "/ok", "uid=7", "post");
		// The reply joins the code, the body and the third argument with no separators; success is
		// reported as code 0, not 200.
		assertEquals("HttpRetCode:0HttpRetData:ok:uid=7HttpExtData:post", reply());
		activity.httpRequest(base + "/ok", null, "get");
		// A null body still reaches the server as an empty body, so the data is just "ok:".
		assertEquals("HttpRetCode:0HttpRetData:ok:HttpExtData:get", reply());
	}

	@Test
	public void otherStatusAndNonHttpsAreReported() throws Exception {
		startPlugin();
		activity.setHttpCallback("NetManager", "OnHttpBack");

		activity.httpRequest(base + "/missing", null, "x");
		// A non-success status is passed through as its HTTP code, with the server's error body.
		assertEquals("HttpRetCode:404HttpRetData:nopeHttpExtData:x", reply());
		activity.httpRequest("http://localhost:" + server.getAddress().getPort() + "/ok", null, "y");
		String plain = reply();
		// A plain http URL sent to the HTTPS port fails and is reported as -1 with error text that
		// varies, so only the two ends are checked.
		assertTrue(plain, plain.startsWith("HttpRetCode:-1HttpRetData:") && plain.endsWith("HttpExtData:y"));
	}
}
