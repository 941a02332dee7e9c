package gr.belbefen.tools.logging.filter;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Turns on binding of LoggingRequestContextProperties so the request filter can have those
 * settings injected as a bean.
 */
@Configuration
@EnableConfigurationProperties(LoggingRequestContextProperties.class)
public class LoggingRequestContextConfiguration {

}
