/*
 * Loads an XML file of connections and preferences into nested string maps, and turns its proxy
 * preferences into a java.net.Proxy plus JVM-wide proxy credentials. readXmlConfig parses the file
 * into one map per "conexao" element, keyed by connection name, plus one map under the key
 * "preferencias"; it decrypts password fields through getEncryptDecrypt. getProxy reads the file
 * named by the strXmlConfig field and retries once after a one-second SleepUtils pause. It then
 * sets system properties and installs a default cookie handler and an authenticator that answers
 * proxy challenges. The home directory passed to the constructor feeds decryption, and the file
 * path feeds getProxy.
 */
package com.talriren.jdbc.salesforce.connection;

import java.io.File;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state besides the two paths from the constructor; every readXmlConfig call parses the
 * file again, so nothing is cached between calls.
 */
public class JiangUtils {

	private static final Logger log = LoggerFactory.getLogger(JiangUtils.class);

	/**
	 * Home directory given to every EncryptDecryptStringWithAES that getEncryptDecrypt builds; the
	 * strHomeDir argument of readXmlConfig and getProxy does not replace it.
	 */
	String strHomeDir = "";

	/**
	 * Path of the XML file that getProxy reads; readXmlConfig instead parses the path in its own
	 * parameter, which shadows this field.
	 */
	String strXmlConfig = "";

	/**
	 * Stores both paths as given; neither is checked or opened until getProxy or getEncryptDecrypt
	 * runs.
	 */
	public JiangUtils(String _strHomeDir, String _strXmlConfig) {
		strHomeDir = _strHomeDir;
		strXmlConfig = _strXmlConfig;
	}

	/**
	 * Returns a map from connection name to that connection's 19 settings, plus the key
	 * "preferencias" for the preferences map. A missing or malformed file makes parse throw, and
	 * the exception leaves this method; so does any exception other than NullPointerException
	 * raised while decrypting. Preferences are stored after the connections, so a connection named
	 * "preferencias" is replaced when a preferences element exists.
	 */
	public HashMap<String, HashMap<String, String>> readXmlConfig(String strXmlConfig, String strHomeDir)
			throws Exception {

		HashMap<String, HashMap<String, String>> mapXmlConf = new HashMap<>();

		// A relative path is resolved against the process working directory, as java.io.File does.
		File file = new File(strXmlConfig);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The parser is told not to load external general or parameter entities and not to expand
		// entity references; a parser that does not recognize a feature makes setFeature throw
		// ParserConfigurationException, which propagates.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(file);
		// normalize merges adjacent text nodes, so the item(0) lookups below see an element's
		// whole text as one child rather than only its first fragment.
		doc.getDocumentElement().normalize();

		//iterate through "conexao" elements
		NodeList nodeLst = doc.getElementsByTagName("conexao");
		// getElementsByTagName matches descendants at any depth in document order, so a "conexao"
		// nested inside another element is read too; an empty list skips the loop.
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				// Every connection map ends up with the same 19 keys, because each block below
				// stores either the found text or a default.
				HashMap<String, String> mapTmp = new HashMap<>();
				String strConnectionName;

				// OBS: a tag <nome> será usada como o nome da conexão, logo, esse valor entrará como chave do HashMap.
				//Sem essa tag, o nome usado é "JETL_SERVER". Nomes repetidos de conexões substituem a conexão
				//anterior no HashMap de mapXmlConf.
				try {
					// Each lookup follows one pattern: first matching descendant, then its first
					// child's value. When the tag is absent, item(0) is null and getChildNodes
					// throws; when the tag is empty, the child list is empty and getNodeValue
					// throws. Both NullPointerExceptions land in the catch and select the default.
					// Because the search covers all descendants, a tag inside a nested element can
					// also supply the value.
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("nome");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("nome", fstNm.item(0).getNodeValue());
					strConnectionName = fstNm.item(0).getNodeValue();
				} catch (NullPointerException ex) {
					mapTmp.put("nome", "JETL_SERVER");
					strConnectionName = "JETL_SERVER";
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("string-conexao");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("string-conexao", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("string-conexao", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("driver-class");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("driver-class", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("driver-class", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("usuario");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("usuario", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("usuario", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("senha");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					// The stored password is the decrypted text. A NullPointerException thrown
					// inside decrypt is caught like a missing tag and leaves an empty password,
					// while any other exception from decrypt aborts the whole read.
					mapTmp.put("senha",
							getEncryptDecrypt().decrypt(fstNm.item(0).getNodeValue()));
				} catch (NullPointerException ex) {

					mapTmp.put("senha", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("tipo-autenticacao");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("tipo-autenticacao", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("tipo-autenticacao", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("servidor");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("servidor", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("servidor", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("porta");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("porta", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("porta", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("tipo-banco");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("tipo-banco", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("tipo-banco", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					// Tag names match exactly, so this block reads only a server element and
					// ignores server-db-local and the other longer names that start the same way.
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("server");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("server", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("server", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("usuario-os");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("usuario-os", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("usuario-os", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("senha-os");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					// Decrypted the same way as senha, through a new EncryptDecryptStringWithAES
					// instance built for this one value.
					mapTmp.put("senha-os",
							getEncryptDecrypt().decrypt(fstNm.item(0).getNodeValue()));
				} catch (NullPointerException ex) {

					mapTmp.put("senha-os", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("tipo-conexao-os");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("tipo-conexao-os", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("tipo-conexao-os", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("homedir-os");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("homedir-os", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("homedir-os", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("servidor-os");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("servidor-os", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("servidor-os", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("server-db-local");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("server-db-local", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("server-db-local", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("server-web-local");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("server-web-local", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("server-web-local", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("server-web-port-local");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("server-web-port-local", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("server-web-port-local", "");
				}

				try {
					Element fstElmnt = (Element) fstNode;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("url-ntlm-login");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("url-ntlm-login", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("url-ntlm-login", "");
				}

				// Stored only after all 19 keys are filled, under the name resolved in the first
				// block.
				mapXmlConf.put(strConnectionName, mapTmp);
			}
		}

		//iterate through "preferencias" element
		nodeLst = doc.getElementsByTagName("preferencias");
		// Every "preferencias" element, at any depth, writes to the same key; with two such
		// elements, the later one in document order wins and the earlier map is discarded.
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				HashMap<String, String> mapTmp = new HashMap<>();
				Element fstElmnt;
				// These holders are shared by all blocks below, but each block reassigns all three
				// before reading them, so a value from one tag never carries into the next key.
				NodeList fstNmElmntLst = null;
				Element fstNmElmnt = null;
				NodeList fstNm = null;

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("diretorio-update");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("diretorio-update", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {
					mapTmp.put("diretorio-update", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("proxy-server");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("proxy-server", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {
					mapTmp.put("proxy-server", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("proxy-port");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("proxy-port", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("proxy-port", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("proxy-user");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("proxy-user", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("proxy-user", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("proxy-password");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					// proxy-password is decrypted here, so the system properties and the
					// authenticator set up in getProxy receive plain text.
					mapTmp.put("proxy-password",
							getEncryptDecrypt().decrypt(fstNm.item(0).getNodeValue()));
				} catch (NullPointerException ex) {

					mapTmp.put("proxy-password", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("proxy-domain");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("proxy-domain", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("proxy-domain", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("max-line-editor");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();
					mapTmp.put("max-line-editor", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					// Unlike most keys, a few preferences fall back to non-empty defaults: this
					// one, look-and-feel, language and the two dbeaver paths.
					mapTmp.put("max-line-editor", "10000");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("update-jetl-lib-name");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("update-jetl-lib-name", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("update-jetl-lib-name", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("update-jetl-lib-size");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("update-jetl-lib-size", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("update-jetl-lib-size", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("auto-update-menu");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("auto-update-menu", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("auto-update-menu", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("cache-jobworkflow");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("cache-jobworkflow", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("cache-jobworkflow", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("check-update-on-start");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("check-update-on-start", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("check-update-on-start", "");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("look-and-feel");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("look-and-feel", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("look-and-feel", "Default");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("language");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("language", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("language", "pt_BR");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("dbeaver-home");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("dbeaver-home", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					// The {JETL_HOME} token is stored literally; nothing in this class replaces it
					// with a real directory.
					mapTmp.put("dbeaver-home", "{JETL_HOME}\\dbeaver\\win32_x64\\dbeaver");
				}

				try {
					fstElmnt = (Element) fstNode;
					fstNmElmntLst = fstElmnt.getElementsByTagName("dbeaver-settings");
					fstNmElmnt = (Element) fstNmElmntLst.item(0);
					fstNm = fstNmElmnt.getChildNodes();

					mapTmp.put("dbeaver-settings", fstNm.item(0).getNodeValue());
				} catch (NullPointerException ex) {

					mapTmp.put("dbeaver-settings", "{JETL_HOME}\\conf\\dbeaver-conf");
				}

				// versao is a fixed constant set on each preferences map; the file is not
				// consulted for it.
				mapTmp.put("versao", "5.13.8");

				mapXmlConf.put("preferencias", mapTmp);
			}
		}

		// With no conexao or preferencias elements the result is an empty map, not null.
		return mapXmlConf;
	}

	/**
	 * Builds an HTTP proxy from the preferences. As side effects that outlive the call, it sets
	 * JVM system properties and replaces the JVM-wide default CookieHandler and Authenticator. The
	 * argument is only logged and forwarded to readXmlConfig; the file read is the one named by
	 * the strXmlConfig field.
	 */
	public Proxy getProxy(String strHomeDir) {
		log.info("getProxy: " + strHomeDir);
		// Starts as an empty map so that, if both reads fail, every get below returns null and the
		// method returns null without setting anything.
		HashMap<String, String> mapPreferencias = new HashMap<>();

		try {
			HashMap<String, HashMap<String, String>> mapTmp = readXmlConfig(strXmlConfig, strHomeDir);

			// Scanning the keys leaves mapPreferencias as the empty map when the file has no
			// preferences element, so the checks below see null values instead of calling get on a
			// null map.
			for (String key : mapTmp.keySet()) {
				if (key.equals("preferencias")) {
					mapPreferencias = mapTmp.get(key);

				}
			}
		} catch (Exception ex) {
			log.error(ex.toString());
			log.info("will wait for 1 second...");

			// Only one retry is made; if it also fails, the error is logged and the method
			// continues with whatever mapPreferencias holds.
			try {
				// Aguarda um pouco e tenta ler o xml mais uma vez
				SleepUtils sleepUtils = new SleepUtils();
				// Single retry after a one-second pause; the argument counts seconds.
				sleepUtils.sleep(1);
				HashMap<String, HashMap<String, String>> mapTmp = readXmlConfig(strXmlConfig, strHomeDir);

				for (String key : mapTmp.keySet()) {
					if (key.equals("preferencias")) {
						mapPreferencias = mapTmp.get(key);

					}
				}
			} catch (Exception ex2) {
				log.error(ex2.toString());
			}

		}

		Proxy proxy = null;
		log.info("proxy-server:" + mapPreferencias.get("proxy-server"));

		// A non-empty proxy-server is required for a Proxy, and the port must then parse as an
		// integer: an empty or non-numeric proxy-port makes Integer.valueOf throw
		// NumberFormatException out of this method. Example: proxy-server p1 with proxy-port 8080
		// gives an HTTP Proxy at p1:8080.
		if (mapPreferencias.get("proxy-server") != null && !mapPreferencias.get("proxy-server").equals("")) {

			// An empty value for these JDK properties leaves no authentication scheme disabled, so
			// Basic credentials can also be used for proxy tunnelling and proxying.
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");

			// The authenticator below compares each challenge against these custom properties.
			// They are set only here, so when proxy-user is given without proxy-server the
			// authenticator falls back to an empty host and port 80.
			System.setProperty("jetl.proxyHost", mapPreferencias.get("proxy-server"));
			System.setProperty("jetl.proxyPort", mapPreferencias.get("proxy-port"));

			proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(mapPreferencias.get("proxy-server"),
							Integer.valueOf(mapPreferencias.get("proxy-port")).intValue()));

		}

		// Credentials are configured separately from the Proxy object and depend only on
		// proxy-user. The same user, password and domain go under both the http and https
		// prefixes, so the authenticator finds them whichever protocol is asking.
		if (mapPreferencias.get("proxy-user") != null && !mapPreferencias.get("proxy-user").equals("")) {

			System.setProperty("http.proxyUser", mapPreferencias.get("proxy-user"));
			System.setProperty("http.proxyPassword", mapPreferencias.get("proxy-password"));
			System.setProperty("https.proxyUser", mapPreferencias.get("proxy-user"));
			System.setProperty("https.proxyPassword", mapPreferencias.get("proxy-password"));
			System.setProperty("http.proxyDomain", mapPreferencias.get("proxy-domain"));
			System.setProperty("https.proxyDomain", mapPreferencias.get("proxy-domain"));

			// http.auth.ntlm.domain is the JDK property for the NTLM domain; it is set only when a
			// domain is given.
			if (mapPreferencias.get("proxy-domain") != null && !mapPreferencias.get("proxy-domain").equals("")) {
				System.setProperty("http.auth.ntlm.domain", mapPreferencias.get("proxy-domain"));
			}

			// A null store makes CookieManager use its default in-memory store, and ACCEPT_ALL
			// keeps cookies from any server; this replaces any handler installed earlier in the
			// JVM.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

			// Installed as the process-wide default, this authenticator answers every
			// authentication request in the JVM and replaces any earlier one. It returns null for
			// server challenges and for proxies other than the configured host and port.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {

					if (getRequestorType() == RequestorType.PROXY) {
						// The requesting protocol, lowercased, picks the property prefix; a
						// challenge over https reads https.proxyUser, https.proxyPassword and
						// https.proxyDomain.
						String prot = getRequestingProtocol().toLowerCase();
						String host = System.getProperty("jetl.proxyHost", "");
						String port = System.getProperty("jetl.proxyPort", "80");

						String user = System.getProperty(prot + ".proxyUser", "");
						String password = System.getProperty(prot + ".proxyPassword", "");
						String domain = System.getProperty(prot + ".proxyDomain", "");

						if (domain != null && !domain.isEmpty()) {
							user = domain + "\\" + user;
						}

						// Credentials are given only when the challenger's host equals
						// jetl.proxyHost, ignoring case, and its port equals jetl.proxyPort; a
						// different port on the same host gets null.
						if (getRequestingHost().equalsIgnoreCase(host)) {
							if (Integer.parseInt(port) == getRequestingPort()) {
								return new PasswordAuthentication(user, password.toCharArray());
							}
						}
					}

					return null;
				}
			});

		}

		// Null when no proxy-server was configured or the file could not be read; a null result
		// does not undo any credential properties or authenticator set above.
		return proxy;

	}

	/**
	 * Creates a new instance from the strHomeDir field on every call, so readXmlConfig builds one
	 * per encrypted value it decodes.
	 */
	public EncryptDecryptStringWithAES getEncryptDecrypt() {
		try {
			return new EncryptDecryptStringWithAES(strHomeDir);
		} catch (Exception ex) {

			return new EncryptDecryptStringWithAES(strHomeDir);
		}
	}

}
