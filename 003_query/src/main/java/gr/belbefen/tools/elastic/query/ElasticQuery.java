/*
 * Builds and runs Elasticsearch requests against the index and filter a subclass supplies; every
 * request uses query(), the filter or match_all. Typed reads go through ElasticsearchTemplate
 * search and scroll and map hits to entityClass(). Projected reads use the raw client, so each hit
 * is a Map of its filtered _source. Scrolling is a call chain: a start call returns a batch and a
 * scroll id, later calls pass that id, and an empty batch clears the context. Distinct values and
 * aggregations send size-0 searches with one named aggregation, read back along the
 * BucketAggregate chain that built it.
 */
package gr.belbefen.tools.elastic.query;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOptions;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.CompositeAggregationSource;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.util.NamedValue;

import gr.belbefen.tools.elastic.configuration.ElasticProperties;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponse;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponseGroup;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponseItem;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponsePipelineValue;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponseValue;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateTopHitResponse;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateTopHitResponseItem;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricHaving;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricSortField;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationQuery;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationTopHits;
import gr.belbefen.tools.elastic.query.Aggregation.BucketAggregate;
import gr.belbefen.tools.elastic.query.Aggregation.Composite;
import gr.belbefen.tools.elastic.query.Aggregation.CompositeSource;
import gr.belbefen.tools.elastic.query.Aggregation.DateHistogram;
import gr.belbefen.tools.elastic.query.Aggregation.Metric;
import gr.belbefen.tools.elastic.query.Aggregation.MetricAggregateType;
import gr.belbefen.tools.elastic.query.Aggregation.MetricPipelineType;
import gr.belbefen.tools.elastic.query.Aggregation.Terms;
import gr.belbefen.tools.fieldset.FieldSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.client.elc.NativeQuery;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchScrollHits;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.FetchSourceFilter;

/**
 * Runs one query against getIndex() through the ElasticsearchTemplate: collecting hits as D or as
 * projected maps, counting, scrolling, distinct values and aggregations. A subclass supplies the
 * entity class, the index, its filter and the conversion of a hit id to KEY.
 */
public abstract class ElasticQuery<D, KEY> {
	/**
	 * Each bucket level is named aggregationName plus its depth, so the root is bucket_0 and its
	 * child bucket_1; readBuckets finds children by the same rule. distinctName names the lone
	 * aggregation of collectDistinct.
	 */
	private static final String aggregationName = "bucket_", distinctName = "distinct";

	protected final ElasticsearchTemplate elasticsearchTemplate;
	protected final ElasticProperties elasticProperties;

	public ElasticQuery(ElasticsearchTemplate elasticsearchTemplate, ElasticProperties elasticProperties) {
		this.elasticsearchTemplate = elasticsearchTemplate;
		this.elasticProperties = elasticProperties;
	}

	protected abstract Class<D> entityClass();

	protected abstract String[] getIndex();

	/**
	 * The filter of this query, or null for all documents.
	 */
	protected abstract Query applyFilters();

	protected abstract KEY toKey(String id);

	/**
	 * Overridable; fieldName, and so every field path in the requests built here, goes through it.
	 */
	protected ElasticField elasticFieldOf(String fieldName) {
		return new ElasticField(fieldName, this.entityClass());
	}

	/**
	 * A child query's filter as a parent takes it: a nested child's inside a nested query on its
	 * path, an inner-object child's as it is.
	 */
	protected Query childFilter(ElasticQuery<?, ?> child) {
		Query filter = child.applyFilters();
		// Wraps only for an ElasticNestedQuery with a non-blank path, and a null filter stays
		// null. Example: path items gives a nested query on items around the child's filter.
		if (filter != null && child instanceof ElasticNestedQuery<?, ?, ?> nested && nested.getNestedPath() != null && !nested.getNestedPath().isBlank())
			return Query.of(q -> q.nested(n -> n.path(nested.getNestedPath()).query(filter)));
		return filter;
	}

	private Query query() {
		Query filter = this.applyFilters();
		// A null filter becomes match_all, so every request built here has a query.
		return filter != null ? filter : Query.of(q -> q.matchAll(m -> m));
	}

	private IndexCoordinates index() {
		return IndexCoordinates.of(this.getIndex());
	}

	private String fieldName(String fieldName) {
		return this.elasticFieldOf(fieldName).getFieldNameWithPath();
	}

	private List<String> projectedFields(FieldSet projection) {
		return projection.getFields().stream().map(this::fieldName).collect(Collectors.toList());
	}

	private NativeQuery nativeQuery(FieldSet projection, int size) {
		// Always starts at offset 0, so size is a plain cap on the hits.
		var builder = NativeQuery.builder().withQuery(this.query()).withPageable(new OffsetBasedPageable(0, size));
		// Without a projection the whole _source is fetched; with one, only the projected paths
		// are included and nothing is excluded.
		if (projection != null)
			builder.withSourceFilter(new FetchSourceFilter(null, this.projectedFields(projection).toArray(new String[0]), null));
		return builder.build();
	}

	private List<D> search(FieldSet projection, int size) {
		// Only each hit's content is kept; its id and score are dropped.
		return this.elasticsearchTemplate.search(this.nativeQuery(projection, size), this.entityClass(), this.index()).getSearchHits()
				.stream().map(SearchHit::getContent).collect(Collectors.toList());
	}

	//region Collect

	public List<D> collect() {
		// Capped at maxResults, 10000 unless configured.
		return this.search(null, this.elasticProperties.getMaxResults());
	}

	/**
	 * Only the projected fields are fetched from _source; an empty projection fetches nothing.
	 */
	public List<D> collectAs(FieldSet projection) {
		// Returns before any request is sent.
		if (projection == null || projection.isEmpty())
			return new ArrayList<>();
		return this.search(projection, this.elasticProperties.getMaxResults());
	}

	@SuppressWarnings("rawtypes")
	private List<Map> projected(FieldSet projection, int size) {
		if (projection == null || projection.isEmpty())
			return new ArrayList<>();
		// The raw client is used so _source comes back as a Map holding only the included paths,
		// instead of being mapped to entityClass().
		SearchResponse<Map> response = this.elasticsearchTemplate.execute(client -> client.search(s -> s.index(List.of(this.getIndex())).query(this.query())
				.size(size).source(src -> src.filter(f -> f.includes(this.projectedFields(projection)))), Map.class));
		return response.hits().hits().stream().map(Hit::source).collect(Collectors.toList());
	}

	/**
	 * Each hit as a map of its projected fields.
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> collectProjected(FieldSet projection) {
		// A null or empty projection gives an empty list without a request.
		return this.projected(projection, this.elasticProperties.getMaxResults());
	}

	public D first() {
		return this.search(null, 1).stream().findFirst().orElse(null);
	}

	public D firstAs(FieldSet projection) {
		if (projection == null || projection.isEmpty())
			return null;
		return this.search(projection, 1).stream().findFirst().orElse(null);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> firstProjected(FieldSet projection) {
		// Also null for a null or empty projection, since projected then returns an empty list.
		return this.projected(projection, 1).stream().findFirst().orElse(null);
	}

	public CollectProjectedElasticResult firstProjectedInternal(FieldSet projection) {
		if (projection == null || projection.isEmpty())
			return new CollectProjectedElasticResult();
		// The field paths keep projection order, with duplicates removed.
		return new CollectProjectedElasticResult(this.projected(projection, 1), new LinkedHashSet<>(this.projectedFields(projection)));
	}

	public Long count() {
		// Counts with the same query and is not capped by maxResults.
		return this.elasticsearchTemplate.count(NativeQuery.builder().withQuery(this.query()).build(), this.entityClass(), this.index());
	}

	//endregion

	//region Scroll

	/**
	 * An empty batch ends the scroll: its context is cleared and no scroll id is returned.
	 */
	private <T> ScrollResponse<T> scrollResponse(SearchScrollHits<D> hits, Function<SearchHit<D>, T> mapper) {
		List<T> items = hits.getSearchHits().stream().map(mapper).collect(Collectors.toList());
		if (items.isEmpty()) {
			this.clearScroll(hits.getScrollId());
			return new ScrollResponse<>(items, null);
		}
		// A non-empty batch returns its id even when it is the last; the end shows only as the
		// following empty batch. Example: 2500 hits in batches of 1000 give 1000, 1000 and 500,
		// then an empty batch with a null id.
		return new ScrollResponse<>(items, hits.getScrollId());
	}

	public ScrollResponse<D> collectProjectedWithScroll(FieldSet projection) {
		// Uses batchSize 1000 and a 60000 ms keep-alive unless configured.
		return this.collectProjectedWithScroll(projection, this.elasticProperties.getBatchSize(), this.elasticProperties.getScrollTime());
	}

	public ScrollResponse<D> collectProjectedWithScroll(FieldSet projection, int batchSize, long time) {
		return this.scrollResponse(this.elasticsearchTemplate.searchScrollStart(time, this.nativeQuery(projection, batchSize), this.entityClass(), this.index()), SearchHit::getContent);
	}

	public ScrollResponse<D> scroll(String scrollId) {
		return this.scroll(scrollId, this.elasticProperties.getScrollTime());
	}

	public ScrollResponse<D> scroll(String scrollId, long time) {
		// Each call passes time again, renewing the context's keep-alive for the next batch.
		return this.scrollResponse(this.elasticsearchTemplate.searchScrollContinue(scrollId, time, this.entityClass(), this.index()), SearchHit::getContent);
	}

	public ScrollResponse<KEY> collectWithScrollIds() {
		return this.collectWithScrollIds(this.elasticProperties.getBatchSize(), this.elasticProperties.getScrollTime());
	}

	public ScrollResponse<KEY> collectWithScrollIds(int batchSize, long time) {
		// Only hit ids are kept, each converted by toKey.
		return this.scrollResponse(this.elasticsearchTemplate.searchScrollStart(time, this.nativeQuery(null, batchSize), this.entityClass(), this.index()), hit -> this.toKey(hit.getId()));
	}

	public ScrollResponse<KEY> scrollIds(String scrollId) {
		return this.scrollIds(scrollId, this.elasticProperties.getScrollTime());
	}

	public ScrollResponse<KEY> scrollIds(String scrollId, long time) {
		return this.scrollResponse(this.elasticsearchTemplate.searchScrollContinue(scrollId, time, this.entityClass(), this.index()), hit -> this.toKey(hit.getId()));
	}

	public void clearScroll(String scrollId) {
		// Also for callers that stop before the empty batch, since scrollResponse clears the
		// context only then.
		this.elasticsearchTemplate.searchScrollClear(List.of(scrollId));
	}

	//endregion

	//region Distinct

	public <T extends Object> DistinctValuesResponse<T> collectDistinct(String field, SortOrder order, Function<String, T> toTypedValue, Map<String, FieldValue> afterKey) {
		return this.collectDistinct(field, order, toTypedValue, afterKey, this.elasticProperties.getBatchSize());
	}

	/**
	 * A batch shorter than batchSize is the last, and carries no after key.
	 */
	public <T extends Object> DistinctValuesResponse<T> collectDistinct(String field, SortOrder order, Function<String, T> toTypedValue, Map<String, FieldValue> afterKey, int batchSize) {
		Aggregation composite = Aggregation.of(a -> a.composite(c -> {
			// One terms source named by the given field, not its resolved path, so
			// b.key().get(field) finds it; the resolved path is what is queried.
			c.size(batchSize).sources(NamedValue.of(field, CompositeAggregationSource.of(s -> s.terms(t -> t.field(this.fieldName(field)).order(order)))));
			// A null afterKey asks for the first batch; to continue, pass the previous response's
			// afterKey.
			return afterKey != null ? c.after(afterKey) : c;
		}));
		Aggregate aggregate = this.aggregate(distinctName, composite);
		// keyOf turns a null key into null and any other into its string form before toTypedValue
		// sees it.
		List<T> values = aggregate.composite().buckets().array().stream().map(b -> toTypedValue.apply(keyOf(b.key().get(field)))).collect(Collectors.toList());
		// Edge case: with batchSize 1000, a last batch of exactly 1000 values still returns a key,
		// and the next call then gives an empty list and a null key.
		return new DistinctValuesResponse<>(values, values.size() < batchSize ? null : aggregate.composite().afterKey());
	}

	//endregion

	//region Aggregate

	private Aggregate aggregate(String name, Aggregation aggregation) {
		// size 0 returns no hits, only aggregations; the result is read back under the name it was
		// sent with.
		SearchResponse<Void> response = this.elasticsearchTemplate.execute(client -> client.search(s -> s.index(List.of(this.getIndex())).query(this.query())
				.size(0).aggregations(name, aggregation), Void.class));
		return response.aggregations().get(name);
	}

	public AggregateResponse collectAggregate(AggregationQuery aggregationMetric) {
		return this.collectAggregate(aggregationMetric, this.elasticProperties.getBatchSize());
	}

	public AggregateResponse collectAggregate(AggregationQuery aggregationQuery, int batchSize) {
		BucketAggregate root = aggregationQuery.getBucketAggregate();
		// The root is built at depth 0, outside any nested path.
		Aggregate aggregate = this.aggregate(aggregationName + 0, this.toAggregation(root, null, 0, batchSize));
		List<AggregateResponseItem> items = new ArrayList<>();
		// readBuckets appends items in place as it walks the chain; parentKeys starts empty at the
		// root.
		Map<String, FieldValue> afterKey = this.readBuckets(root, aggregate, new LinkedHashMap<>(), 0, batchSize, items);
		return new AggregateResponse(items, afterKey);
	}

	private static String metricName(String field, MetricAggregateType type) {
		// Example: Sum on order.total gives Sum_order_total. subAggregations and toItem both
		// derive names this way, so they meet on them.
		return type.name() + "_" + field.replace('.', '_');
	}

	/**
	 * Fields inside a Nested bucket are given relative to its path.
	 */
	private String bucketField(String field, String nestedPath) {
		// Example: nestedPath lines and field qty give lines.qty, without going through
		// elasticFieldOf; outside a Nested bucket the field is resolved by fieldName.
		return nestedPath != null ? nestedPath + "." + field : this.fieldName(field);
	}

	private Aggregation metricAggregation(String field, MetricAggregateType type) {
		// Covers Sum, Average, Max and Min; toItem reads the values back with a matching switch.
		return switch (type) {
			case Sum -> Aggregation.of(a -> a.sum(m -> m.field(field)));
			case Average -> Aggregation.of(a -> a.avg(m -> m.field(field)));
			case Max -> Aggregation.of(a -> a.max(m -> m.field(field)));
			case Min -> Aggregation.of(a -> a.min(m -> m.field(field)));
		};
	}

	/**
	 * Gives the comparison symbol placed in the bucket selector script.
	 */
	private static String operator(CompareOperator operator) {
		return switch (operator) {
			case Equal -> "==";
			case NotEqual -> "!=";
			case GreaterThan -> ">";
			case LessThan -> "<";
			case GreaterEqual -> ">=";
			case LessEqual -> "<=";
		};
	}

	/**
	 * Builds a bucket's child aggregations in one map, in this order: the next bucket level, the
	 * metrics with their pipelines, the having selector, the bucket sort and the top hits. Names
	 * are shared: having and sort use putIfAbsent, so they reuse a metric already requested on the
	 * same field and type, and add one only when it is absent.
	 */
	private Map<String, Aggregation> subAggregations(BucketAggregate bucket, String nestedPath, int depth, int batchSize) {
		Map<String, Aggregation> aggregations = new LinkedHashMap<>();
		// The child is named for depth + 1 and gets nestedPath, so fields below a Nested bucket
		// keep its path.
		if (bucket.getBucketAggregate() != null)
			aggregations.put(aggregationName + (depth + 1), this.toAggregation(bucket.getBucketAggregate(), nestedPath, depth + 1, batchSize));
		if (bucket.getMetrics() != null) {
			for (Metric metric : bucket.getMetrics()) {
				String name = metricName(metric.getField(), metric.getAggregateType());
				aggregations.put(name, this.metricAggregation(this.bucketField(metric.getField(), nestedPath), metric.getAggregateType()));
				// Each pipeline type adds a cumulative sum over the metric, named pipeline name +
				// _ + metric name, which toItem reads back under that name.
				for (MetricPipelineType pipeline : metric.getPipelineTypes())
					aggregations.put(pipeline.name() + "_" + name, Aggregation.of(a -> a.cumulativeSum(c -> c.bucketsPath(p -> p.single(name)))));
			}
		}
		AggregationMetricHaving having = bucket.getHaving();
		if (having != null) {
			String name = metricName(having.getField(), having.getAggregateType());
			// A metric added only for this selector is not reported in the items, since toItem
			// reads just getMetrics().
			aggregations.putIfAbsent(name, this.metricAggregation(this.bucketField(having.getField(), nestedPath), having.getAggregateType()));
			// Example: field price, Average, GreaterThan and value 10 give the script params.value
			// > 10, with value bound to Average_price.
			String script = "params.value " + operator(having.getOperator()) + " " + having.getValue();
			// Buckets for which the script is false are dropped.
			aggregations.put("having", Aggregation.of(a -> a.bucketSelector(s -> s.bucketsPath(p -> p.dict(Map.of("value", name)))
					.script(sc -> sc.source(src -> src.scriptString(script))))));
		}
		if (bucket.getBucketSort() != null) {
			List<SortOptions> sorts = new ArrayList<>();
			for (AggregationMetricSortField sortField : bucket.getBucketSort().getSortFields()) {
				String name = metricName(sortField.getField(), sortField.getMetricAggregateType());
				// Sort keys are metric names, so each sort field first makes sure its metric
				// exists.
				aggregations.putIfAbsent(name, this.metricAggregation(this.bucketField(sortField.getField(), nestedPath), sortField.getMetricAggregateType()));
				sorts.add(SortOptions.of(s -> s.field(f -> f.field(name).order(sortField.getOrder()))));
			}
			var paging = bucket.getBucketSort().getPaging();
			// With paging, only the window from offset of size buckets is kept after sorting;
			// without it, the buckets are only sorted.
			aggregations.put("sort", Aggregation.of(a -> a.bucketSort(s -> {
				s.sort(sorts);
				return paging != null ? s.from(paging.getOffset()).size(paging.getSize()) : s;
			})));
		}
		if (bucket.getTopHits() != null) {
			for (AggregationTopHits topHits : bucket.getTopHits())
				aggregations.put(topHits.getName(), Aggregation.of(a -> a.topHits(t -> t.size(topHits.getSize()).source(s -> s.fetch(false)))));
		}
		return aggregations;
	}

	/**
	 * Translates one BucketAggregate into an aggregation whose container follows getType(), then
	 * attaches subAggregations. Recursion through subAggregations builds the rest of the chain,
	 * one depth per level.
	 */
	private Aggregation toAggregation(BucketAggregate bucket, String nestedPath, int depth, int batchSize) {
		// Only a Nested bucket changes the path its children see.
		String childPath = nestedPath;
		Aggregation.Builder builder = new Aggregation.Builder();
		Aggregation.Builder.ContainerBuilder container;
		switch (bucket.getType()) {
			case Terms -> {
				Terms terms = (Terms) bucket;
				// Terms buckets come back ordered by key and capped at batchSize, with no after
				// key to reach the rest.
				container = builder.terms(t -> t.field(this.bucketField(terms.getField(), nestedPath)).size(batchSize)
						.minDocCount(terms.getMinDocCount()).order(NamedValue.of("_key", terms.getOrder())));
			}
			case DateHistogram -> {
				DateHistogram histogram = (DateHistogram) bucket;
				container = builder.dateHistogram(h -> {
					h.field(this.bucketField(histogram.getField(), nestedPath)).calendarInterval(histogram.getInterval().toDateHistogramInterval())
							.minDocCount(histogram.getMinDocCount()).order(NamedValue.of("_key", histogram.getOrder()));
					return histogram.getTimezone() != null ? h.timeZone(histogram.getTimezone().getID()) : h;
				});
			}
			case Nested -> {
				// Example: a Nested on field parts inside path orders gives orders.parts; at the
				// top level the field is resolved by fieldName.
				childPath = this.bucketField(bucket.getField(), nestedPath);
				String path = childPath;
				container = builder.nested(n -> n.path(path));
			}
			// Every type other than the three above is read as a Composite.
			default -> {
				Composite composite = (Composite) bucket;
				List<NamedValue<CompositeAggregationSource>> sources = new ArrayList<>();
				// Sources are named by their field; the optional date histogram source is appended
				// after the terms sources.
				for (CompositeSource source : composite.getSources())
					sources.add(NamedValue.of(source.getField(), CompositeAggregationSource.of(s -> s.terms(t -> t.field(this.bucketField(source.getField(), nestedPath))
							.order(source.getOrder()).missingBucket(source.getMissingBucket())))));
				DateHistogram histogram = composite.getDateHistogramSource();
				if (histogram != null)
					sources.add(NamedValue.of(histogram.getField(), CompositeAggregationSource.of(s -> s.dateHistogram(h -> {
						h.field(this.bucketField(histogram.getField(), nestedPath)).calendarInterval(histogram.getInterval().toCompositeDateHistogramInterval())
								.order(histogram.getOrder());
						return histogram.getTimezone() != null ? h.timeZone(histogram.getTimezone().getID()) : h;
					}))));
				container = builder.composite(c -> {
					c.sources(sources).size(batchSize);
					// Setting the after key from an earlier AggregateResponse fetches the next
					// page.
					return composite.getAfterKey() != null ? c.after(composite.getAfterKey()) : c;
				});
			}
		}
		// childPath, not nestedPath, is passed down so a Nested bucket's children get its path.
		return container.aggregations(this.subAggregations(bucket, childPath, depth, batchSize)).build();
	}

	private static String keyOf(FieldValue value) {
		// Example: a long 5 gives "5"; a missing or JSON null value gives null.
		return value == null || value.isNull() ? null : String.valueOf(value._get());
	}

	/**
	 * Walks the answer along the bucket chain and adds an item for each leaf bucket. Returns the
	 * after key of a Composite page that came back full, or null.
	 */
	private Map<String, FieldValue> readBuckets(BucketAggregate bucket, Aggregate aggregate, Map<String, String> parentKeys, int depth, int batchSize, List<AggregateResponseItem> items) {
		Map<String, FieldValue> afterKey = null;
		List<Map.Entry<Map<String, String>, Map<String, Aggregate>>> buckets = new ArrayList<>();
		// First gathers, for each bucket of this level, its own keys and its sub-aggregations.
		switch (bucket.getType()) {
			case Terms -> {
				// The terms variant that comes back depends on the field's type: string, long or
				// double; any other variant yields no buckets.
				if (aggregate.isSterms())
					aggregate.sterms().buckets().array().forEach(b -> buckets.add(Map.entry(Map.of(bucket.getField(), b.key().stringValue()), b.aggregations())));
				else if (aggregate.isLterms())
					aggregate.lterms().buckets().array().forEach(b -> buckets.add(Map.entry(Map.of(bucket.getField(), String.valueOf(b.key())), b.aggregations())));
				else if (aggregate.isDterms())
					aggregate.dterms().buckets().array().forEach(b -> buckets.add(Map.entry(Map.of(bucket.getField(), String.valueOf(b.key())), b.aggregations())));
			}
			// The formatted key is used when present, otherwise the numeric key.
			case DateHistogram -> aggregate.dateHistogram().buckets().array().forEach(b -> buckets.add(Map.entry(
					Map.of(bucket.getField(), b.keyAsString() != null ? b.keyAsString() : String.valueOf(b.key())), b.aggregations())));
			// A nested aggregation is one bucket with no keys of its own; the child level sits in
			// its aggregations.
			case Nested -> buckets.add(Map.entry(Map.of(), aggregate.nested().aggregations()));
			default -> {
				aggregate.composite().buckets().array().forEach(b -> {
					Map<String, String> keys = new LinkedHashMap<>();
					b.key().forEach((field, value) -> keys.put(field, keyOf(value)));
					buckets.add(Map.entry(keys, b.aggregations()));
				});
				// Example: batchSize 1000 with 1000 buckets returns an after key; 999 buckets mark
				// the last page.
				if (aggregate.composite().buckets().array().size() >= batchSize)
					afterKey = aggregate.composite().afterKey();
			}
		}
		for (Map.Entry<Map<String, String>, Map<String, Aggregate>> entry : buckets) {
			// Copied per bucket so siblings never share a map, with parent keys first and a
			// repeated field taking the inner value. Example: parent {status=open} plus own
			// {region=eu} gives {status=open, region=eu}.
			Map<String, String> keys = new LinkedHashMap<>(parentKeys);
			keys.putAll(entry.getKey());
			if (bucket.getBucketAggregate() != null) {
				Map<String, FieldValue> childAfterKey = this.readBuckets(bucket.getBucketAggregate(), entry.getValue().get(aggregationName + (depth + 1)), keys, depth + 1, batchSize, items);
				// This level's own after key wins; otherwise the first non-null key from a child
				// is kept, and later children's keys are ignored.
				afterKey = afterKey != null ? afterKey : childAfterKey;
			} else {
				// Only leaf buckets become items.
				items.add(this.toItem(bucket, keys, entry.getValue()));
			}
		}
		return afterKey;
	}

	private AggregateResponseItem toItem(BucketAggregate bucket, Map<String, String> keys, Map<String, Aggregate> aggregations) {
		AggregateResponseItem item = new AggregateResponseItem(new AggregateResponseGroup(keys));
		if (bucket.getMetrics() != null) {
			for (Metric metric : bucket.getMetrics()) {
				String name = metricName(metric.getField(), metric.getAggregateType());
				// Looked up under the same metricName that subAggregations used.
				Aggregate aggregate = aggregations.get(name);
				Double value = switch (metric.getAggregateType()) {
					case Sum -> aggregate.sum().value();
					case Average -> aggregate.avg().value();
					case Max -> aggregate.max().value();
					case Min -> aggregate.min().value();
				};
				AggregateResponseValue responseValue = new AggregateResponseValue(metric.getAggregateType(), metric.getField(), value);
				for (MetricPipelineType pipeline : metric.getPipelineTypes())
					responseValue.getPipelineValues().add(new AggregateResponsePipelineValue(pipeline, aggregations.get(pipeline.name() + "_" + name).simpleValue().value()));
				item.getValues().add(responseValue);
			}
		}
		if (bucket.getTopHits() != null) {
			for (AggregationTopHits topHits : bucket.getTopHits()) {
				var hits = aggregations.get(topHits.getName()).topHits().hits();
				// The count is the reported total when present, otherwise the number of hits
				// returned.
				AggregateTopHitResponse response = new AggregateTopHitResponse(topHits.getName(), hits.total() != null ? hits.total().value() : hits.hits().size());
				// Only hit ids are read, since sources were not fetched.
				hits.hits().forEach(hit -> response.getItems().add(new AggregateTopHitResponseItem(hit.id())));
				item.getTopHits().add(response);
			}
		}
		return item;
	}

	//endregion
}
