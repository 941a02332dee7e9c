package gr.belbefen.tools.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * A stand-in for an Elasticsearch server, for tests and the example only: a small HTTP server on
 * 127.0.0.1 that keeps documents in memory per index and answers the document, search, count,
 * scroll and aggregation requests that ElasticQuery and ElasticsearchTemplate send, computed from
 * the stored documents. Start it with the port as the only argument (9200 when none).
 */
public class ElasticsearchStandIn {
	static final JsonMapper json = JsonMapper.builder().build();

	private final HttpServer server;
	private final Map<String, Map<String, ObjectNode>> indices = new ConcurrentHashMap<>();
	private final Map<String, Scroll> scrolls = new ConcurrentHashMap<>();

	private static class Scroll {
		final List<ObjectNode> hits;
		final int size;
		int position;

		Scroll(List<ObjectNode> hits, int size) {
			this.hits = hits;
			this.size = size;
		}
	}

	private static class HttpError extends RuntimeException {
		final int status;
		final String type;

		HttpError(int status, String type, String reason) {
			super(reason);
			this.status = status;
			this.type = type;
		}
	}

	private ElasticsearchStandIn(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.server.createContext("/", this::handle);
		this.server.setExecutor(Executors.newFixedThreadPool(4));
	}

	public static ElasticsearchStandIn start(int port) throws IOException {
		ElasticsearchStandIn standIn = new ElasticsearchStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public int getPort() {
		return this.server.getAddress().getPort();
	}

	public void stop() {
		this.server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ElasticsearchStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
		System.out.println("Elasticsearch stand-in listening on http://127.0.0.1:" + standIn.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonNode answer;
		try {
			answer = this.route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (HttpError e) {
			status = e.status;
			answer = error(e.status, e.type, e.getMessage());
		} catch (RuntimeException e) {
			status = 400;
			answer = error(400, "parsing_exception", String.valueOf(e.getMessage()));
		}
		byte[] body = json.writeValueAsBytes(answer);
		exchange.getResponseHeaders().add("X-Elastic-Product", "Elasticsearch");
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> parameters = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}

	private static ObjectNode error(int status, String type, String reason) {
		ObjectNode cause = json.createObjectNode().put("type", type).put("reason", reason);
		ObjectNode error = cause.deepCopy();
		error.putArray("root_cause").add(cause);
		ObjectNode answer = json.createObjectNode();
		answer.set("error", error);
		return answer.put("status", status);
	}

	private JsonNode route(String method, String path, Map<String, String> parameters, String body) {
		List<String> parts = Arrays.stream(path.split("/")).filter(p -> !p.isEmpty()).toList();
		JsonNode request = body.isBlank() || parts.contains("_bulk") ? json.createObjectNode() : json.readTree(body);
		if (parts.isEmpty())
			return info();
		if (parts.get(0).equals("_search") && parts.size() == 2 && parts.get(1).equals("scroll"))
			return method.equals("DELETE") ? this.clearScroll(request, parameters) : this.continueScroll(request, parameters);
		if (parts.contains("_bulk"))
			return this.bulk(parts.get(0).equals("_bulk") ? null : parts.get(0), body);
		if (parts.size() == 3 && parts.get(1).equals("_doc"))
			return this.store(parts.get(0), parts.get(2), (ObjectNode) request, "created");
		if (parts.size() == 2 && parts.get(1).equals("_search"))
			return this.search(parts.get(0), request, parameters);
		if (parts.size() == 2 && parts.get(1).equals("_count"))
			return json.createObjectNode().put("count", this.matching(parts.get(0), request.path("query")).size()).set("_shards", shards());
		throw new HttpError(400, "illegal_argument_exception", "not served: " + method + " " + path);
	}

	private static ObjectNode info() {
		ObjectNode version = json.createObjectNode().put("number", "9.0.0").put("build_flavor", "default").put("build_type", "tar")
				.put("build_hash", "stand-in").put("build_date", "2025-01-01T00:00:00Z").put("build_snapshot", false)
				.put("lucene_version", "10.0.0").put("minimum_wire_compatibility_version", "8.18.0")
				.put("minimum_index_compatibility_version", "8.0.0");
		ObjectNode info = json.createObjectNode().put("name", "stand-in").put("cluster_name", "stand-in").put("cluster_uuid", "stand-in");
		info.set("version", version);
		return info.put("tagline", "You Know, for Search");
	}

	private static ObjectNode shards() {
		return json.createObjectNode().put("total", 1).put("successful", 1).put("skipped", 0).put("failed", 0);
	}

	private ObjectNode store(String index, String id, ObjectNode source, String result) {
		this.indices.computeIfAbsent(index, i -> new ConcurrentHashMap<>()).put(id, source);
		// Every write answers _version 1 and the result passed in, which is always created, so
		// overwriting an existing id still reports created; Elasticsearch raises the version and
		// reports updated.
		ObjectNode answer = json.createObjectNode().put("_index", index).put("_id", id).put("_version", 1).put("result", result)
				.put("_seq_no", 0).put("_primary_term", 1);
		answer.set("_shards", json.createObjectNode().put("total", 1).put("successful", 1).put("failed", 0));
		return answer;
	}

	private ObjectNode bulk(String defaultIndex, String body) {
		ObjectNode answer = json.createObjectNode().put("took", 1).put("errors", false);
		ArrayNode items = answer.putArray("items");
		String[] lines = body.split("\n");
		// Each action line is taken to have a source line after it and is stored whatever its
		// kind, with status 201 and errors false; Elasticsearch gives delete no source line and
		// reports failures per item.
		for (int i = 0; i + 1 < lines.length; i += 2) {
			JsonNode action = json.readTree(lines[i]);
			String kind = action.propertyNames().iterator().next();
			JsonNode meta = action.get(kind);
			String id = meta.path("_id").asString(UUID.randomUUID().toString());
			ObjectNode stored = this.store(meta.path("_index").asString(defaultIndex), id, (ObjectNode) json.readTree(lines[i + 1]), "created");
			items.addObject().set(kind, stored.put("status", 201));
		}
		return answer;
	}

	private List<ObjectNode> matching(String indexNames, JsonNode query) {
		List<ObjectNode> hits = new ArrayList<>();
		for (String index : indexNames.split(",")) {
			Map<String, ObjectNode> documents = this.indices.get(index);
			if (documents == null)
				throw new HttpError(404, "index_not_found_exception", "no such index [" + index + "]");
			documents.forEach((id, source) -> {
				// Every hit scores 1.0 and max_score is always null, where Elasticsearch scores
				// hits by relevance.
				if (Queries.matches(query, id, source))
					hits.add(json.createObjectNode().put("_index", index).put("_id", id).put("_score", 1.0).set("_source", source));
			});
		}
		return hits;
	}

	private JsonNode search(String index, JsonNode request, Map<String, String> parameters) {
		List<ObjectNode> hits = this.matching(index, request.path("query"));
		Queries.sort(hits, request.path("sort"));
		List<ObjectNode> shown = hits.stream().map(hit -> Queries.filterSource(hit, request.get("_source"))).toList();
		int from = request.path("from").asInt(0), size = request.path("size").asInt(10);
		ObjectNode answer = json.createObjectNode();
		if (parameters.containsKey("scroll")) {
			String scrollId = UUID.randomUUID().toString();
			Scroll scroll = new Scroll(shown, size);
			this.scrolls.put(scrollId, scroll);
			answer.put("_scroll_id", scrollId);
			return answer.setAll(this.page(shown, scroll.position, size, hits.size(), json.createObjectNode()));
		}
		answer = this.page(shown, from, size, hits.size(), answer);
		JsonNode aggregations = request.has("aggregations") ? request.get("aggregations") : request.get("aggs");
		if (aggregations != null) {
			List<JsonNode> sources = hits.stream().map(hit -> (JsonNode) hit).toList();
			answer.set("aggregations", Aggregations.compute(aggregations, sources));
		}
		return answer;
	}

	private ObjectNode page(List<ObjectNode> hits, int from, int size, int total, ObjectNode answer) {
		answer.put("took", 1).put("timed_out", false).set("_shards", shards());
		ObjectNode hitsNode = answer.putObject("hits");
		// The total is always exact with relation eq, where Elasticsearch by default stops
		// counting at 10,000 and reports gte.
		hitsNode.putObject("total").put("value", total).put("relation", "eq");
		hitsNode.putNull("max_score");
		ArrayNode array = hitsNode.putArray("hits");
		hits.stream().skip(from).limit(size).forEach(array::add);
		return answer;
	}

	private JsonNode continueScroll(JsonNode request, Map<String, String> parameters) {
		String scrollId = request.path("scroll_id").asString(parameters.get("scroll_id"));
		Scroll scroll = this.scrolls.get(scrollId);
		if (scroll == null)
			throw new HttpError(404, "search_context_missing_exception", "No search context found for id [" + scrollId + "]");
		// Scroll contexts stay until cleared and the keep-alive in the scroll parameter is
		// ignored, where Elasticsearch drops a context once it expires.
		scroll.position += scroll.size;
		ObjectNode answer = json.createObjectNode().put("_scroll_id", scrollId);
		return answer.setAll(this.page(scroll.hits, scroll.position, scroll.size, scroll.hits.size(), json.createObjectNode()));
	}

	private JsonNode clearScroll(JsonNode request, Map<String, String> parameters) {
		JsonNode ids = request.path("scroll_id");
		List<String> scrollIds = new ArrayList<>();
		if (ids.isArray())
			ids.values().forEach(id -> scrollIds.add(id.asString()));
		else
			scrollIds.add(ids.asString(parameters.get("scroll_id")));
		int freed = (int) scrollIds.stream().filter(id -> id != null && this.scrolls.remove(id) != null).count();
		return json.createObjectNode().put("succeeded", true).put("num_freed", freed);
	}
}
