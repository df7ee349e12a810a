/*
 * Tests JiangUtils against an XML config and an aes.key file written into a temporary home folder.
 * Passwords are encrypted here with the same AES/ECB/PKCS5 scheme and Base64 text that the
 * decrypter expects. getProxy changes process-wide state (system properties, the default
 * Authenticator), so every test saves that state first and restores it afterwards.
 */
package com.talriren.jdbc.salesforce.connection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JiangUtilsTest {

	/**
	 * Two different 16-byte AES keys; values encrypted under KEY fail padding checks when
	 * decrypted with OTHER_KEY.
	 */
	static final byte[] KEY = filled(1), OTHER_KEY = filled(2);

	/**
	 * Encrypted once at class load with KEY, so a test must write KEY to aes.key to read these
	 * values back.
	 */
	static final String PREFS = "<preferencias><proxy-server>127.0.0.1</proxy-server><proxy-port>3128</proxy-port>"
			+ "<proxy-user>usuario</proxy-user><proxy-password>" + encrypt("proxy-pw") + "</proxy-password>"
			+ "<proxy-domain>DOM</proxy-domain></preferencias>";

	static final String CONEXAO = "<conexao><nome>vendas</nome><string-conexao>jdbc:sqlite:v.db</string-conexao>"
			+ "<senha>" + encrypt("segredo") + "</senha><senha-os>" + encrypt("os-pw") + "</senha-os></conexao>";

	@TempDir
	Path home;

	Path xml;

	Properties savedProperties;

	Authenticator savedAuthenticator;

	CookieHandler savedCookieHandler;

	@BeforeEach
	void save() {
		xml = home.resolve("config.xml");
		// Cloned because getProperties returns the live object; restore then swaps the whole set
		// back, dropping properties such as jetl.proxyHost.
		savedProperties = (Properties) System.getProperties().clone();
		savedAuthenticator = Authenticator.getDefault();
		savedCookieHandler = CookieHandler.getDefault();
	}

	@AfterEach
	void restore() {
		System.setProperties(savedProperties);
		Authenticator.setDefault(savedAuthenticator);
		CookieHandler.setDefault(savedCookieHandler);
	}

	static byte[] filled(int b) {
		byte[] key = new byte[16];
		Arrays.fill(key, (byte) b);
		return key;
	}

	static String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * A null key or body leaves that file as it is, or absent, so tests can model a missing key or
	 * an XML written later. A body is wrapped in the configuracao root.
	 */
	JiangUtils setUp(byte[] key, String body) throws Exception {
		if (key != null) {
			// The trailing newline checks that the key text is trimmed before decoding.
			Files.writeString(home.resolve("aes.key"), Base64.getEncoder().encodeToString(key) + "\n");
		}
		if (body != null) {
			Files.writeString(xml, "<configuracao>" + body + "</configuracao>");
		}
		return new JiangUtils(home.toString(), xml.toString());
	}

	HashMap<String, HashMap<String, String>> read(JiangUtils jiangUtils) throws Exception {
		return jiangUtils.readXmlConfig(xml.toString(), home.toString());
	}

	@Test
	void readXmlConfigKeysConnectionsByNameAndDecryptsPasswords() throws Exception {
		HashMap<String, HashMap<String, String>> conf = read(setUp(KEY, CONEXAO + PREFS));

		assertEquals(java.util.Set.of("vendas", "preferencias"), conf.keySet());
		HashMap<String, String> vendas = conf.get("vendas");
		assertEquals("vendas", vendas.get("nome"));
		assertEquals("jdbc:sqlite:v.db", vendas.get("string-conexao"));
		assertEquals("segredo", vendas.get("senha"));
		assertEquals("os-pw", vendas.get("senha-os"));
		HashMap<String, String> prefs = conf.get("preferencias");
		assertEquals("3128", prefs.get("proxy-port"));
		assertEquals("proxy-pw", prefs.get("proxy-password"));
	}

	@Test
	void getProxyBuildsHttpProxyAndAnswersOnlyItsChallenge() throws Exception {
		Proxy proxy = setUp(KEY, CONEXAO + PREFS).getProxy(home.toString());

		assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128)), proxy);
		assertEquals("127.0.0.1", System.getProperty("jetl.proxyHost"));
		PasswordAuthentication auth = challenge(3128, Authenticator.RequestorType.PROXY);
		// The user name is the domain, a backslash, then the user.
		assertEquals("DOM\\usuario", auth.getUserName());
		assertEquals("proxy-pw", new String(auth.getPassword()));
		// Only a proxy request on the configured port gets credentials; another port or a server
		// request gets null.
		assertNull(challenge(8080, Authenticator.RequestorType.PROXY));
		assertNull(challenge(3128, Authenticator.RequestorType.SERVER));
	}

	static PasswordAuthentication challenge(int port, Authenticator.RequestorType type) {
		return Authenticator.requestPasswordAuthentication("127.0.0.1", null, port, "http", "", "basic", null, type);
	}

	@Test
	void getProxyReadsAgainAfterOneSecondWhenTheFirstReadFails() throws Exception {
		// The XML does not exist yet; the writer creates it after 300 ms. getProxy can only return
		// a proxy if it reads again after its first failure, and the elapsed time shows the wait
		// was at least one second.
		JiangUtils jiangUtils = setUp(KEY, null);
		Thread writer = new Thread(() -> {
			try {
				Thread.sleep(300);
				Files.writeString(xml, "<configuracao>" + PREFS + "</configuracao>");
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		writer.start();

		long start = System.nanoTime();
		Proxy proxy = jiangUtils.getProxy(home.toString());
		long elapsedMs = (System.nanoTime() - start) / 1_000_000;
		writer.join();

		assertNotNull(proxy);
		assertTrue(elapsedMs >= 1000, "waited " + elapsedMs + " ms");

		start = System.nanoTime();
		// The argument is in seconds: sleep(1) must take at least 1000 ms.
		new SleepUtils().sleep(1);
		elapsedMs = (System.nanoTime() - start) / 1_000_000;
		assertTrue(elapsedMs >= 1000, "slept " + elapsedMs + " ms for one second");
	}

	@Test
	void missingNameAndTagsTakeDefaults() throws Exception {
		// The connection has no nome and an empty senha element, and preferencias is empty, so
		// defaults must fill them.
		HashMap<String, HashMap<String, String>> conf = read(setUp(KEY,
				"<conexao><string-conexao>s</string-conexao><senha/></conexao><preferencias/>"));

		// A connection without a name is stored under JETL_SERVER.
		HashMap<String, String> conexao = conf.get("JETL_SERVER");
		assertEquals("JETL_SERVER", conexao.get("nome"));
		assertEquals("s", conexao.get("string-conexao"));
		assertEquals("", conexao.get("senha"));
		assertEquals("", conexao.get("usuario"));
		// Defaults fill every known connection tag, giving 19 keys even though the XML names only
		// two.
		assertEquals(19, conexao.size());
		HashMap<String, String> prefs = conf.get("preferencias");
		assertEquals("", prefs.get("proxy-server"));
		assertEquals("10000", prefs.get("max-line-editor"));
		assertEquals("Default", prefs.get("look-and-feel"));
		assertEquals("pt_BR", prefs.get("language"));
		assertEquals("{JETL_HOME}\\conf\\dbeaver-conf", prefs.get("dbeaver-settings"));
		assertEquals("5.13.8", prefs.get("versao"));
	}

	@Test
	void wrongOrMissingKeyFailsTheReadAndGivesNoProxy() throws Exception {
		// Building JiangUtils without aes.key succeeds; the key is read only when the config is
		// read, which then fails.
		JiangUtils jiangUtils = setUp(null, CONEXAO + PREFS);
		assertThrows(UncheckedIOException.class, () -> read(jiangUtils));

		// The returned object is discarded; writing OTHER_KEY changes what the first object
		// decrypts with. This shows the key is read again on each read.
		setUp(OTHER_KEY, null);
		assertThrows(javax.crypto.BadPaddingException.class, () -> read(jiangUtils));
		// A failed read makes getProxy return null and leave the default Authenticator unchanged.
		assertNull(jiangUtils.getProxy(home.toString()));
		assertSame(savedAuthenticator, Authenticator.getDefault());
	}

	@Test
	void noPreferencesGivesNoProxy() throws Exception {
		// Without preferencias, no proxy is built and jetl.proxyHost is never set.
		JiangUtils jiangUtils = setUp(KEY, CONEXAO);

		assertEquals(java.util.Set.of("vendas"), read(jiangUtils).keySet());
		assertNull(jiangUtils.getProxy(home.toString()));
		assertNull(System.getProperty("jetl.proxyHost"));
	}
}
