/*
 * Declares the operations on a set of field names: membership queries, in-place additions and
 * replacement, and merging or prefix extraction; BaseFieldSet supplies the behavior.
 */
package gr.belbefen.tools.fieldset;

import java.util.List;
import java.util.Set;

public interface FieldSet {
    Set<String> getFields();

    Boolean hasField(String name);

    Boolean hasAnyField(List<String> names);

    Boolean hasAnyField(String... names);

    Boolean hasOtherField(String name);

    Boolean hasOtherField(List<String> names);

    Boolean isEmpty();

    FieldSet ensure(String name);

    FieldSet ensure(String... names);

    FieldSet replace(FieldSet other);

    FieldSet merge(FieldSet other);

    FieldSet extractPrefixed(String prefix);

    FieldSet extractPrefixed(List<String> prefixes);
}
