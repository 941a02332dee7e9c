/*
 * Base for queries whose field names are resolved under an inner object path of an entity class.
 * Every retrieval method inherited from ElasticQuery is overridden to throw
 * UnsupportedOperationException: collect, first, count, scroll, distinct and aggregate variants
 * alike. Only the members not overridden here remain usable. Subclasses hold the path, exposing it
 * through getInnerPath and setting it with innerPath. elasticFieldOf hands that path to
 * ElasticField as a prefix. The self-referential parameter T lets innerPath return the concrete
 * subclass for chaining.
 */
package gr.belbefen.tools.elastic.query;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOrder;

import gr.belbefen.tools.elastic.configuration.ElasticProperties;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponse;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationQuery;
import gr.belbefen.tools.fieldset.FieldSet;
import gr.belbefen.tools.logging.LoggerService;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;

public abstract class ElasticInnerObjectQuery<T extends ElasticInnerObjectQuery<T, D, KEY>, D, KEY> extends ElasticQuery<D, KEY> {
    private static final LoggerService logger = new LoggerService(LoggerFactory.getLogger(ElasticInnerObjectQuery.class));


    /**
     * Passes the template and properties to ElasticQuery unchanged.
     */
    @Autowired
    public ElasticInnerObjectQuery(ElasticsearchTemplate elasticsearchTemplate, ElasticProperties elasticProperties) {
        super(elasticsearchTemplate, elasticProperties);
    }

    /**
     * Returns a one-element array holding an empty name, not an empty array.
     */
    @Override
    protected String[] getIndex() {
        return new String[]{""};
    }

    /**
     * A null or blank value makes elasticFieldOf build fields with no path prefix.
     */
    protected abstract String getInnerPath();

    /**
     * Returns T, the concrete subclass, so the call can be chained with the subclass's own
     * methods.
     */
    public abstract T innerPath(String path);

    /**
     * From here through collectAggregate, each override throws the same
     * UnsupportedOperationException with the same message. Code that runs this object directly
     * fails at call time, not at compile time.
     */
    @Override
    public List<D> collect() {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public List<D> collectAs(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public List<Map> collectProjected(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public D first() {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public D firstAs(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public Map<String, Object> firstProjected(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    /**
     * The public internal variant is blocked as well, so no first-result path stays open.
     */
    @Override
    public CollectProjectedElasticResult firstProjectedInternal(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public Long count() {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    /**
     * Both the default and the explicit batchSize/time overloads throw before any scroll is
     * started.
     */
    @Override
    public ScrollResponse<D> collectProjectedWithScroll(FieldSet projection) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<D> collectProjectedWithScroll(FieldSet projection, int batchSize, long time) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<D> scroll(String scrollId) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<D> scroll(String scrollId, long time) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<KEY> collectWithScrollIds() {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<KEY> collectWithScrollIds(int batchSize, long time) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<KEY> scrollIds(String scrollId) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public ScrollResponse<KEY> scrollIds(String scrollId, long time) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    /**
     * Clearing also throws, so scroll ids obtained elsewhere cannot be released through this
     * object.
     */
    @Override
    public void clearScroll(String scrollId) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    /**
     * The method's own type parameter T shadows the class's T here. It is the value type produced
     * by toTypedValue.
     */
    @Override
    public <T extends Object> DistinctValuesResponse<T> collectDistinct(String field, SortOrder order, Function<String, T> toTypedValue, Map<String, FieldValue> afterKey) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public <T extends Object> DistinctValuesResponse<T> collectDistinct(String field, SortOrder order, Function<String, T> toTypedValue, Map<String, FieldValue> afterKey, int batchSize) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public AggregateResponse collectAggregate(AggregationQuery aggregationMetric) {
        throw new UnsupportedOperationException("InnerObject collect not supported");
    }

    @Override
    public AggregateResponse collectAggregate(AggregationQuery aggregationQuery, int batchSize) {
        throw new UnsupportedOperationException("InnerObject collect not supported");

    }

    @Override
    protected ElasticField elasticFieldOf(String fieldName) {
        // Object fields are flattened into the parent document, so the name resolves against
        // entityClass's own fields and getFieldNameWithPath prefixes the path; for example,
        // "address" and "city" give "address.city". No nested query is made for it.
        if (this.getInnerPath() != null && !this.getInnerPath().isBlank())
            return new ElasticField(fieldName, this.entityClass()).nestedPath(List.of(this.getInnerPath()));
        else
            return new ElasticField(fieldName, this.entityClass());
    }
}
