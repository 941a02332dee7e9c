/*
 * Pipeline metrics computed over metric values; cumulative sum is the only one defined.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

public enum MetricPipelineType {
	CumulativeSum
}
