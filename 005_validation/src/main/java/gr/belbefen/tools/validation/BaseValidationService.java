/*
 * Validates an item with a Bean Validation validator and reports each violation as a key and a
 * message, where the key is the property path unless the constraint has a failOn attribute.
 * validate groups messages by key, gathers blank keys under an empty-string key and drops repeated
 * messages; when failOn is present, buildPathParts and buildPathKey rebuild the key. Subclasses
 * supply validateForce.
 */
package gr.belbefen.tools.validation;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validator;

import org.hibernate.validator.internal.engine.path.NodeImpl;

public abstract class BaseValidationService implements ValidationService {
    /**
     * Name of the constraint annotation attribute looked up in each violation's descriptor; a
     * constraint without it keeps its plain property path as key.
     */
    private final static String failOnAttributeName = "failOn";
    protected Validator validator;

    public BaseValidationService(Validator validator) {
        this.validator = validator;
    }

    @Override
    public abstract <T> void validateForce(T item, Class<?>... groups);

    @Override
    public <T> List<Map.Entry<String, List<String>>> validate(T item, Class<?>... groups) {
        List<AbstractMap.SimpleEntry<String, String>> validations = this.doValidation(item, groups);
        Map<String, List<String>> map = new HashMap<>();
        List<String> emptyKeyMessages = new ArrayList<>();
        for (AbstractMap.SimpleEntry<String, String> validation: validations){
            // A null or blank key, for example when failOn is set and the path's first node is not
            // a NodeImpl, sends its message to one shared list.
            if (validation.getKey() == null || validation.getKey().isBlank()){
                emptyKeyMessages.add(validation.getValue());
                continue;
            }
            if (!map.containsKey(validation.getKey())) map.put(validation.getKey(), new ArrayList<>());
            map.get(validation.getKey()).add(validation.getValue());
        }

        List<Map.Entry<String, List<String>>> validationErrors = new ArrayList<>();
        if (emptyKeyMessages.size() > 0) validationErrors.add(new AbstractMap.SimpleEntry<>("", emptyKeyMessages));
        for (Map.Entry<String, List<String>> entry : map.entrySet()){
            validationErrors.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()));
        }

        validationErrors = this.ensureDistinct(validationErrors);

        return validationErrors;
    }

    private List<Map.Entry<String, List<String>>> ensureDistinct(List<Map.Entry<String, List<String>>> errors){
        List<Map.Entry<String, List<String>>> distinct = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : errors){
            // stream distinct keeps the first occurrence of each message in order, so
            // ["x","y","x"] becomes ["x","y"].
            Map.Entry<String, List<String>> distinctEntry = new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().stream().distinct().collect(Collectors.toList()));
            distinct.add(distinctEntry);
        }
        return distinct;
    }

    private <T> List<AbstractMap.SimpleEntry<String, String>> doValidation(T item, Class<?>... groups){
        List<AbstractMap.SimpleEntry<String, String>> validationErrors = new ArrayList<>();
        Set<ConstraintViolation<T>> violations = this.validator.validate(item, groups);
        for (ConstraintViolation<T> violation : violations) {
            // Any non-null failOn, even a blank one, sends the key through the path builders
            // instead of getPropertyPath().toString().
            Object failOn = violation.getConstraintDescriptor().getAttributes().get(failOnAttributeName);
            String key = violation.getPropertyPath().toString();
            if (failOn != null) {
                PathBuildResponse partBuilding = this.buildPathParts(violation, failOn);
                key = this.buildPathKey(partBuilding);
            }
            validationErrors.add(new AbstractMap.SimpleEntry<>(key, violation.getMessage()));
        }
        return validationErrors;
    }

    private static class PathBuildResponse{
        public List<String> parts;
        /**
         * Set when at least one node was replaced by failOn; buildPathKey then inserts dots
         * between parts.
         */
        public boolean customFailOnFound;
    }

    // Unnamed non-root nodes are replaced by the constraint's failOn value, when one is given
    private <T> PathBuildResponse buildPathParts(ConstraintViolation<T> violation, Object failOn){
        boolean addedCustomFailOn = false;
        List<String> parts = new ArrayList<>();
        for (Path.Node p: violation.getPropertyPath()){
            boolean isNodeImpl = p instanceof NodeImpl;
            // Stops at the first node that is not a Hibernate NodeImpl, since the root test needs
            // getParent; that node and the ones after it are left out of the key.
            if (!isNodeImpl) break;
            boolean isRoot = ((NodeImpl) p).getParent() == null;
            boolean haveFailOnOverride = !failOn.toString().isBlank();
            boolean isNodeNameSet = p.getName() != null && !p.getName().isBlank();
            if (!isRoot && !isNodeNameSet && haveFailOnOverride) {
                addedCustomFailOn = true;
                parts.add(failOn.toString());
            }
            else
                parts.add(p.toString());
        }
        PathBuildResponse response = new PathBuildResponse();
        response.customFailOnFound = addedCustomFailOn;
        response.parts = parts;
        return response;
    }

    private String buildPathKey(PathBuildResponse parts){
        String theKeyPath;
        // Without a replacement, parts are concatenated as they are, with no separator added.
        if (!parts.customFailOnFound) {
            theKeyPath = String.join("", parts.parts);
        }
        else {
            List<String> bufferPath = new ArrayList<>();
            // A part after the first gets a leading dot only if the previous buffered part is
            // non-blank and does not end with a dot: ["a","b","c"] gives "a.b.c", ["a.","b"] gives
            // "a.b" and ["","b"] gives "b".
            for (int i = 0; i < parts.parts.size(); i++){
                if (i == 0) bufferPath.add(parts.parts.get(i));
                else if (bufferPath.get(i-1) != null && !bufferPath.get(i-1).isBlank() && !bufferPath.get(i-1).endsWith("."))
                    bufferPath.add("." + parts.parts.get(i));
                else bufferPath.add(parts.parts.get(i));
            }
            theKeyPath = String.join("", bufferPath);
        }
        return theKeyPath;
    }
}
