/*
 * Holds a case-insensitive set of field names: every name is lowercased when stored, and query
 * names are lowercased before lookup. A null backing set means nothing was given, so queries treat
 * it as empty and ensure creates it when first needed. Prefix extraction hands a nested object the
 * dotted names meant for it, and the static helpers build such names or fall back to defaults.
 */
package gr.belbefen.tools.fieldset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BaseFieldSet implements FieldSet {

    /**
     * Separator used by asIndexer and asIndexerPrefix, so a nested field reads parent.child.
     */
    public final static String INDEXER_PREFIX = ".";

    /**
     * Stays null until a non-null collection arrives or ensure runs; getFields returns it as is,
     * so callers may get null.
     */
    private Set<String> fields;

    public BaseFieldSet() {
    }

    public BaseFieldSet(Collection<String> fields) {
        if (fields != null)
            this.fields = fields.stream().map(String::toLowerCase).collect(Collectors.toSet());
    }

    public BaseFieldSet(String... fields) {
        if (fields != null)
            this.fields = Arrays.stream(fields).map(String::toLowerCase).collect(Collectors.toSet());
    }

    @Override
    public Set<String> getFields() {
        return this.fields;
    }

    public void setFields(Set<String> fields) {
        if (fields == null)
            return;
        this.fields = fields.stream().map(String::toLowerCase).collect(Collectors.toSet());
    }

    @Override
    public Boolean hasField(String name) {
        if (this.fields == null)
            return false;
        return this.fields.contains(name.toLowerCase());
    }

    @Override
    public Boolean hasAnyField(List<String> names) {
        if (this.fields == null)
            return false;
        return names.stream().map(String::toLowerCase).anyMatch(x -> this.fields.contains(x));
    }

    @Override
    public Boolean hasAnyField(String... names) {
        if (names == null || names.length == 0)
            return false;
        return this.hasAnyField(Arrays.asList(names));
    }

    /**
     * True when a field other than name exists: {id, name} with "ID" gives size 2 > 1, true; {id}
     * alone gives false; {name} lacks id but is non-empty, so true.
     */
    @Override
    public Boolean hasOtherField(String name) {
        if (this.fields == null)
            return false;
        if (!this.fields.contains(name.toLowerCase()))
            return !this.fields.isEmpty();
        return this.fields.size() > 1;
    }

    @Override
    public Boolean hasOtherField(List<String> names) {
        if (this.fields == null)
            return false;
        // Query names go into a lowercased set; the result is true once a stored field is not
        // among them, so an empty list makes any non-empty set true.
        Set<String> namesSet = names.stream().map(x -> x == null ? null : x.toLowerCase()).collect(Collectors.toCollection(HashSet::new));
        return this.fields.stream().anyMatch(x -> !namesSet.contains(x));

    }

    @Override
    public Boolean isEmpty() {
        if (this.fields == null)
            return true;
        return this.fields.size() == 0;
    }

    @Override
    public FieldSet ensure(String name) {
        if (this.fields == null)
            this.fields = new HashSet<>();
        this.fields.add(name.toLowerCase());
        return this;
    }

    @Override
    public FieldSet ensure(String... names) {
        if (names == null || names.length == 0)
            return this;
        if (this.fields == null)
            this.fields = new HashSet<>();
        this.fields.addAll(Arrays.stream(names).map(String::toLowerCase).collect(Collectors.toList()));
        return this;
    }

    @Override
    public FieldSet replace(FieldSet other) {
        // Takes a lowercased copy of the other set, or null when other holds null.
        this.fields = other.getFields() == null ? null : other.getFields().stream().map(String::toLowerCase).collect(Collectors.toSet());
        return this;
    }

    /**
     * Builds a new instance from both sets, leaving both unchanged; duplicates collapse in the
     * constructor.
     */
    @Override
    public FieldSet merge(FieldSet other) {
        List<String> all = new ArrayList<>();
        if (this.fields != null)
            all.addAll(this.fields);
        if (other.getFields() != null)
            all.addAll(other.getFields());

        return new BaseFieldSet(all);
    }

    @Override
    public FieldSet extractPrefixed(String prefix) {
        if (this.fields == null || prefix == null || prefix.isEmpty())
            return new BaseFieldSet();
        String lowerPrefix = prefix.toLowerCase();
        // Keeps names that start with the prefix and strips it: "Address." on {address.city, name}
        // gives {city}.
        List<String> extracted = fields.stream().filter(x -> x.startsWith(lowerPrefix)).map(x -> x.substring(lowerPrefix.length())).collect(Collectors.toList());
        return new BaseFieldSet(extracted);
    }

    @Override
    public FieldSet extractPrefixed(List<String> prefixes) {
        if (this.fields == null || prefixes.size() == 0)
            return new BaseFieldSet();
        List<String> all = new ArrayList<>();
        for (String prefix : prefixes) {
            String lowerPrefix = prefix.toLowerCase();
            List<String> extracted = this.fields.stream().filter(x -> x.startsWith(lowerPrefix)).map(x -> x.substring(lowerPrefix.length())).collect(Collectors.toList());
            all.addAll(extracted);
        }
        return new BaseFieldSet(all);
    }

    /**
     * Defaults are added only when fields is null or empty.
     */
    public static FieldSet build(List<String> fields, String... defaultFields) {
        FieldSet fieldSet = new BaseFieldSet(fields);
        if (fieldSet.isEmpty())
            fieldSet.ensure(defaultFields);
        return fieldSet;
    }

    public static FieldSet build(FieldSet fields, String... defaultFields) {
        if (fields == null) {
            return new BaseFieldSet(defaultFields);
        }
        // Copies the given set so adding defaults leaves the caller's instance unchanged.
        FieldSet extended = new BaseFieldSet(fields.getFields());
        if (extended.isEmpty())
            extended.ensure(defaultFields);
        return extended;
    }

    public static String asIndexer(String[] parts, String separator) {
        // Null and blank parts are dropped before joining: ("address", null, " ", "city") gives
        // "address.city".
        return String.join(separator, Arrays.stream(parts).filter(x -> x != null && !x.isBlank()).collect(Collectors.toList()));
    }

    public static String asIndexer(String... parts) {
        return BaseFieldSet.asIndexer(parts, INDEXER_PREFIX);
    }

    public static String asIndexerPrefix(String part, String separator) {
        // asIndexerPrefix("address") gives "address.", the form extractPrefixed takes.
        return part + separator;
    }

    public static String asIndexerPrefix(String part) {
        return BaseFieldSet.asIndexerPrefix(part, BaseFieldSet.INDEXER_PREFIX);
    }
}
