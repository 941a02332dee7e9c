/*
 * Abstract base for bucket aggregations, holding the grouped field and type plus what hangs under
 * a bucket: metrics, a having filter, a bucket sort, top hits and one child bucket aggregate. Each
 * subclass fixes the type by passing its own constant to this constructor.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BucketAggregate {
	private BucketAggregateType type;
	private String field;
	/**
	 * Child bucket aggregation, which can itself hold a child, so multi-level grouping forms a
	 * chain; null until set.
	 */
	private BucketAggregate bucketAggregate;
	private List<Metric> metrics;
	private AggregationMetricHaving having;
	private AggregationMetricSort bucketSort;
	private List<AggregationTopHits> topHits;

	/**
	 * Only field and type are set here. Every other field stays null until its setter runs, so
	 * readers must handle null lists.
	 */
	public BucketAggregate(@NotNull String field, @NotNull BucketAggregateType type) {
		this.field = field;
		this.type = type;
	}

	public String getField() {
		return field;
	}

	public List<Metric> getMetrics() {
		return metrics;
	}

	public void setMetrics(List<Metric> metrics) {
		this.metrics = metrics;
	}

	public void setField(@NotNull String field) {
		this.field = field;
	}

	public BucketAggregateType getType() {
		return type;
	}

	public void setType(BucketAggregateType type) {
		this.type = type;
	}

	public AggregationMetricHaving getHaving() {
		return having;
	}

	public void setHaving(AggregationMetricHaving having) {
		this.having = having;
	}

	public BucketAggregate getBucketAggregate() {
		return bucketAggregate;
	}

	public void setBucketAggregate(BucketAggregate bucketAggregate) {
		this.bucketAggregate = bucketAggregate;
	}

	public AggregationMetricSort getBucketSort() {
		return bucketSort;
	}

	public void setBucketSort(AggregationMetricSort bucketSort) {
		this.bucketSort = bucketSort;
	}

	public List<AggregationTopHits> getTopHits() {
		return topHits;
	}

	public void setTopHits(List<AggregationTopHits> topHits) {
		this.topHits = topHits;
	}
}
