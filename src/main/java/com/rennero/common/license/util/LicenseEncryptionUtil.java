package com.rennero.common.license.util;

import com.rennero.raymedi.common.util.SetupConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LicenseEncryptionUtil {

	/**
	 * Blowfish-encrypts the text and gives it in Base64. A null key takes the key of the settings
	 * file (license.encryption_key), which the installation sets.
	 */
	public static String encryptString(String text, String key) throws Exception {
		// Only null falls back to the settings key. An empty argument is refused below, not
		// replaced.
		if (key == null) {
			key = SetupConfig.getProperty("license.encryption_key");
		}
		if (key.isEmpty()) {
			throw new IllegalStateException("license.encryption_key is not set");
		}
		// The provider's default mode and padding apply, so decryption must use the same defaults.
		Cipher cipher = Cipher.getInstance("Blowfish");
		// The key's UTF-8 bytes are the key. Blowfish takes 4 to 56 bytes, and a key outside that
		// fails in init.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
