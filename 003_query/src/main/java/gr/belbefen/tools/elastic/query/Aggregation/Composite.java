/*
 * Composite bucket aggregation built from a list of sources, a date-histogram source that is null
 * until set, and an after key for resuming paged results.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.FieldValue;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Composite extends BucketAggregate {

	private final List<CompositeSource> sources;
	private DateHistogram dateHistogramSource;
	private final Map<String, FieldValue> afterKey;

	public Composite(@NotNull List<CompositeSource> sources, Map<String, FieldValue> afterKey) {
		// The base constructor requires a field, so the fixed string "no_field" is passed. The
		// overrides below make the field unreadable and unsettable.
		super("no_field", BucketAggregateType.Composite);
		this.sources = sources;
		this.afterKey = afterKey;
	}

	public List<CompositeSource> getSources() {
		return sources;
	}

	public Map<String, FieldValue> getAfterKey() {
		return afterKey;
	}

	/**
	 * Throws UnsupportedOperationException on every call, so generic code that reads
	 * BucketAggregate fields must check for Composite first.
	 */
	@Override
	public String getField() {
		throw new UnsupportedOperationException("get field not supported for Composite");
	}

	@Override
	public void setField(@NotNull String field) {
		throw new UnsupportedOperationException("get field not supported for Composite");
	}

	public DateHistogram getDateHistogramSource() {
		return dateHistogramSource;
	}

	public void setDateHistogramSource(DateHistogram dateHistogramSource) {
		this.dateHistogramSource = dateHistogramSource;
	}
}
