/*
 * Spring component that implements CipherService on top of the JDK: java.util.Base64 for text
 * encoding, MessageDigest rendered as lowercase hex for hashes, and AES/CBC/PKCS5Padding for
 * decryption. The decrypt overloads chain. The one-argument form reads the default option name
 * from the symmetric encryption settings, the name form looks that name up in the options map, and
 * the AES form does the work. Key, IV and ciphertext all arrive as Base64 text, and the plaintext
 * is handed back Base64 encoded. The injected CipherProperties is the only state and is only read.
 */
package gr.belbefen.tools.cipher;

import gr.belbefen.tools.cipher.config.CipherProperties;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CipherServiceImpl implements CipherService {

	private final CipherProperties properties;

	@Autowired
	public CipherServiceImpl(CipherProperties properties) {
		this.properties = properties;
	}

	public String toBase64Safe(byte[] data) {
		if (data == null)
			return null;
		try {
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] fromBase64Safe(String data) {
		// Blank text such as "  " gives null just as null does; malformed Base64 makes decode
		// throw IllegalArgumentException, which is turned into null as well.
		if (data == null || data.isBlank())
			return null;
		try {
			return Base64.getDecoder().decode(data);
		} catch (Exception e) {
			return null;
		}
	}

	public String toSha256(String data) throws NoSuchAlgorithmException {
		// Blank input returns an empty string instead of the digest of the whitespace; otherwise
		// the UTF-8 bytes are hashed, and 32 digest bytes become 64 hex characters.
		if (data == null || data.isBlank())
			return "";
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		byte[] rawData = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));

		return bytesToHex(rawData);
	}

	public String toSha512(String data) throws NoSuchAlgorithmException {
		if (data == null || data.isBlank())
			return "";
		// SHA-512 gives 64 bytes, so the result is 128 hex characters.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
		byte[] rawData = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));

		return bytesToHex(rawData);
	}

	public String toSha1(String data) throws NoSuchAlgorithmException {
		if (data == null || data.isBlank())
			return "";
		// SHA-1 gives 20 bytes, so the result is 40 hex characters.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		byte[] rawData = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));

		return bytesToHex(rawData);
	}

	//region Ciphering

	public String decryptSymetricAes(String inputData)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// Requires getSymetricEncryption() to be non-null; a null default name ends in the
		// IllegalArgumentException of the name-based overload.
		return decryptSymetricAes(inputData, properties.getSymetricEncryption().getDefaultO());
	}

	public String decryptSymetricAes(String inputData, String optionKey)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// The map must exist, the name must be non-empty, and the name must be a key in the map;
		// the entry and its aes block may still be null and are checked next.
		if (properties.getSymetricEncryption().getOptions() != null
				&& optionKey != null && !optionKey.isEmpty()
				&& properties.getSymetricEncryption().getOptions().containsKey(optionKey)) {
			CipherProperties.CipherOption option = properties.getSymetricEncryption().getOptions().get(optionKey);
			CipherProperties.CipherOption.AES conf = option != null ? option.getAes() : null;
			if (conf != null) {
				return this.decryptSymetricAes(inputData, conf);
			}
		}
		// Every gap ends here: a missing map, name, entry or aes block gives the same error.
		throw new IllegalArgumentException("invalid configuration");
	}

	public String decryptSymetricAes(String inputData, CipherProperties.CipherOption.AES selectedOption)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// A blank or non-Base64 key decodes to null, which SecretKeySpec rejects with
		// IllegalArgumentException; cipher.init then accepts only 16, 24 or 32 key bytes for AES.
		SecretKey key = new SecretKeySpec(this.fromBase64Safe(selectedOption.getKey()), "AES");

		// CBC needs a 16-byte IV, so any other decoded length makes init throw
		// InvalidAlgorithmParameterException.
		IvParameterSpec iv = new IvParameterSpec(this.fromBase64Safe(selectedOption.getIv()));
		byte[] encrypted = this.fromBase64Safe(inputData);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// doFinal removes the PKCS5 padding. A wrong key or IV, or altered data, usually shows up
		// here as BadPaddingException, and a ciphertext length that is not a multiple of 16 shows
		// up as IllegalBlockSizeException.
		byte[] decrypted = cipher.doFinal(encrypted);

		// The plaintext bytes are returned Base64 encoded, not read as text, so callers decode
		// them themselves.
		return this.toBase64Safe(decrypted);
	}

	//endregion

	private static String bytesToHex(byte[] hash) {
		// Each byte becomes exactly two hex digits, so the builder is sized to the final length.
		StringBuilder hexString = new StringBuilder(2 * hash.length);
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xff maps the signed byte into 0..255, so byte -1 becomes 255 and
			// prints "ff" instead of "ffffffff".
			String hex = Integer.toHexString(0xff & hash[i]);
			// Values below 16 give one digit; byte 10 gives "a" and is written "0a", which keeps
			// every byte at two characters.
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}

}
