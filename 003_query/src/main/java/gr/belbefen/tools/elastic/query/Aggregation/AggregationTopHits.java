package gr.belbefen.tools.elastic.query.Aggregation;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the ids of the first size hits of each bucket, answered under name.
 */
public class AggregationTopHits {
	private final String name;
	private final int size;

	/**
	 * name is also the sub-aggregation key, so another aggregation with that name at the same
	 * level replaces it.
	 */
	public AggregationTopHits(@NotNull String name, int size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}
}
