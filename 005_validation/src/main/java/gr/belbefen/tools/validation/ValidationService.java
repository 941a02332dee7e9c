/*
 * Validates an item for given groups, either through validateForce or by returning messages
 * grouped per key.
 */
package gr.belbefen.tools.validation;

import java.util.List;
import java.util.Map;

public interface ValidationService {
    <T> void validateForce(final T item, Class<?>... groups);
    <T> List<Map.Entry<String, List<String>>> validate(final T item, Class<?>... groups);
}
