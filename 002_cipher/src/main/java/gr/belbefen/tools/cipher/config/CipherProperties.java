/*
 * Settings bound through the constructor from the cipher prefix, split into four groups: salted
 * hash, symmetric encryption, masking and digital signature. Each group is a CipherProps that
 * holds a default option name and a map of named CipherOption entries. CipherServiceImpl reads
 * only the symmetric encryption group. Within an option it reads only the aes block, whose key and
 * iv are Base64 strings.
 */
package gr.belbefen.tools.cipher.config;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.bind.ConstructorBinding;
import org.springframework.boot.context.properties.bind.DefaultValue;

@ConfigurationProperties(prefix = "cipher")
public class CipherProperties {

	/**
	 * A group absent from the configuration binds to null, and CipherServiceImpl calls
	 * getSymetricEncryption() without a null check.
	 */
	private final CipherProps saltedHash;
	private final CipherProps symetricEncryption;
	private final CipherProps masking;
	private final CipherProps digitalSignature;

	@ConstructorBinding
	public CipherProperties(CipherProps saltedHash, CipherProps symetricEncryption, CipherProps masking,
			CipherProps digitalSignature) {
		this.saltedHash = saltedHash;
		this.symetricEncryption = symetricEncryption;
		this.masking = masking;
		this.digitalSignature = digitalSignature;
	}

	public CipherProps getSaltedHash() {
		return saltedHash;
	}

	public CipherProps getSymetricEncryption() {
		return symetricEncryption;
	}

	public CipherProps getMasking() {
		return masking;
	}

	public CipherProps getDigitalSignature() {
		return digitalSignature;
	}

	public static class CipherProps {

		/**
		 * Option used when the caller names none; unless it matches a key in options, the
		 * one-argument decrypt throws IllegalArgumentException.
		 */
		private final String defaultO;
		/**
		 * Keys are the option names that the name-based decrypt overload looks up.
		 */
		private final Map<String, CipherOption> options;

		public CipherProps(String defaultO, Map<String, CipherOption> options) {
			this.defaultO = defaultO;
			this.options = options;
		}

		public String getDefaultO() {
			return defaultO;
		}

		public Map<String, CipherOption> getOptions() {
			return options;
		}

	}

	public static class CipherOption {

		private final Integer saltSize;
		private final Integer hashSize;
		/**
		 * Required for symmetric decryption; an option without it is rejected with
		 * IllegalArgumentException.
		 */
		private final CipherOption.AES aes;
		private final Character character;
		private final Integer clearBegining;
		private final Integer clearEnding;
		private final Integer atLeastPercentage;
		private final String certificatePath;
		private final String certificatePassword;

		public CipherOption(@DefaultValue("8") Integer saltSize,
				@DefaultValue("32") Integer hashSize,
				AES aes,
				@DefaultValue("*") Character character,
				@DefaultValue("2") Integer clearBegining,
				@DefaultValue("4") Integer clearEnding,
				@DefaultValue("70") Integer atLeastPercentage,
				String certificatePath,
				String certificatePassword) {
			this.saltSize = saltSize;
			this.hashSize = hashSize;
			this.aes = aes;
			this.character = character;
			this.clearBegining = clearBegining;
			this.clearEnding = clearEnding;
			this.atLeastPercentage = atLeastPercentage;
			this.certificatePath = certificatePath;
			this.certificatePassword = certificatePassword;
		}

		public Integer getSaltSize() {
			return saltSize;
		}

		public Integer getHashSize() {
			return hashSize;
		}

		public AES getAes() {
			return aes;
		}

		public Character getCharacter() {
			return character;
		}

		public Integer getClearBegining() {
			return clearBegining;
		}

		public Integer getClearEnding() {
			return clearEnding;
		}

		public Integer getAtLeastPercentage() {
			return atLeastPercentage;
		}

		public String getCertificatePath() {
			return certificatePath;
		}

		public String getCertificatePassword() {
			return certificatePassword;
		}

		public static class AES {

			/**
			 * Base64 text that is decoded before use; for AES/CBC the decoded key must be 16, 24
			 * or 32 bytes and the decoded iv must be 16 bytes.
			 */
			private final String key;
			private final String iv;

			public AES(String key, String iv) {
				this.key = key;
				this.iv = iv;
			}

			public String getKey() {
				return key;
			}

			public String getIv() {
				return iv;
			}
		}
	}
}
