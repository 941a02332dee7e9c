/*
 * Registers AuditProperties so it is bound from audit.* settings and can be injected.
 */
package gr.belbefen.tools.auditing.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({AuditProperties.class})
public class AuditConfiguration {
	
}
