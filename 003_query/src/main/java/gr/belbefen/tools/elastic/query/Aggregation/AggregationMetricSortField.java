/*
 * Immutable sort key for buckets: the value of one metric aggregate type over a field, sorted in
 * the given Elasticsearch SortOrder.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.SortOrder;

import org.jetbrains.annotations.NotNull;

public class AggregationMetricSortField {
	private final String field;
	private final MetricAggregateType metricAggregateType;
	private final SortOrder order;

	/**
	 * The sortOrder parameter is stored in the order field, which getOrder returns; no default
	 * order applies.
	 */
	public AggregationMetricSortField(@NotNull String field, @NotNull MetricAggregateType metricAggregateType, @NotNull SortOrder sortOrder) {
		this.field = field;
		this.metricAggregateType = metricAggregateType;
		this.order = sortOrder;
	}

	public String getField() {
		return field;
	}

	public MetricAggregateType getMetricAggregateType() {
		return metricAggregateType;
	}

	public SortOrder getOrder() {
		return order;
	}
}
