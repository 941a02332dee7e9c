/*
 * Builds a list of ElasticField instances for one entity class, each given the nested path fixed
 * at construction. Each add overload creates a field through ElasticField's fluent setters and
 * returns this, so add("name").add("title", "keyword") appends in call order.
 */
package gr.belbefen.tools.elastic.query;

import java.util.ArrayList;
import java.util.List;

public class ElasticFields {
	/**
	 * getFields returns this list itself, so callers see and can modify the live list.
	 */
	private final List<ElasticField> fields = new ArrayList<>();
	private List<String> nestedPath;
	private Class<?> entityClass;
	
	public ElasticFields(Class<?> entityClass) {
		// With no nested path, each added field's path stays null and names are unprefixed.
		this(entityClass, null);
	}

	public ElasticFields(Class<?> entityClass, List<String> nestedPath) {
		this.entityClass = entityClass;
		this.nestedPath = nestedPath;
	}
	
	public ElasticFields add(String field) {
		this.fields.add(new ElasticField(field, entityClass).nestedPath(this.nestedPath));
		return this;
	}
    public ElasticFields add(String field, String subfield) {
    	this.fields.add(new ElasticField(field, entityClass).nestedPath(this.nestedPath).subfield(subfield));
    	return this;
    }
    public ElasticFields add(String field, boolean disableInfer) {
    	this.fields.add(new ElasticField(field, entityClass).nestedPath(this.nestedPath).disableInfer(disableInfer));
    	return this;
    }
    public ElasticFields add(String field, String subfield, boolean disableInfer) {
    	this.fields.add(new ElasticField(field, entityClass).nestedPath(this.nestedPath).subfield(subfield).disableInfer(disableInfer));
    	return this;
    }
    public ElasticFields add(String field, String subfield, boolean disableInfer, String analyzer) {
    	this.fields.add(new ElasticField(field, entityClass).nestedPath(this.nestedPath).subfield(subfield).disableInfer(disableInfer).analyzer(analyzer));
    	return this;
    }
    
    public List<ElasticField> getFields() {
    	return this.fields;
    }
}
