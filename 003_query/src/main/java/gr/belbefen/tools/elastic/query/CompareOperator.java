/*
 * Lists six comparison operators: equal, not equal and the four orderings.
 */
package gr.belbefen.tools.elastic.query;

public enum CompareOperator {
    Equal,
    NotEqual,
    GreaterThan,
    LessThan,
    GreaterEqual,
    LessEqual
}
