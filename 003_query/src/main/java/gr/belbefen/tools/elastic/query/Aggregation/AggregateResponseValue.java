/*
 * One metric result: the aggregate type applied to a field, its value, and any pipeline values
 * derived from it.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.ArrayList;
import java.util.List;

public class AggregateResponseValue {
	private final MetricAggregateType metricAggregateType;
	private final String field;
	private final Double value;
	/**
	 * Not final. The constructor starts it as an empty list, but setPipelineValues swaps in the
	 * caller's list as given, even null.
	 */
	private List<AggregateResponsePipelineValue> pipelineValues;
	

	public AggregateResponseValue(MetricAggregateType metricAggregateType, String field, Double value) {
		this.metricAggregateType = metricAggregateType;
		this.field = field;
		this.value = value;
		this.pipelineValues = new ArrayList<>();
	}

	public MetricAggregateType getAggregateType() {
		return metricAggregateType;
	}
	public String getField() {
		return field;
	}
	public Double getValue() {
		return value;
	}

	public List<AggregateResponsePipelineValue> getPipelineValues() {
		return pipelineValues;
	}

	public void setPipelineValues(List<AggregateResponsePipelineValue> pipelineValues) {
		this.pipelineValues = pipelineValues;
	}
}
