/*
 * Metric functions over a field: sum, average, maximum and minimum.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

public enum MetricAggregateType {
	Sum,
	Average,
	Max,
	Min
}
