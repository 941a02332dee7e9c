/*
 * Shortens annotated strings in serialized output: the introspector builds a trimming serializer,
 * sized from the @LogTrim annotation, for each annotated element, and that serializer writes at
 * most that many characters.
 */
package gr.belbefen.tools.logging.annotation;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.Version;
import tools.jackson.databind.AnnotationIntrospector;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.cfg.MapperConfig;
import tools.jackson.databind.introspect.Annotated;
import tools.jackson.databind.ser.std.StdSerializer;

public class LogTrimConfig {
    public static class LogTrimAnnotationIntrospector extends AnnotationIntrospector {

        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public Object findSerializer(MapperConfig<?> config, Annotated annotated) {
            LogTrim annotation = annotated.getAnnotation(LogTrim.class);
            if (annotation != null) {
                // A positive value() is the limit; zero or a negative value falls back to
                // defaultValue(). An instance is built here, not a class returned, because each
                // serializer carries its own size.
                return new LogTrimAnnotationSerializer((annotation.value() > 0) ? annotation.value() : annotation.defaultValue());
            }
            return null;

        }

    }
    public static class LogTrimAnnotationSerializer extends StdSerializer<String> {

        private int trimSize = 0;

        public LogTrimAnnotationSerializer(int trimSize) {
            super(String.class);
            this.trimSize = trimSize;
        }

        @Override
        public void serialize(String value, JsonGenerator gen, SerializationContext ctxt) {
            // Counts UTF-16 chars: with trimSize 5, "abcdefgh" is written as "abcde", while "abc"
            // or any string of exactly 5 chars is written unchanged.
            gen.writeString((value.length() > this.trimSize) ? value.substring(0, this.trimSize) : value);
        }
    }
}
