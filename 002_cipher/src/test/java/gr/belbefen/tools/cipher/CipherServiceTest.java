/*
 * Tests CipherServiceImpl in a Spring context bound from cipher.symetric-encryption properties. It
 * covers hashing to lowercase hex, Base64 helpers that give null instead of throwing, and AES
 * decryption with the default option, a named option, or an option object passed in. Ciphertexts
 * are made in the test with the JDK AES/CBC/PKCS5Padding cipher.
 */
package gr.belbefen.tools.cipher;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import gr.belbefen.tools.cipher.config.CipherConfiguration;
import gr.belbefen.tools.cipher.config.CipherProperties;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * default-o picks main as the option used when none is named; bare has a salt size but no aes
 * block.
 */
@SpringJUnitConfig({CipherConfiguration.class, CipherServiceImpl.class})
@TestPropertySource(properties = {"cipher.symetric-encryption.default-o=main",
		"cipher.symetric-encryption.options.main.aes.key=MDLvPcS7Lhv6ZTFgE7GzHw==",
		"cipher.symetric-encryption.options.main.aes.iv=ZmVkY2JhOTg3NjU0MzIxMA==",
		"cipher.symetric-encryption.options.other.aes.key=YWAaGWWhZ6eglidieV9xiV==",
		"cipher.symetric-encryption.options.other.aes.iv=MDAwMDAwMDAwMDAwMDAwMA==",
		"cipher.symetric-encryption.options.bare.salt-size=4"})
class CipherServiceTest {

	@Autowired
	private CipherService cipherService;

	// The key and IV strings are used as raw UTF-8 bytes, 16 each, so this is AES-128; the
	// ciphertext is returned in Base64.
	private static String encrypt(String plain, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	// decryptSymetricAes returns the plaintext Base64-encoded, so expected values go through this
	// helper.
	private static String base64(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void hashesAreLowercaseHexAndEmptyForBlankInput() throws Exception {
		// Digests are lowercase hex: 40 characters for SHA-1, 64 for SHA-256 and 128 for SHA-512.
		// Blank or null input gives an empty string, not null.
		assertThat(cipherService.toSha1("abc")).isEqualTo("a9993e364706816aba3e25717850c26c9cd0d89d");
		assertThat(cipherService.toSha256("abc")).isEqualTo("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
		assertThat(cipherService.toSha512("abc")).startsWith("ddaf35a193617aba").hasSize(128);
		assertThat(cipherService.toSha256(" ")).isEmpty();
		assertThat(cipherService.toSha1(null)).isEmpty();
	}

	@Test
	void base64RoundTripsAndGivesNullForBadInput() {
		// The three bytes of hi! encode to the four characters aGkh, with no padding.
		assertThat(cipherService.toBase64Safe("hi!".getBytes(StandardCharsets.UTF_8))).isEqualTo("aGkh");
		assertThat(cipherService.fromBase64Safe("aGkh")).isEqualTo("hi!".getBytes(StandardCharsets.UTF_8));
		assertThat(cipherService.toBase64Safe(null)).isNull();
		// Blank input and text that is not Base64 both give null rather than an exception.
		assertThat(cipherService.fromBase64Safe(" ")).isNull();
		assertThat(cipherService.fromBase64Safe("not base64!")).isNull();
	}

	@Test
	void decryptsWithDefaultNamedAndExplicitOptions() throws Exception {
		// With no option named, the default option main is used.
		assertThat(cipherService.decryptSymetricAes(encrypt("secret", "0123456789abcdef", "fedcba9876543210"))).isEqualTo(base64("secret"));
		assertThat(cipherService.decryptSymetricAes(encrypt("other", "abcdefghijklmnop", "0000000000000000"), "other")).isEqualTo(base64("other"));
		// An explicit option takes its key and IV in Base64.
		CipherProperties.CipherOption.AES explicit = new CipherProperties.CipherOption.AES(base64("ponmlkjihgfedcba"), base64("1111111111111111"));
		assertThat(cipherService.decryptSymetricAes(encrypt("x", "ponmlkjihgfedcba", "1111111111111111"), explicit)).isEqualTo(base64("x"));
	}

	@Test
	void unknownOrKeylessOptionIsInvalidConfiguration() {
		// An unknown option name and an option with no aes block fail the same way, with an
		// IllegalArgumentException.
		assertThatThrownBy(() -> cipherService.decryptSymetricAes("AAAA", "missing")).isInstanceOf(IllegalArgumentException.class)
				.hasMessage("invalid configuration");
		assertThatThrownBy(() -> cipherService.decryptSymetricAes("AAAA", "bare")).hasMessage("invalid configuration");
	}
}
