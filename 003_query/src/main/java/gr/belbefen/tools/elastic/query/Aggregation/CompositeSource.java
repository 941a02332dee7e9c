/*
 * One source of a composite aggregation: a field plus its sort order, ascending by default, and
 * whether documents lacking the field get their own bucket, which is off by default.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.SortOrder;

import org.jetbrains.annotations.NotNull;

public class CompositeSource {
	private final String field;
	public SortOrder order = SortOrder.Asc;
	/**
	 * Boxed, so a setter call can make it null.
	 */
	private Boolean missingBucket = false;

	public CompositeSource(@NotNull String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public SortOrder getOrder() {
		return order;
	}

	public void setOrder(SortOrder order) {
		this.order = order;
	}

	public Boolean getMissingBucket() {
		return missingBucket;
	}

	public void setMissingBucket(Boolean missingBucket) {
		this.missingBucket = missingBucket;
	}
}
