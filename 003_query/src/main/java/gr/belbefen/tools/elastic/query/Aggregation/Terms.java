/*
 * Terms bucket aggregation on a field, with a sort order defaulting to ascending and a minimum
 * document count defaulting to 1.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.SortOrder;

import org.jetbrains.annotations.NotNull;

public class Terms extends BucketAggregate {
	private SortOrder order = SortOrder.Asc;
	/**
	 * Boxed and unchecked, so setMinDocCount may store null.
	 */
	private Integer minDocCount = 1;

	public Terms(@NotNull String field) {
		super(field, BucketAggregateType.Terms);
	}


	public SortOrder getOrder() {
		return order;
	}

	public void setOrder(@NotNull SortOrder order) {
		this.order = order;
	}

	public Integer getMinDocCount() {
		return minDocCount;
	}

	public void setMinDocCount(Integer minDocCount) {
		this.minDocCount = minDocCount;
	}
}
