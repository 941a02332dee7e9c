/*
 * Immutable pair of a pipeline metric kind and its result. The boxed Double is not checked and may
 * be null.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

public class AggregateResponsePipelineValue {
	private final MetricPipelineType type;
	private final Double value;

	public AggregateResponsePipelineValue(MetricPipelineType type, Double value) {
		this.type = type;
		this.value = value;
	}

	public MetricPipelineType getType() {
		return type;
	}

	public Double getValue() {
		return value;
	}
}
