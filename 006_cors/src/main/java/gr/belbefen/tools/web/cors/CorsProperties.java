/*
 * Holds the CORS settings as nullable lists and a nullable flag, with the getter and setter pairs
 * that property binding uses to fill them.
 */
package gr.belbefen.tools.web.cors;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "web.cors.*" settings. A list left unset stays null, so Spring's default applies to
 * it.
 */
@ConfigurationProperties(prefix = "web.cors")
public class CorsProperties {

	/**
	 * Each list binds from a comma-separated value, so web.cors.allowed-methods=GET,POST yields
	 * two entries.
	 */
	private List<String> allowedOrigins;
	private List<String> allowedMethods;
	private List<String> allowedHeaders;
	private List<String> exposedHeaders;
	/**
	 * A Boolean rather than boolean, so an unset value stays null instead of reading as false.
	 */
	private Boolean allowCredentials;

	public List<String> getAllowedOrigins() {
		return allowedOrigins;
	}

	public void setAllowedOrigins(List<String> allowedOrigins) {
		this.allowedOrigins = allowedOrigins;
	}

	public List<String> getAllowedMethods() {
		return allowedMethods;
	}

	public void setAllowedMethods(List<String> allowedMethods) {
		this.allowedMethods = allowedMethods;
	}

	public List<String> getAllowedHeaders() {
		return allowedHeaders;
	}

	public void setAllowedHeaders(List<String> allowedHeaders) {
		this.allowedHeaders = allowedHeaders;
	}

	public List<String> getExposedHeaders() {
		return exposedHeaders;
	}

	public void setExposedHeaders(List<String> exposedHeaders) {
		this.exposedHeaders = exposedHeaders;
	}

	public Boolean getAllowCredentials() {
		return allowCredentials;
	}

	public void setAllowCredentials(Boolean allowCredentials) {
		this.allowCredentials = allowCredentials;
	}
}
