package gr.belbefen.tools.elastic.query;

import co.elastic.clients.elasticsearch._types.FieldValue;

import java.util.List;
import java.util.Map;

/**
 * One batch of distinct values and the after key for the next batch; the key is null once done.
 */
public class DistinctValuesResponse<T> {
	private final List<T> values;
	private final Map<String, FieldValue> afterKey;

	/**
	 * A final batch that happens to be full still carries a key. The next call then returns no
	 * values and a null key.
	 */
	public DistinctValuesResponse(List<T> values, Map<String, FieldValue> afterKey) {
		this.values = values;
		this.afterKey = afterKey;
	}

	public List<T> getValues() {
		return values;
	}

	public Map<String, FieldValue> getAfterKey() {
		return afterKey;
	}
}
