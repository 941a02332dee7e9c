/*
 * Provides a Jackson annotation introspector that gives any element annotated with @LogRename a
 * different property name when serialized; unannotated elements keep whatever name the base
 * introspector finds.
 */
package gr.belbefen.tools.logging.annotation;

import tools.jackson.core.Version;
import tools.jackson.databind.AnnotationIntrospector;
import tools.jackson.databind.PropertyName;
import tools.jackson.databind.cfg.MapperConfig;
import tools.jackson.databind.introspect.Annotated;

public class LogRenameConfig {
    public static class LogRenameAnnotationIntrospector extends AnnotationIntrospector {
        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public PropertyName findNameForSerialization(MapperConfig<?> config, Annotated annotated) {
            LogRename annotation = annotated.getAnnotation(LogRename.class);
            if (annotation != null) {
                // The annotation's value() becomes the name, with defaultValue() substituted only
                // when value() returns null.
                return new PropertyName((annotation.value() == null) ? annotation.defaultValue() : annotation.value());
            } else {
                return super.findNameForSerialization(config, annotated);
            }
        }
    }
}
