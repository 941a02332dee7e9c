/*
 * A metric request on one bucket: the aggregate to compute over a field and the pipeline types
 * wanted on it. ElasticQuery names it type_field and adds a cumulative sum per pipeline type.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A metric over a field, with the pipeline values wanted on it.
 */
public class Metric {
	private final String field;
	private final MetricAggregateType aggregateType;
	private final List<MetricPipelineType> pipelineTypes;

	/**
	 * The pipeline list defaults to empty, so no pipeline aggregations are added.
	 */
	public Metric(@NotNull String field, @NotNull MetricAggregateType aggregateType) {
		this(field, aggregateType, List.of());
	}

	public Metric(@NotNull String field, @NotNull MetricAggregateType aggregateType, @NotNull List<MetricPipelineType> pipelineTypes) {
		this.field = field;
		this.aggregateType = aggregateType;
		this.pipelineTypes = pipelineTypes;
	}

	public String getField() {
		return field;
	}

	public MetricAggregateType getAggregateType() {
		return aggregateType;
	}

	public List<MetricPipelineType> getPipelineTypes() {
		return pipelineTypes;
	}
}
