/*
 * Sets up cross-origin (CORS) rules for every request path, built from the bound CorsProperties,
 * and only when web.cors.enabled is "true". The returned WebMvcConfigurer copies each configured
 * setting onto one registration. A setting left null is skipped, so that aspect keeps the
 * registration's default.
 */
package gr.belbefen.tools.web.cors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableConfigurationProperties(CorsProperties.class)
public class CorsConfiguration {

	private final CorsProperties properties;

	@Autowired
	public CorsConfiguration(CorsProperties properties) {
		this.properties = properties;
	}

	@Bean
	@ConditionalOnProperty(prefix = "web.cors", name = "enabled", havingValue = "true", matchIfMissing = false)
	public WebMvcConfigurer corsConfigurer() {
		return new WebMvcConfigurer() {
			@Override
			public void addCorsMappings(CorsRegistry registry) {
				CorsRegistration registration = registry.addMapping("/**");
				if (properties.getAllowedOrigins() != null)
					registration.allowedOrigins(properties.getAllowedOrigins().toArray(new String[0]));
				if (properties.getAllowedMethods() != null)
					registration.allowedMethods(properties.getAllowedMethods().toArray(new String[0]));
				if (properties.getAllowedHeaders() != null)
					registration.allowedHeaders(properties.getAllowedHeaders().toArray(new String[0]));
				if (properties.getExposedHeaders() != null)
					registration.exposedHeaders(properties.getExposedHeaders().toArray(new String[0]));
				if (properties.getAllowCredentials() != null)
					registration.allowCredentials(properties.getAllowCredentials());
			}
		};
	}
}
