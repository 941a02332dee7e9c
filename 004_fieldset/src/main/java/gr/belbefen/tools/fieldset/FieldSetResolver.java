/*
 * Turns the values of the "f" request parameter into a FieldSet argument for controller methods.
 * Spring calls supportsParameter, then resolveArgument, which reads the servlet parameter map and
 * drops empty values; the BaseFieldSet constructor lowercases the rest.
 */
package gr.belbefen.tools.fieldset;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class FieldSetResolver implements HandlerMethodArgumentResolver {

    private static final String parameterName = "f";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches only these two exact declared types, not other implementations or subclasses.
        return parameter.getParameterType().equals(FieldSet.class) || parameter.getParameterType().equals(BaseFieldSet.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        HttpServletRequest request = (HttpServletRequest) webRequest.getNativeRequest();
        Map<String, String[]> parameters = request.getParameterMap();

        if (parameters == null)
            return new BaseFieldSet();
        // Each repeated f is one field, so ?f=id&f=Name gives {id, name}; values are not split on
        // commas, and a missing f gives an empty, non-null set.
        List<String> values = Arrays.stream(parameters.getOrDefault(parameterName, new String[0])).filter(x -> x != null && !x.isEmpty()).collect(Collectors.toList());
        return new BaseFieldSet(values);
    }
}
