/*
 * Masks annotated data in serialized output: the introspector hands Jackson a masking serializer
 * for every element carrying @LogSensitive, and that serializer writes a fixed placeholder instead
 * of the real value.
 */
package gr.belbefen.tools.logging.annotation;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.Version;
import tools.jackson.databind.AnnotationIntrospector;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.cfg.MapperConfig;
import tools.jackson.databind.introspect.Annotated;
import tools.jackson.databind.ser.std.StdSerializer;

public class LogSensitiveConfig {
    public static class LogSensitiveAnnotationIntrospector extends AnnotationIntrospector {

        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public Object findSerializer(MapperConfig<?> config, Annotated annotated) {
            LogSensitive annotation = annotated.getAnnotation(LogSensitive.class);
            // Returns the class rather than an instance, so Jackson creates the serializer itself
            // through the public no-argument constructor below.
            if (annotation != null) return LogSensitiveAnnotationSerializer.class;
            return null;

        }

    }
    public static class LogSensitiveAnnotationSerializer extends StdSerializer<Object> {

        public LogSensitiveAnnotationSerializer() {
            super(Object.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializationContext ctxt) {
            // The value is never read, so whatever type the property has, it is written as the
            // same JSON string.
            gen.writeString("***");
        }
    }
}
