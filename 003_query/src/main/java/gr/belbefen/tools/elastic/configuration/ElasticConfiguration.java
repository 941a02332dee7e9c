package gr.belbefen.tools.elastic.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Registers ElasticProperties so the "elastic.query.*" settings bind to it and can be injected.
 */
@Configuration
@EnableConfigurationProperties({ElasticProperties.class})
public class ElasticConfiguration {

}
