/*
 * Immutable filter condition on a bucket's metric: the metric aggregate type computed on a field
 * is compared, using the given operator, against a fixed value.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import gr.belbefen.tools.elastic.query.CompareOperator;

import org.jetbrains.annotations.NotNull;

public class AggregationMetricHaving {
	private final String field;
	private final MetricAggregateType metricAggregateType;
	private final AggregationMetricHavingType type;
	private final CompareOperator operator;
	private final Double value;

	public AggregationMetricHaving(@NotNull String field, @NotNull MetricAggregateType metricAggregateType, @NotNull AggregationMetricHavingType type, @NotNull CompareOperator operator, @NotNull Double value) {
		this.field = field;
		this.metricAggregateType = metricAggregateType;
		this.type = type;
		this.operator = operator;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public MetricAggregateType getAggregateType() {
		return metricAggregateType;
	}

	public AggregationMetricHavingType getType() {
		return type;
	}

	public CompareOperator getOperator() {
		return operator;
	}

	public Double getValue() {
		return value;
	}
}
