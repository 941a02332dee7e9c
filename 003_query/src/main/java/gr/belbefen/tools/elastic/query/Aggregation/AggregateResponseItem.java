/*
 * One aggregation result row: a group with the metric values and top-hit results collected under
 * it.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.ArrayList;
import java.util.List;

public class AggregateResponseItem {
	private final AggregateResponseGroup group;
	private final List<AggregateResponseValue> values;
	private final List<AggregateTopHitResponse> topHits;

	/**
	 * Both lists start empty, and the getters return these same lists, so results are added
	 * through them.
	 */
	public AggregateResponseItem(AggregateResponseGroup group) {
		this.group = group;
		this.values = new ArrayList<>();
		this.topHits = new ArrayList<>();
	}

	public AggregateResponseGroup getGroup() {
		return group;
	}

	public List<AggregateResponseValue> getValues() {
		return values;
	}
	public List<AggregateTopHitResponse> getTopHits() {
		return topHits;
	}
}
