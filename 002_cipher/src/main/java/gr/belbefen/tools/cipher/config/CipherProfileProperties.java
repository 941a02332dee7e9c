/*
 * Binds the cipher-profiles prefix into a map of string names to string values through the
 * constructor, and the getter returns that same map.
 */
package gr.belbefen.tools.cipher.config;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "cipher-profiles")
public class CipherProfileProperties {

	private final Map<String, String> profileMap;

	public CipherProfileProperties(Map<String, String> profileMap) {
		this.profileMap = profileMap;
	}

	public Map<String, String> getProfileMap() {
		return profileMap;
	}

}
