/*
 * Serializes arbitrary objects to JSON for log output. It uses a Jackson mapper whose annotation
 * handling chains the Log rename, sensitive, omit and trim introspectors plus a rule that drops
 * nulls. The mapper is built once in the constructor and reused by toJsonSafe, which never throws.
 */
package gr.belbefen.tools.logging;

import com.fasterxml.jackson.annotation.JsonInclude;

import gr.belbefen.tools.logging.annotation.LogOmitConfig;
import gr.belbefen.tools.logging.annotation.LogRenameConfig;
import gr.belbefen.tools.logging.annotation.LogSensitiveConfig;
import gr.belbefen.tools.logging.annotation.LogTrimConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.core.Version;
import tools.jackson.databind.AnnotationIntrospector;
import tools.jackson.databind.cfg.MapperConfig;
import tools.jackson.databind.introspect.Annotated;
import tools.jackson.databind.introspect.AnnotationIntrospectorPair;
import tools.jackson.databind.json.JsonMapper;

public class LogJsonSerializer {
    private static final Logger logger = LoggerFactory.getLogger(LogJsonSerializer.class);
    private final JsonMapper logObjectMapper;

    /**
     * Starts from a no-op introspector and pairs each new one as secondary behind the chain built
     * so far, so earlier entries act as primary.
     */
    public LogJsonSerializer() {
        AnnotationIntrospector introspector = AnnotationIntrospector.nopInstance();
        introspector = AnnotationIntrospectorPair.pair(introspector, new NonNullAnnotationIntrospector());
        introspector = AnnotationIntrospectorPair.pair(introspector, new LogRenameConfig.LogRenameAnnotationIntrospector());
        introspector = AnnotationIntrospectorPair.pair(introspector, new LogSensitiveConfig.LogSensitiveAnnotationIntrospector());
        introspector = AnnotationIntrospectorPair.pair(introspector, new LogOmitConfig.LogOmitAnnotationIntrospector());
        introspector = AnnotationIntrospectorPair.pair(introspector, new LogTrimConfig.LogTrimAnnotationIntrospector());

        this.logObjectMapper = JsonMapper.builder().annotationIntrospector(introspector).build();
    }

    /**
     * Answers NON_NULL for every annotated element, for both the value and its contents, so null
     * properties and null entries such as map values are left out.
     */
    private static class NonNullAnnotationIntrospector extends AnnotationIntrospector {

        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public JsonInclude.Value findPropertyInclusion(MapperConfig<?> config, Annotated a) {
            return JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL);
        }

    }
    
    /**
     * Null in gives null out, and any serialization failure is logged and also yields null, so
     * callers must handle null rather than catch exceptions.
     */
    public String toJsonSafe(Object item) {
    	if (item == null) return null;
    	try { 
    		return this.logObjectMapper.writeValueAsString(item);
    	} catch (Exception ex) {
    		logger.error("Could not serialize log message", ex);
    		return null;
    	}
    }
}
