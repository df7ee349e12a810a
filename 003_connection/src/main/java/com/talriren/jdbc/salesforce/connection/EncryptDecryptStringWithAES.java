package com.talriren.jdbc.salesforce.connection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords of the XML config: AES (ECB, PKCS5 padding) values written as Base64 text.
 * The key is the Base64 text (16, 24 or 32 bytes) held in the file aes.key of the home folder.
 */
public class EncryptDecryptStringWithAES {

	SecretKeySpec secretKey;

	public EncryptDecryptStringWithAES(String _strHomeDir) {
		try {
			String strKey = Files.readString(Path.of(_strHomeDir, "aes.key")).trim();
			secretKey = new SecretKeySpec(Base64.getDecoder().decode(strKey), "AES");
		} catch (IOException ex) {
			throw new UncheckedIOException("Cannot read the key aes.key in " + _strHomeDir, ex);
		}
	}

	public String decrypt(String strToDecrypt) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), StandardCharsets.UTF_8);
	}

}
