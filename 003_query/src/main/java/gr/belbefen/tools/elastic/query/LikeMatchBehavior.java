/*
 * Two modes for like-style matching: the default and exact match.
 */
package gr.belbefen.tools.elastic.query;

public enum LikeMatchBehavior {
    DEFAULT,
    EXACT_MATCH
}
