package gr.belbefen.tools.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Part of the Elasticsearch stand-in: evaluates query clauses, sorting and source filtering over
 * stored documents.
 */
class Queries {

	/**
	 * Every value under a dotted path, arrays flattened. A ".keyword" subfield reads its parent.
	 */
	static List<JsonNode> values(JsonNode source, String path) {
		List<JsonNode> found = new ArrayList<>();
		collect(source, Arrays.asList(path.split("\\.")), found);
		if (found.isEmpty() && path.endsWith(".keyword"))
			return values(source, path.substring(0, path.length() - ".keyword".length()));
		return found;
	}

	private static void collect(JsonNode node, List<String> path, List<JsonNode> found) {
		if (node == null || node.isNull() || node.isMissingNode())
			return;
		if (node.isArray()) {
			node.values().forEach(item -> collect(item, path, found));
			return;
		}
		if (path.isEmpty()) {
			found.add(node);
			return;
		}
		collect(node.get(path.get(0)), path.subList(1, path.size()), found);
	}

	/**
	 * A copy of the document where the object array under path holds only element, so that a
	 * nested clause sees one object at a time.
	 */
	static ObjectNode withElement(JsonNode source, String path, JsonNode element) {
		ObjectNode copy = (ObjectNode) source.deepCopy();
		ObjectNode parent = copy;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++)
			parent = (ObjectNode) parent.get(parts[i]);
		parent.set(parts[parts.length - 1], element);
		return copy;
	}

	static List<JsonNode> elements(JsonNode source, String path) {
		return values(source, path).stream().filter(JsonNode::isObject).toList();
	}

	static int compare(JsonNode a, JsonNode b) {
		if (a.isNumber() && b.isNumber())
			return Double.compare(a.asDouble(), b.asDouble());
		return a.asString().compareTo(b.asString());
	}

	private static boolean equal(JsonNode value, JsonNode wanted) {
		if (value.isNumber() && (wanted.isNumber() || wanted.isString()))
			return value.asDouble() == wanted.asDouble();
		return value.asString().equals(wanted.asString());
	}

	private static List<JsonNode> clauses(JsonNode node) {
		if (node == null || node.isMissingNode())
			return List.of();
		return node.isArray() ? new ArrayList<>(node.values()) : List.of(node);
	}

	private static List<String> tokens(String text) {
		return Arrays.stream(text.toLowerCase().split("\\W+")).filter(t -> !t.isEmpty()).toList();
	}

	static boolean matches(JsonNode query, String id, JsonNode source) {
		if (query == null || query.isMissingNode() || query.isEmpty())
			return true;
		Map.Entry<String, JsonNode> clause = query.properties().iterator().next();
		JsonNode body = clause.getValue();
		switch (clause.getKey()) {
			case "match_all":
				return true;
			case "bool":
				List<JsonNode> should = clauses(body.get("should"));
				boolean required = body.has("must") || body.has("filter");
				return clauses(body.get("must")).stream().allMatch(q -> matches(q, id, source))
						&& clauses(body.get("filter")).stream().allMatch(q -> matches(q, id, source))
						&& clauses(body.get("must_not")).stream().noneMatch(q -> matches(q, id, source))
						&& (should.isEmpty() || required && !body.has("minimum_should_match") || should.stream().anyMatch(q -> matches(q, id, source)));
			case "nested":
				String path = body.get("path").asString();
				return elements(source, path).stream().anyMatch(element -> matches(body.get("query"), id, withElement(source, path, element)));
			case "ids":
				return body.path("values").values().stream().anyMatch(v -> v.asString().equals(id));
			default:
				Map.Entry<String, JsonNode> field = body.properties().iterator().next();
				List<JsonNode> values = values(source, field.getKey());
				JsonNode argument = field.getValue();
				return switch (clause.getKey()) {
					case "term" -> values.stream().anyMatch(v -> equal(v, argument.isObject() ? argument.get("value") : argument));
					case "terms" -> values.stream().anyMatch(v -> argument.values().stream().anyMatch(w -> equal(v, w)));
					case "exists" -> !values(source, argument.asString()).isEmpty();
					// Any shared lowercase word token counts as a match and options such as
					// operator are not read, so an operator of and still matches on one token,
					// unlike Elasticsearch.
					case "match" -> {
						List<String> wanted = tokens((argument.isObject() ? argument.get("query") : argument).asString());
						yield values.stream().anyMatch(v -> tokens(v.asString()).stream().anyMatch(wanted::contains));
					}
					case "range" -> values.stream().anyMatch(v -> inRange(v, argument));
					default -> throw new IllegalArgumentException("query [" + clause.getKey() + "] is not served");
				};
		}
	}

	/**
	 * Bounds compare as numbers or as plain strings, so dates match only by text order and date
	 * math such as now is not evaluated, unlike Elasticsearch.
	 */
	private static boolean inRange(JsonNode value, JsonNode range) {
		return (!range.has("gt") || compare(value, range.get("gt")) > 0) && (!range.has("gte") || compare(value, range.get("gte")) >= 0)
				&& (!range.has("lt") || compare(value, range.get("lt")) < 0) && (!range.has("lte") || compare(value, range.get("lte")) <= 0);
	}

	static void sort(List<ObjectNode> hits, JsonNode sort) {
		Comparator<ObjectNode> comparator = Comparator.comparing(hit -> 0);
		for (JsonNode option : clauses(sort)) {
			String field = option.isString() ? option.asString() : option.propertyNames().iterator().next();
			if (field.startsWith("_"))
				continue;
			JsonNode order = option.path(field);
			boolean descending = (order.isObject() ? order.path("order") : order).asString("asc").equals("desc");
			// Only the first value of a field is compared, and hits missing the field sort last
			// only when ascending; Elasticsearch uses the minimum or maximum value by order and
			// puts missing values last either way.
			Comparator<ObjectNode> byField = (a, b) -> {
				List<JsonNode> x = values(a.get("_source"), field), y = values(b.get("_source"), field);
				return x.isEmpty() || y.isEmpty() ? Boolean.compare(x.isEmpty(), y.isEmpty()) : compare(x.get(0), y.get(0));
			};
			comparator = comparator.thenComparing(descending ? byField.reversed() : byField);
		}
		hits.sort(comparator);
	}

	/**
	 * The hit with only the included source paths, or without source when _source is false.
	 */
	static ObjectNode filterSource(ObjectNode hit, JsonNode filter) {
		if (filter == null || filter.isBoolean() && filter.asBoolean())
			return hit;
		ObjectNode copy = hit.deepCopy();
		if (filter.isBoolean() || filter.path("fetch").isBoolean() && !filter.path("fetch").asBoolean()) {
			copy.remove("_source");
			return copy;
		}
		// Only includes are read; excludes and wildcard patterns, which Elasticsearch honours, are
		// ignored.
		JsonNode includes = filter.isArray() ? filter : filter.path("includes");
		if (includes.isEmpty())
			return copy;
		ObjectNode source = ElasticsearchStandIn.json.createObjectNode();
		for (JsonNode include : includes.values())
			copyPath(hit.get("_source"), source, include.asString().split("\\."), 0);
		copy.set("_source", source);
		return copy;
	}

	private static void copyPath(JsonNode from, ObjectNode to, String[] path, int index) {
		JsonNode value = from.get(path[index]);
		if (value == null || Objects.equals(path[index], ""))
			return;
		if (index == path.length - 1 || !value.isObject()) {
			to.set(path[index], value);
			return;
		}
		ObjectNode child = to.has(path[index]) ? (ObjectNode) to.get(path[index]) : to.putObject(path[index]);
		copyPath(value, child, path, index + 1);
	}
}
