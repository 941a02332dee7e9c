/*
 * Provides a Jackson annotation introspector that treats any member annotated with @LogOmit as
 * ignored, so the mapper leaves that property out of its output.
 */
package gr.belbefen.tools.logging.annotation;

import tools.jackson.core.Version;
import tools.jackson.databind.AnnotationIntrospector;
import tools.jackson.databind.cfg.MapperConfig;
import tools.jackson.databind.introspect.AnnotatedMember;

public class LogOmitConfig {
    public static class LogOmitAnnotationIntrospector extends AnnotationIntrospector {
        @Override
        public Version version() {
            return Version.unknownVersion();
        }

        @Override
        public boolean hasIgnoreMarker(MapperConfig<?> config, AnnotatedMember member) {
            LogOmit annotation = member.getAnnotation(LogOmit.class);
            // Finding @LogOmit settles the answer; without it the base class decides, so other
            // ignore rules stay in effect.
            if (annotation != null) {
                return true;
            } else {
                return super.hasIgnoreMarker(config, member);
            }
        }
    }
}
