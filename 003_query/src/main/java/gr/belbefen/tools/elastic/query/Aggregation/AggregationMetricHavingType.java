/*
 * Kinds of having condition; Simple is the only kind defined.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

public enum AggregationMetricHavingType {
	Simple;
}
