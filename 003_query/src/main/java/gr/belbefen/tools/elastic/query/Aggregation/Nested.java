/*
 * Nested bucket aggregation that carries only a field and the Nested type.
 */
package gr.belbefen.tools.elastic.query.Aggregation;

import org.jetbrains.annotations.NotNull;

public class Nested extends BucketAggregate {
	public Nested(@NotNull String field) {
		super(field, BucketAggregateType.Nested);
	}
}
