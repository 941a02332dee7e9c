/*
 * Holds the id of one top-hit document, set once and never changed.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import org.jetbrains.annotations.NotNull;

public class AggregateTopHitResponseItem {
	private final String id;

	public AggregateTopHitResponseItem(@NotNull String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
