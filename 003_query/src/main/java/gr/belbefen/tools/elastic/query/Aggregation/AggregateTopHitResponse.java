/*
 * Top-hit result for one named top-hits request: a total count plus the matching items.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AggregateTopHitResponse {
	private final long total;
	private final String name;
	private final List<AggregateTopHitResponseItem> items;

	/**
	 * The total is stored as given and is not tied to the items list, which starts empty and is
	 * filled through getItems.
	 */
	public AggregateTopHitResponse(@NotNull String name, long total) {
		this.total = total;
		this.name = name;
		this.items = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	public long getTotal() {
		return total;
	}

	public List<AggregateTopHitResponseItem> getItems() {
		return items;
	}
}
