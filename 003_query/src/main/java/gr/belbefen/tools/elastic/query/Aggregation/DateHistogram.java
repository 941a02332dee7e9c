/*
 * Date-histogram bucket aggregation on a field. It buckets by a DateInterval, in ascending order
 * by default, with a time zone that may be set and a minimum document count per bucket of 1 by
 * default.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.SortOrder;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DateHistogram extends BucketAggregate {
	private SortOrder order = SortOrder.Asc;
	private DateInterval interval;
	/**
	 * Null until setTimezone is called; the constructor does not set it.
	 */
	private TimeZone timezone;
	/**
	 * Boxed and unchecked, so a setter can store null or a negative value.
	 */
	private Integer minDocCount = 1;

	public DateHistogram(@NotNull String field, @NotNull DateInterval interval) {
		super(field, BucketAggregateType.DateHistogram);
		this.interval = interval;
	}


	public SortOrder getOrder() {
		return order;
	}

	public void setOrder(@NotNull SortOrder order) {
		this.order = order;
	}

	public DateInterval getInterval() {
		return interval;
	}

	public void setInterval(@NotNull DateInterval interval) {
		this.interval = interval;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}

	public Integer getMinDocCount() {
		return minDocCount;
	}

	public void setMinDocCount(Integer minDocCount) {
		this.minDocCount = minDocCount;
	}
}
