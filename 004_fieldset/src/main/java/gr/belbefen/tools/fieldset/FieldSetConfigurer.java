/*
 * Adds a new FieldSetResolver to Spring MVC's argument resolvers, so controller methods can
 * declare a FieldSet or BaseFieldSet parameter filled from the request.
 */
package gr.belbefen.tools.fieldset;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class FieldSetConfigurer implements WebMvcConfigurer {

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new FieldSetResolver());
    }
}
