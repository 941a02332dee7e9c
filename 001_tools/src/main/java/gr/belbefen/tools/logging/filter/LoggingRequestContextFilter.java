/*
 * Adds request details to the SLF4J MDC for the length of each HTTP request, so log lines written
 * while handling it can carry them. Each detail goes under a key name from the injected properties
 * and is skipped when that key is unset or, for all but the request ID, when the request yields
 * null or an empty string. doFilterInternal fills the MDC, passes the request down the chain, then
 * removes every configured key in a finally block.
 */
package gr.belbefen.tools.logging.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class LoggingRequestContextFilter extends OncePerRequestFilter {

    /**
     * Holds the MDC key names; an unset key disables both inserting and removing that detail.
     */
    @Autowired
    private LoggingRequestContextProperties properties;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        this.insertIntoMDC(request);

        try {
            filterChain.doFilter(request, response);
        } finally {
            // The MDC is bound to the thread and servlet containers reuse threads, so removing in
            // finally keeps one request's values out of later logs on that thread, even when the
            // chain throws.
            clearMDC();
        }
    }

    /**
     * Each block puts one detail only when its configured key is non-empty and the request's value
     * is non-null and non-empty.
     */
    private void insertIntoMDC(HttpServletRequest request) {
        if (this.isSet(this.properties.getRequestIdKey())) {
            // A new random UUID is generated for every request, so the ID marks one pass through
            // this filter rather than anything the client sent.
            MDC.put(this.properties.getRequestIdKey(), UUID.randomUUID().toString());
        }

        if (this.isSet(this.properties.getRequestRemoteHostKey()) && this.isSet(request.getRemoteHost())) {
            MDC.put(this.properties.getRequestRemoteHostKey(), request.getRemoteHost());
        }

        if (this.isSet(this.properties.getRequestUriKey()) && this.isSet(request.getRequestURI())) {
            MDC.put(this.properties.getRequestUriKey(), request.getRequestURI());
        }

        // getRequestURL returns a StringBuffer rather than a String, so it is checked for null
        // before toString is used.
        StringBuffer requestURL = request.getRequestURL();
        if (this.isSet(this.properties.getRequestUrlKey()) && requestURL != null && this.isSet(requestURL.toString())) {
            MDC.put(this.properties.getRequestUrlKey(), requestURL.toString());
        }

        if (this.isSet(this.properties.getRequestMethodKey()) && this.isSet(request.getMethod())) {
            MDC.put(this.properties.getRequestMethodKey(), request.getMethod());
        }

        if (this.isSet(this.properties.getRequestQueryStringKey()) && this.isSet(request.getQueryString())) {
            MDC.put(this.properties.getRequestQueryStringKey(), request.getQueryString());
        }

        if (this.isSet(this.properties.getRequestUserAgentKey()) && this.isSet(request.getHeader("User-Agent"))) {
            MDC.put(this.properties.getRequestUserAgentKey(), request.getHeader("User-Agent"));
        }

        // The header is stored as received, without splitting it into separate addresses.
        if (this.isSet(this.properties.getRequestForwardedForKey()) && this.isSet(request.getHeader("X-Forwarded-For"))) {
            MDC.put(this.properties.getRequestForwardedForKey(), request.getHeader("X-Forwarded-For"));
        }


        if (this.isSet(this.properties.getRequestSchemeKey()) && this.isSet(request.getScheme())) {
            MDC.put(this.properties.getRequestSchemeKey(), request.getScheme());
        }

        if (this.isSet(this.properties.getRequestRemoteAddressKey()) && this.isSet(request.getRemoteAddr())) {
            MDC.put(this.properties.getRequestRemoteAddressKey(), request.getRemoteAddr());
        }

        // getRemotePort returns an int, which is boxed to pick the Integer overload of isSet and
        // then turned into a string for the MDC.
        if (this.isSet(this.properties.getRequestRemotePortKey()) && this.isSet(request.getRemotePort())) {
            MDC.put(this.properties.getRequestRemotePortKey(), Integer.toString(request.getRemotePort()));
        }

        if (this.isSet(this.properties.getRequestRemoteUserKey()) && this.isSet(request.getRemoteUser())) {
            MDC.put(this.properties.getRequestRemoteUserKey(), request.getRemoteUser());
        }

    }

    /**
     * Removes every configured key whether or not insertIntoMDC actually put a value under it;
     * removing an absent key leaves the MDC unchanged.
     */
    void clearMDC() {
        if (this.isSet(this.properties.getRequestIdKey())) {
            MDC.remove(this.properties.getRequestIdKey());
        }
        if (this.isSet(this.properties.getRequestRemoteHostKey())) {
            MDC.remove(this.properties.getRequestRemoteHostKey());
        }
        if (this.isSet(this.properties.getRequestUriKey())) {
            MDC.remove(this.properties.getRequestUriKey());
        }
        if (this.isSet(this.properties.getRequestUrlKey())) {
            MDC.remove(this.properties.getRequestUrlKey());
        }
        if (this.isSet(this.properties.getRequestMethodKey())) {
            MDC.remove(this.properties.getRequestMethodKey());
        }
        if (this.isSet(this.properties.getRequestQueryStringKey())) {
            MDC.remove(this.properties.getRequestQueryStringKey());
        }
        if (this.isSet(this.properties.getRequestUserAgentKey())) {
            MDC.remove(this.properties.getRequestUserAgentKey());
        }
        if (this.isSet(this.properties.getRequestForwardedForKey())) {
            MDC.remove(this.properties.getRequestForwardedForKey());
        }
        if (this.isSet(this.properties.getRequestSchemeKey())) {
            MDC.remove(this.properties.getRequestSchemeKey());
        }
        if (this.isSet(this.properties.getRequestRemoteAddressKey())) {
            MDC.remove(this.properties.getRequestRemoteAddressKey());
        }
        if (this.isSet(this.properties.getRequestRemotePortKey())) {
            MDC.remove(this.properties.getRequestRemotePortKey());
        }
        if (this.isSet(this.properties.getRequestRemoteUserKey())) {
            MDC.remove(this.properties.getRequestRemoteUserKey());
        }
    }

    /**
     * Treats null and the empty string alike, so an empty key in configuration turns a detail off
     * just as leaving it out does.
     */
    private Boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Only a null check applies to numbers; zero counts as set.
     */
    private Boolean isSet(Integer value) {
        return value != null;
    }
}
