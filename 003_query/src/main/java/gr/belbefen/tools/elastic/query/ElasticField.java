/*
 * Resolves a requested field name against the fields declared on an entity class, giving the name
 * and analyzer to put in an Elasticsearch query. The fluent setters nestedPath, subfield, analyzer
 * and disableInfer configure an instance after construction, and getFieldName,
 * getFieldNameWithPath and getAnalyzer then read that configuration. The matching Java field is
 * found by comparing the requested name to each declared field's annotation-derived name, and a
 * found field is cached. inferFieldName is static and works on any reflected field.
 */
package gr.belbefen.tools.elastic.query;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;

public class ElasticField {
    private String fieldName;
    /**
     * When true, getFieldName and getAnalyzer skip the annotation lookup and use the configured
     * values.
     */
    private boolean disableInfer;
    /**
     * Stored already joined with dots.
     */
    private String nestedPath;
    private String subfield;
    private String analyzer;

    private Class<?> entityClass;

    /**
     * getField fills this lazily. It stays null after a miss, so a name with no match is searched
     * again on each call.
     */
    private Field field;

    public ElasticField(String fieldName, Class<?> entityClass) {
        this.fieldName = fieldName;
        this.entityClass = entityClass;
        this.disableInfer = false;
        this.nestedPath = null;
        this.subfield = null;
        this.field = null;
        this.analyzer = null;
    }

    public String getNestedPath() {
        return nestedPath;
    }

    /**
     * Joins the segments with '.', so ["order", "items"] gives "order.items", and null clears the
     * path. An empty list gives "", which getFieldNameWithPath treats as no path.
     */
    public ElasticField nestedPath(List<String> nestedPath) {
        if (nestedPath == null) {
            this.nestedPath = null;
        } else {
            this.nestedPath = String.join(".", nestedPath);
        }
        return this;
    }

    public String getSubfield() {
        return subfield;
    }

    public ElasticField subfield(String subfield) {
        this.subfield = subfield;
        return this;
    }

    public ElasticField analyzer(String analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public ElasticField disableInfer(boolean disableInfer) {
        this.disableInfer = disableInfer;
        return this;
    }

    /**
     * With inference disabled, or for a name that no field declared on entityClass carries, returns
     * the explicit analyzer or an empty string. Otherwise the matching inner field's analyzer wins,
     * then the main field's, then an empty string.
     */
    public String getAnalyzer() {
        if (this.disableInfer || this.getField() == null) {
            return this.analyzer != null ? this.analyzer : "";
        }
        if (this.subfield != null && !this.subfield.isEmpty()) {
            InnerField innerField = this.getSubfieldAnnotation(getField());
            if (innerField != null)
                return innerField.analyzer();
        }
        // fall back to the analyzer of the main field
        org.springframework.data.elasticsearch.annotations.Field fieldDeclaredAnnotation = this.getField().getDeclaredAnnotation(org.springframework.data.elasticsearch.annotations.Field.class);
        if (fieldDeclaredAnnotation != null) {
            return fieldDeclaredAnnotation.analyzer();
        } else {
            MultiField multiFieldAnnotation = this.getField().getDeclaredAnnotation(MultiField.class);
            return multiFieldAnnotation != null && multiFieldAnnotation.mainField() != null ? multiFieldAnnotation.mainField().analyzer() : "";
        }
    }

    public String getFieldNameWithPath() {
        // The path is prefixed only when it is non-empty. For example, with inference disabled,
        // path "items", name "price" and subfield "raw" give "items.price.raw".
        return (this.getNestedPath() != null && !this.getNestedPath().isEmpty() ? this.getNestedPath() + "." : "") + this.getFieldName();
    }

    /**
     * A null or empty name yields an empty string. With inference disabled, or for a name that no
     * field declared on entityClass carries, the name and subfield are joined as given. Otherwise the
     * annotated name is used, and the matching inner field's suffix is appended only when the
     * MultiField declares one.
     */
    public String getFieldName() {
        if (fieldName != null && !fieldName.isEmpty()) {
            if (this.disableInfer || this.getField() == null) {
                return this.subfield != null && !this.subfield.isEmpty() ? this.fieldName + "." + this.subfield : this.fieldName;
            }
            InnerField innerField = this.subfield != null && !this.subfield.isEmpty() ? this.getSubfieldAnnotation(this.getField()) : null;
            // For example, requested "title" on a field with MultiField main name "title" and an
            // inner suffix "keyword", with subfield "keyword", gives "title.keyword". When no
            // inner field matches, the subfield is dropped and just "title" is returned.
            return innerField != null ? inferFieldName(this.getField()) + "." + innerField.suffix() : inferFieldName(this.getField());
        } else {
            return "";
        }
    }

    /**
     * Compares against the annotation-derived name, so a Java field is found by its mapped name
     * rather than by getName().
     */
    private Boolean isTheSame(Field field, String fieldName) {
        String inferFieldName = inferFieldName(field);
        return fieldName.equals(inferFieldName);
    }


    private Field getField() {
        if (this.field == null) {
            // The first declared field whose inferred name equals fieldName wins.
            // getDeclaredFields covers only fields declared directly on entityClass, not inherited
            // ones.
            this.field = Arrays.stream(this.entityClass.getDeclaredFields()).filter(x -> isTheSame(x, this.fieldName))
                    .findFirst().orElse(null);
        }
        return this.field;
    }

    private InnerField getSubfieldAnnotation(Field field) {
        MultiField multiFieldAnnotation = field.getDeclaredAnnotation(MultiField.class);
        // The match uses endsWith, so subfield "raw" matches suffix "raw" and also "keyword_raw".
        // The first inner field in declaration order wins.
        return multiFieldAnnotation != null && multiFieldAnnotation.otherFields() != null ? Arrays.stream(multiFieldAnnotation.otherFields())
                .filter(x -> x.suffix() != null && x.suffix().endsWith(this.subfield)).findFirst().orElse(null) : null;
    }

    public static String inferFieldName(Field field) {
        org.springframework.data.elasticsearch.annotations.Field fieldDeclaredAnnotation = field.getDeclaredAnnotation(org.springframework.data.elasticsearch.annotations.Field.class);
        if (fieldDeclaredAnnotation != null && fieldDeclaredAnnotation.value() != null && !fieldDeclaredAnnotation.value().isEmpty()) {
            return fieldDeclaredAnnotation.value();
        } else {
            MultiField multiFieldAnnotation = field.getDeclaredAnnotation(MultiField.class);
            return multiFieldAnnotation != null && multiFieldAnnotation.mainField() != null && multiFieldAnnotation.mainField().value() != null && !multiFieldAnnotation.mainField().value().isEmpty() ? multiFieldAnnotation.mainField().value() : field.getName();
        }
    }
}
