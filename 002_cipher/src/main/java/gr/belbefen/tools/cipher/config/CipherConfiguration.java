/*
 * Registers CipherProperties and CipherProfileProperties as configuration-properties beans, bound
 * from the cipher and cipher-profiles prefixes, and receives both through its constructor.
 */
package gr.belbefen.tools.cipher.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({CipherProperties.class, CipherProfileProperties.class})
public class CipherConfiguration {

	private final CipherProfileProperties cipherProfiles;
	private final CipherProperties properties;

	public CipherConfiguration(CipherProfileProperties cipherProfiles, CipherProperties properties) {
		this.cipherProfiles = cipherProfiles;
		this.properties = properties;
	}

}
