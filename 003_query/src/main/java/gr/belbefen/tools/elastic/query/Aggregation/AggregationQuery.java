package gr.belbefen.tools.elastic.query.Aggregation;

import org.jetbrains.annotations.NotNull;

/**
 * An aggregation request: the root of a chain of bucket aggregations.
 */
public class AggregationQuery {
	private final BucketAggregate bucketAggregate;

	/**
	 * collectAggregate builds the whole request from this root, named bucket_0.
	 */
	public AggregationQuery(@NotNull BucketAggregate bucketAggregate) {
		this.bucketAggregate = bucketAggregate;
	}

	public BucketAggregate getBucketAggregate() {
		return bucketAggregate;
	}
}
