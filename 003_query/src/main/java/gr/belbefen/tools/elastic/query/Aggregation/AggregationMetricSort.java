/*
 * Sort for buckets by metric values, as an ordered list of sort fields with a paging value that is
 * not marked @NotNull.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import gr.belbefen.tools.data.query.Paging;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AggregationMetricSort {
	private final List<AggregationMetricSortField> sortFields;
	private final Paging paging;

	public AggregationMetricSort(@NotNull List<AggregationMetricSortField> sortFields, Paging paging) {
		this.sortFields = sortFields;
		this.paging = paging;
	}

	/**
	 * Wraps the single field with List.of, which gives an unmodifiable list and throws
	 * NullPointerException if sortField is null.
	 */
	public AggregationMetricSort(@NotNull AggregationMetricSortField sortField, Paging paging) {
		this.sortFields = List.of(sortField);
		this.paging = paging;
	}

	public List<AggregationMetricSortField> getSortFields() {
		return sortFields;
	}

	public Paging getPaging() {
		return paging;
	}
}
