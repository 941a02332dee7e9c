/*
 * Holds the audit settings bound from properties under the audit prefix, such as audit.enable or
 * audit.request-uri-key using Spring Boot's relaxed names. One flag switches tracking on or off.
 * Every other field names the MDC key that AuditServiceImpl reads for one request or principal
 * attribute. An unset or empty key name means that attribute is never copied into an entry.
 */
package gr.belbefen.tools.auditing.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "audit")
public class AuditProperties {
	
	/**
	 * Checked by every AuditServiceImpl.track call; false makes tracking a no-op.
	 */
	private Boolean enable;
	/**
	 * Request key names: each value is looked up in the MDC, and the value found is stored under
	 * that same name inside the entry's invoker map.
	 */
	private String requestRemoteHostKey;
	private String requestUriKey;
	private String requestQueryStringKey;
	private String requestUrlKey;
	private String requestMethodKey;
	private String requestUserAgentKey;
	private String requestForwardedForKey;
	private String requestSchemeKey;
	private String requestRemoteAddressKey;
	private String requestRemotePortKey;
	private String requestRemoteUserKey;
	/**
	 * Principal key names, handled like the request keys but collected under the entry's usr map.
	 */
	private String principalSubjectKey;
	private String principalNameKey;
	private String principalClientKey;
		
	public Boolean getEnable() {
		return enable;
	}

	/**
	 * Called by Spring during binding. Because the service reads this flag on every call, changing
	 * it later on the same bean also switches tracking.
	 */
	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public String getRequestRemoteHostKey() {
		return requestRemoteHostKey;
	}

	public void setRequestRemoteHostKey(String requestRemoteHostKey) {
		this.requestRemoteHostKey = requestRemoteHostKey;
	}

	public String getRequestUriKey() {
		return requestUriKey;
	}

	public void setRequestUriKey(String requestUriKey) {
		this.requestUriKey = requestUriKey;
	}

	public String getRequestQueryStringKey() {
		return requestQueryStringKey;
	}

	public void setRequestQueryStringKey(String requestQueryStringKey) {
		this.requestQueryStringKey = requestQueryStringKey;
	}

	public String getRequestUrlKey() {
		return requestUrlKey;
	}

	public void setRequestUrlKey(String requestUrlKey) {
		this.requestUrlKey = requestUrlKey;
	}

	public String getRequestMethodKey() {
		return requestMethodKey;
	}

	public void setRequestMethodKey(String requestMethodKey) {
		this.requestMethodKey = requestMethodKey;
	}

	public String getRequestUserAgentKey() {
		return requestUserAgentKey;
	}

	public void setRequestUserAgentKey(String requestUserAgentKey) {
		this.requestUserAgentKey = requestUserAgentKey;
	}

	public String getRequestForwardedForKey() {
		return requestForwardedForKey;
	}

	public void setRequestForwardedForKey(String requestForwardedForKey) {
		this.requestForwardedForKey = requestForwardedForKey;
	}

	public String getRequestSchemeKey() {
		return requestSchemeKey;
	}

	public void setRequestSchemeKey(String requestSchemeKey) {
		this.requestSchemeKey = requestSchemeKey;
	}

	public String getRequestRemoteAddressKey() {
		return requestRemoteAddressKey;
	}

	public void setRequestRemoteAddressKey(String requestRemoteAddressKey) {
		this.requestRemoteAddressKey = requestRemoteAddressKey;
	}

	public String getRequestRemotePortKey() {
		return requestRemotePortKey;
	}

	public void setRequestRemotePortKey(String requestRemotePortKey) {
		this.requestRemotePortKey = requestRemotePortKey;
	}

	public String getRequestRemoteUserKey() {
		return requestRemoteUserKey;
	}

	public void setRequestRemoteUserKey(String requestRemoteUserKey) {
		this.requestRemoteUserKey = requestRemoteUserKey;
	}

	public String getPrincipalSubjectKey() {
		return principalSubjectKey;
	}

	public void setPrincipalSubjectKey(String principalSubjectKey) {
		this.principalSubjectKey = principalSubjectKey;
	}

	public String getPrincipalNameKey() {
		return principalNameKey;
	}

	public void setPrincipalNameKey(String principalNameKey) {
		this.principalNameKey = principalNameKey;
	}

	public String getPrincipalClientKey() {
		return principalClientKey;
	}

	public void setPrincipalClientKey(String principalClientKey) {
		this.principalClientKey = principalClientKey;
	}

}
