/*
 * Bucket aggregation kinds; each of the four subclasses passes its matching constant.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

public enum BucketAggregateType {
	Terms,
	DateHistogram,
	Nested,
	Composite
}
