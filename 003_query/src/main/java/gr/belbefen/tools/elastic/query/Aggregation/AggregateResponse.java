package gr.belbefen.tools.elastic.query.Aggregation;

import co.elastic.clients.elasticsearch._types.FieldValue;

import java.util.List;
import java.util.Map;

/**
 * One item per leaf bucket, and a Composite's after key for the next page (null once done).
 */
public class AggregateResponse {
	private final List<AggregateResponseItem> items;
	private final Map<String, FieldValue> afterKey;

	/**
	 * afterKey comes from the first full Composite page met in the walk. It is passed back through
	 * Composite's after key to get the next page.
	 */
	public AggregateResponse(List<AggregateResponseItem> items, Map<String, FieldValue> afterKey) {
		this.items = items;
		this.afterKey = afterKey;
	}

	public List<AggregateResponseItem> getItems() {
		return items;
	}

	public Map<String, FieldValue> getAfterKey() {
		return afterKey;
	}
}
