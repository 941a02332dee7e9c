package gr.belbefen.tools.stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Part of the Elasticsearch stand-in: computes aggregations over the matching hits and answers
 * them under typed keys ("sterms#name", "sum#name", ...), as the client asks for.
 */
class Aggregations {
	private static final Set<String> pipelines = Set.of("cumulative_sum", "bucket_selector", "bucket_sort");
	private static final Pattern comparison = Pattern.compile("params\\.(\\w+)\\s*(==|!=|>=|<=|>|<)\\s*(-?[0-9.Ee+-]+)");
	private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX");

	private static class Bucket {
		final JsonNode key;
		final String keyAsString;
		final List<JsonNode> hits = new ArrayList<>();
		ObjectNode node;

		Bucket(JsonNode key, String keyAsString) {
			this.key = key;
			this.keyAsString = keyAsString;
		}
	}

	private static ObjectNode object() {
		return ElasticsearchStandIn.json.createObjectNode();
	}

	private static Map.Entry<String, JsonNode> kind(JsonNode definition) {
		return definition.properties().stream().filter(e -> !e.getKey().equals("aggregations") && !e.getKey().equals("aggs") && !e.getKey().equals("meta"))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("aggregation without a type"));
	}

	private static JsonNode subDefinitions(JsonNode definition) {
		return definition.has("aggregations") ? definition.get("aggregations") : definition.path("aggs");
	}

	static ObjectNode compute(JsonNode definitions, List<JsonNode> hits) {
		ObjectNode answer = object();
		for (Map.Entry<String, JsonNode> entry : definitions.properties()) {
			Map.Entry<String, JsonNode> kind = kind(entry.getValue());
			JsonNode body = kind.getValue();
			String name = entry.getKey();
			JsonNode subs = subDefinitions(entry.getValue());
			switch (kind.getKey()) {
				case "terms" -> answer.setAll(terms(name, body, subs, hits));
				case "date_histogram" -> answer.set("date_histogram#" + name, multiBucket(dateHistogram(body, hits), subs, object()));
				case "nested" -> {
					List<JsonNode> inner = new ArrayList<>();
					String path = body.get("path").asString();
					for (JsonNode hit : hits)
						for (JsonNode element : Queries.elements(hit.get("_source"), path))
							inner.add(((ObjectNode) hit.deepCopy()).set("_source", Queries.withElement(hit.get("_source"), path, element)));
					answer.set("nested#" + name, object().put("doc_count", inner.size()).setAll(compute(subs, inner)));
				}
				case "composite" -> answer.set("composite#" + name, composite(body, subs, hits));
				case "sum", "avg", "max", "min" -> answer.set(kind.getKey() + "#" + name, metric(kind.getKey(), body.get("field").asString(), hits));
				case "top_hits" -> answer.set("top_hits#" + name, topHits(body, hits));
				default -> {
					// Aggregation types not listed here throw in this stub, while Elasticsearch
					// serves many more.
					if (!pipelines.contains(kind.getKey()))
						throw new IllegalArgumentException("aggregation [" + kind.getKey() + "] is not served");
				}
			}
		}
		return answer;
	}

	private static ObjectNode metric(String type, String field, List<JsonNode> hits) {
		List<Double> values = hits.stream().flatMap(hit -> Queries.values(hit.get("_source"), field).stream()).filter(JsonNode::isNumber)
				.map(JsonNode::asDouble).toList();
		ObjectNode answer = object();
		switch (type) {
			case "sum" -> answer.put("value", values.stream().mapToDouble(Double::doubleValue).sum());
			case "avg" -> answer.put("value", values.isEmpty() ? null : values.stream().mapToDouble(Double::doubleValue).average().getAsDouble());
			case "max" -> answer.put("value", values.stream().max(Double::compare).orElse(null));
			default -> answer.put("value", values.stream().min(Double::compare).orElse(null));
		}
		return answer;
	}

	private static ObjectNode topHits(JsonNode body, List<JsonNode> hits) {
		ObjectNode answer = object();
		ObjectNode hitsNode = answer.putObject("hits");
		hitsNode.putObject("total").put("value", hits.size()).put("relation", "eq");
		// Hits keep their input order and max_score is fixed at 1.0 here, whereas Elasticsearch
		// sorts top hits by score or the requested sort and reports the real top score.
		hitsNode.put("max_score", 1.0);
		ArrayNode array = hitsNode.putArray("hits");
		hits.stream().limit(body.path("size").asInt(3)).forEach(hit -> array.add(Queries.filterSource((ObjectNode) hit, body.get("_source"))));
		return answer;
	}

	private static Comparator<Bucket> keyOrder(JsonNode order, Comparator<Bucket> byDefault) {
		JsonNode spec = order.isArray() ? order.path(0) : order;
		if (spec.isMissingNode() || spec.isEmpty())
			return byDefault;
		// Only the first order entry is used and any key but _count orders by bucket key;
		// Elasticsearch applies every entry and can order by a sub-aggregation's value.
		String by = spec.propertyNames().iterator().next();
		Comparator<Bucket> comparator = by.equals("_count") ? Comparator.comparingInt(b -> b.hits.size()) : (a, b) -> Queries.compare(a.key, b.key);
		return spec.get(by).asString().equals("desc") ? comparator.reversed() : comparator;
	}

	private static ObjectNode terms(String name, JsonNode body, JsonNode subs, List<JsonNode> hits) {
		Map<String, Bucket> buckets = new LinkedHashMap<>();
		for (JsonNode hit : hits)
			for (JsonNode value : Queries.values(hit.get("_source"), body.get("field").asString()))
				buckets.computeIfAbsent(value.asString(), k -> new Bucket(value, null)).hits.add(hit);
		boolean integral = buckets.values().stream().allMatch(b -> b.key.isIntegralNumber());
		boolean numeric = buckets.values().stream().allMatch(b -> b.key.isNumber());
		String type = buckets.isEmpty() || !numeric ? "sterms" : integral ? "lterms" : "dterms";
		Comparator<Bucket> byCount = Comparator.comparingInt((Bucket b) -> b.hits.size()).reversed();
		List<Bucket> sorted = new ArrayList<>(buckets.values());
		sorted.sort(keyOrder(body.path("order"), byCount.thenComparing((a, b) -> Queries.compare(a.key, b.key))));
		List<Bucket> shown = sorted.subList(0, Math.min(sorted.size(), body.path("size").asInt(10)));
		// sum_other_doc_count is just 1 or 0 here, marking that buckets were cut; Elasticsearch
		// gives the total doc count of the buckets left out.
		ObjectNode answer = object().put("doc_count_error_upper_bound", 0).put("sum_other_doc_count", sorted.size() > shown.size() ? 1 : 0);
		return object().set(type + "#" + name, multiBucket(shown, subs, answer));
	}

	/**
	 * Adds each bucket with its sub-aggregations, then runs the pipeline aggregations over them.
	 */
	private static ObjectNode multiBucket(List<Bucket> buckets, JsonNode subs, ObjectNode answer) {
		for (Bucket bucket : buckets) {
			bucket.node = object();
			bucket.node.set("key", bucket.key);
			if (bucket.keyAsString != null)
				bucket.node.put("key_as_string", bucket.keyAsString);
			bucket.node.put("doc_count", bucket.hits.size()).setAll(compute(subs, bucket.hits));
		}
		List<Bucket> kept = new ArrayList<>(buckets);
		for (Map.Entry<String, JsonNode> entry : subs.properties()) {
			Map.Entry<String, JsonNode> kind = kind(entry.getValue());
			JsonNode body = kind.getValue();
			switch (kind.getKey()) {
				case "cumulative_sum" -> {
					double sum = 0;
					for (Bucket bucket : kept) {
						sum += value(bucket, body.get("buckets_path").asString());
						bucket.node.set("simple_value#" + entry.getKey(), object().put("value", sum));
					}
				}
				case "bucket_selector" -> {
					JsonNode script = body.get("script");
					// Only one comparison of the form params.name op number is read from the
					// script; Elasticsearch runs the whole Painless script.
					Matcher matcher = comparison.matcher(script.isObject() ? script.path("source").asString() : script.asString());
					if (!matcher.find())
						throw new IllegalArgumentException("script not served: " + script);
					String path = body.get("buckets_path").get(matcher.group(1)).asString();
					double limit = Double.parseDouble(matcher.group(3));
					kept.removeIf(bucket -> !compare(value(bucket, path), matcher.group(2), limit));
				}
				case "bucket_sort" -> {
					Comparator<Bucket> comparator = (a, b) -> 0;
					for (JsonNode sort : body.path("sort").values()) {
						String path = sort.propertyNames().iterator().next();
						Comparator<Bucket> byValue = Comparator.comparingDouble(bucket -> value(bucket, path));
						comparator = comparator.thenComparing(sort.get(path).path("order").asString("asc").equals("desc") ? byValue.reversed() : byValue);
					}
					kept.sort(comparator);
					int from = Math.min(kept.size(), body.path("from").asInt(0));
					kept = new ArrayList<>(kept.subList(from, Math.min(kept.size(), from + body.path("size").asInt(kept.size()))));
				}
				default -> {
				}
			}
		}
		ArrayNode array = answer.putArray("buckets");
		kept.forEach(bucket -> array.add(bucket.node));
		return answer;
	}

	private static double value(Bucket bucket, String path) {
		if (path.equals("_count"))
			return bucket.hits.size();
		return bucket.node.properties().stream().filter(e -> e.getKey().endsWith("#" + path)).findFirst()
				.map(e -> e.getValue().path("value").asDouble(0)).orElseThrow(() -> new IllegalArgumentException("no metric [" + path + "]"));
	}

	private static boolean compare(double value, String operator, double limit) {
		return switch (operator) {
			case "==" -> value == limit;
			case "!=" -> value != limit;
			case ">" -> value > limit;
			case "<" -> value < limit;
			case ">=" -> value >= limit;
			default -> value <= limit;
		};
	}

	private static long epochMillis(JsonNode value) {
		if (value.isNumber())
			return value.asLong();
		String text = value.asString();
		try {
			return Instant.parse(text).toEpochMilli();
		} catch (RuntimeException notInstant) {
			try {
				return OffsetDateTime.parse(text).toInstant().toEpochMilli();
			} catch (RuntimeException notOffset) {
				return text.length() > 10 ? LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli()
						: LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
			}
		}
	}

	private static String unit(String interval) {
		return switch (interval) {
			case "1s" -> "second";
			case "1m" -> "minute";
			case "1h" -> "hour";
			case "1d" -> "day";
			case "1w" -> "week";
			case "1M" -> "month";
			case "1q" -> "quarter";
			case "1y" -> "year";
			default -> interval;
		};
	}

	private static ZonedDateTime start(long millis, String unit, ZoneId zone) {
		ZonedDateTime time = Instant.ofEpochMilli(millis).atZone(zone);
		return switch (unit) {
			case "second" -> time.truncatedTo(ChronoUnit.SECONDS);
			case "minute" -> time.truncatedTo(ChronoUnit.MINUTES);
			case "hour" -> time.truncatedTo(ChronoUnit.HOURS);
			case "day" -> time.truncatedTo(ChronoUnit.DAYS);
			case "week" -> time.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY));
			case "month" -> time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
			case "quarter" -> time.truncatedTo(ChronoUnit.DAYS).with(IsoFields.DAY_OF_QUARTER, 1);
			case "year" -> time.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
			default -> throw new IllegalArgumentException("interval [" + unit + "] is not served");
		};
	}

	private static ZonedDateTime next(ZonedDateTime start, String unit) {
		return switch (unit) {
			case "second" -> start.plusSeconds(1);
			case "minute" -> start.plusMinutes(1);
			case "hour" -> start.plusHours(1);
			case "day" -> start.plusDays(1);
			case "week" -> start.plusWeeks(1);
			case "month" -> start.plusMonths(1);
			case "quarter" -> start.plusMonths(3);
			default -> start.plusYears(1);
		};
	}

	private static ZoneId zone(JsonNode body) {
		return body.has("time_zone") ? ZoneId.of(body.get("time_zone").asString()) : ZoneOffset.UTC;
	}

	private static List<Bucket> dateHistogram(JsonNode body, List<JsonNode> hits) {
		// Only calendar_interval is read; Elasticsearch also accepts fixed_interval.
		String unit = unit(body.get("calendar_interval").asString());
		ZoneId zone = zone(body);
		Map<Long, Bucket> buckets = new LinkedHashMap<>();
		for (JsonNode hit : hits) {
			for (JsonNode value : Queries.values(hit.get("_source"), body.get("field").asString())) {
				ZonedDateTime start = start(epochMillis(value), unit, zone);
				long key = start.toInstant().toEpochMilli();
				buckets.computeIfAbsent(key, k -> new Bucket(ElasticsearchStandIn.json.getNodeFactory().numberNode(k), dateFormat.format(start))).hits.add(hit);
			}
		}
		if (body.path("min_doc_count").asInt(1) == 0 && !buckets.isEmpty()) {
			long first = buckets.keySet().stream().min(Long::compare).get(), last = buckets.keySet().stream().max(Long::compare).get();
			for (ZonedDateTime time = Instant.ofEpochMilli(first).atZone(zone); time.toInstant().toEpochMilli() <= last; time = next(time, unit)) {
				ZonedDateTime start = time;
				buckets.computeIfAbsent(start.toInstant().toEpochMilli(), k -> new Bucket(ElasticsearchStandIn.json.getNodeFactory().numberNode(k), dateFormat.format(start)));
			}
		}
		List<Bucket> sorted = new ArrayList<>(buckets.values());
		sorted.sort(keyOrder(body.path("order"), (a, b) -> Queries.compare(a.key, b.key)));
		return sorted;
	}

	private static int compareKeys(JsonNode a, JsonNode b) {
		if (a.isNull() || b.isNull())
			return Boolean.compare(!a.isNull(), !b.isNull());
		return Queries.compare(a, b);
	}

	private static ObjectNode composite(JsonNode body, JsonNode subs, List<JsonNode> hits) {
		List<Map.Entry<String, JsonNode>> sources = new ArrayList<>();
		body.path("sources").values().forEach(source -> sources.add(source.properties().iterator().next()));
		Map<String, Bucket> buckets = new LinkedHashMap<>();
		for (JsonNode hit : hits) {
			List<ObjectNode> keys = List.of(object());
			for (Map.Entry<String, JsonNode> source : sources) {
				Map.Entry<String, JsonNode> kind = source.getValue().properties().iterator().next();
				List<JsonNode> values = new ArrayList<>(Queries.values(hit.get("_source"), kind.getValue().get("field").asString()));
				if (kind.getKey().equals("date_histogram")) {
					String unit = unit(kind.getValue().path("calendar_interval").asString());
					values.replaceAll(v -> ElasticsearchStandIn.json.getNodeFactory().numberNode(start(epochMillis(v), unit, zone(kind.getValue())).toInstant().toEpochMilli()));
				}
				if (values.isEmpty() && kind.getValue().path("missing_bucket").asBoolean(false))
					values.add(ElasticsearchStandIn.json.getNodeFactory().nullNode());
				List<ObjectNode> extended = new ArrayList<>();
				for (ObjectNode key : keys)
					for (JsonNode value : values)
						extended.add(key.deepCopy().set(source.getKey(), value));
				keys = extended;
			}
			for (ObjectNode key : keys)
				buckets.computeIfAbsent(key.toString(), k -> new Bucket(key, null)).hits.add(hit);
		}
		Comparator<JsonNode> order = (a, b) -> 0;
		for (Map.Entry<String, JsonNode> source : sources) {
			Comparator<JsonNode> bySource = (a, b) -> compareKeys(a.get(source.getKey()), b.get(source.getKey()));
			String direction = source.getValue().properties().iterator().next().getValue().path("order").asString("asc");
			order = order.thenComparing(direction.equals("desc") ? bySource.reversed() : bySource);
		}
		Comparator<JsonNode> keyOrder = order;
		JsonNode after = body.get("after");
		List<Bucket> sorted = buckets.values().stream().filter(b -> after == null || keyOrder.compare(b.key, after) > 0)
				.sorted((a, b) -> keyOrder.compare(a.key, b.key)).limit(body.path("size").asInt(10)).toList();
		ObjectNode answer = object();
		if (!sorted.isEmpty())
			answer.set("after_key", sorted.get(sorted.size() - 1).key);
		return multiBucket(sorted, subs, answer);
	}
}
