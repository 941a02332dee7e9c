/*
 * Contract for Base64 conversion, lowercase hex digests with SHA-1, SHA-256 and SHA-512, and AES
 * decryption in three forms: with no option, with an option name, or with an AES entry taken from
 * CipherProperties.
 */
package gr.belbefen.tools.cipher;

import gr.belbefen.tools.cipher.config.CipherProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Hashing methods declare NoSuchAlgorithmException because MessageDigest.getInstance does, and the
 * decrypt methods pass on every checked exception of Cipher setup and doFinal.
 */
public interface CipherService {

	public String toBase64Safe(byte[] data);

	public byte[] fromBase64Safe(String data);

	public String toSha256(String data) throws NoSuchAlgorithmException;

	public String toSha512(String data) throws NoSuchAlgorithmException;

	public String toSha1(String data) throws NoSuchAlgorithmException;

	public String decryptSymetricAes(String inputData)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

	/**
	 * optionKey names an entry in the options map of the symmetric encryption settings.
	 */
	public String decryptSymetricAes(String inputData, String optionKey)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

	/**
	 * Takes key and IV directly from the given AES settings, with no lookup by name.
	 */
	public String decryptSymetricAes(String inputData, CipherProperties.CipherOption.AES selectedOption)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

}
