/*
 * The two boolean connectives, OR and AND.
 */
package gr.belbefen.tools.elastic.query;

public enum LogicalOperator {
    OR,
    AND
}
