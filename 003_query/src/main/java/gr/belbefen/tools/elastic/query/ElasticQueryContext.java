/*
 * Carries a Spring NativeQueryBuilder together with an Elasticsearch client query builder in two
 * public mutable fields.
 */
package gr.belbefen.tools.elastic.query;

import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.util.ObjectBuilder;

import org.springframework.data.elasticsearch.client.elc.NativeQueryBuilder;

public class ElasticQueryContext {
    public NativeQueryBuilder query;
    /**
     * The field is typed only as ObjectBuilder<?>, so users must cast it to the concrete builder.
     */
    public ObjectBuilder<?> queryBuilder;

    public static ElasticQueryContext build(NativeQueryBuilder query,  ObjectBuilder<?> queryBuilder) {
        ElasticQueryContext elasticQueryContext = new ElasticQueryContext();
        elasticQueryContext.query = query;
        elasticQueryContext.queryBuilder = queryBuilder;
        return elasticQueryContext;
    }

    /**
     * Pairs the query with a fresh bool query builder from QueryBuilders.bool().
     */
    public static ElasticQueryContext build(NativeQueryBuilder query) {
        return build(query, QueryBuilders.bool());
    }
}
