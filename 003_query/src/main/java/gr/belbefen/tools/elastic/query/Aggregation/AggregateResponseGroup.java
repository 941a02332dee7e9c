package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.Map;

/**
 * The keys of a bucket, field to key, with those of the buckets above it first.
 */
public class AggregateResponseGroup {
	private final Map<String, String> keys;

	/**
	 * ElasticQuery passes a LinkedHashMap, so iteration follows the bucket depth.
	 */
	public AggregateResponseGroup(Map<String, String> keys) {
		this.keys = keys;
	}

	public Map<String, String> getKeys() {
		return keys;
	}
}
