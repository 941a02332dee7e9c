/*
 * Holds the MDC key names for the request logging filter, bound from configuration under the
 * prefix logging.context.request. Each field names the MDC key for one request detail; with Spring
 * Boot's relaxed binding, a property such as logging.context.request.request-id-key sets
 * requestIdKey. Fields default to null, which the filter reads as leaving that detail out of the
 * MDC.
 */
package gr.belbefen.tools.logging.filter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "logging.context.request")
public class LoggingRequestContextProperties {
    /**
     * Key for the per-request random UUID, the one detail the filter does not read from the
     * request.
     */
    private String requestIdKey;
    private String requestRemoteHostKey;
    private String requestUriKey;
    private String requestQueryStringKey;
    /**
     * Key for the full request URL, as opposed to the path alone stored under requestUriKey.
     */
    private String requestUrlKey;
    private String requestMethodKey;
    private String requestUserAgentKey;
    /**
     * Key for the raw X-Forwarded-For header value.
     */
    private String requestForwardedForKey;
    private String requestSchemeKey;
    /**
     * Key for the address of the immediate client, which may be a proxy when X-Forwarded-For is
     * present.
     */
    private String requestRemoteAddressKey;
    /**
     * Although the port is numeric, this setting is the key name and so is a String like the rest.
     */
    private String requestRemotePortKey;
    private String requestRemoteUserKey;

    public String getRequestIdKey() {
        return requestIdKey;
    }

    /**
     * Configuration-properties binding applies values to this mutable bean through these setters;
     * without them the fields would stay null.
     */
    public void setRequestIdKey(String requestIdKey) {
        this.requestIdKey = requestIdKey;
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
}
