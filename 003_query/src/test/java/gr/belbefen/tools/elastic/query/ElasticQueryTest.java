/*
 * Runs the query classes against an ElasticsearchStandIn seeded with four Product documents in the
 * products index, covering collection, projection, scrolling, distinct values, aggregations and
 * child filters. ProductQuery is the root query; ItemQuery and AddressQuery cover the nested items
 * list and the inner address object and are used through childFilter. template and properties are
 * static so the queries built in each test reach the same client, which start creates before any
 * test runs. Expected values follow from the seed data in start.
 */
package gr.belbefen.tools.elastic.query;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.json.jackson.Jackson3JsonpMapper;
import co.elastic.clients.transport.rest5_client.Rest5ClientTransport;

import gr.belbefen.tools.data.query.Paging;
import gr.belbefen.tools.elastic.configuration.ElasticProperties;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponse;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponseItem;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricHaving;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricHavingType;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricSort;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationMetricSortField;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationQuery;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationTopHits;
import gr.belbefen.tools.elastic.query.Aggregation.Composite;
import gr.belbefen.tools.elastic.query.Aggregation.CompositeSource;
import gr.belbefen.tools.elastic.query.Aggregation.DateHistogram;
import gr.belbefen.tools.elastic.query.Aggregation.DateInterval;
import gr.belbefen.tools.elastic.query.Aggregation.Metric;
import gr.belbefen.tools.elastic.query.Aggregation.MetricAggregateType;
import gr.belbefen.tools.elastic.query.Aggregation.MetricPipelineType;
import gr.belbefen.tools.elastic.query.Aggregation.Nested;
import gr.belbefen.tools.elastic.query.Aggregation.Terms;
import gr.belbefen.tools.fieldset.BaseFieldSet;
import gr.belbefen.tools.stubs.ElasticsearchStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.client.ClientConfiguration;
import org.springframework.data.elasticsearch.client.elc.rest5_client.Rest5Clients;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;

class ElasticQueryTest {

	public static class Item {
		@Field(type = FieldType.Keyword)
		public String sku;
		@Field(type = FieldType.Double)
		public Double price;
	}

	public static class Address {
		@Field(value = "town", type = FieldType.Keyword)
		public String city;
	}

	public static class Product {
		@Id
		public String id;
		@Field(type = FieldType.Keyword)
		public String category;
		@Field(type = FieldType.Double)
		public Double price;
		@Field(type = FieldType.Keyword)
		public String created;
		@Field(type = FieldType.Nested)
		public List<Item> items;
		@Field(type = FieldType.Object)
		public Address address;
	}

	/**
	 * Query over the nested items list, with the nested path set per instance through nestedPath.
	 */
	static class ItemQuery extends ElasticNestedQuery<ItemQuery, Item, String> {
		String path, sku;

		ItemQuery() {
			super(template, properties);
		}

		protected Class<Item> entityClass() {
			return Item.class;
		}

		protected String getNestedPath() {
			return path;
		}

		public ItemQuery nestedPath(String path) {
			this.path = path;
			return this;
		}

		protected Query applyFilters() {
			// With no sku set, no filter is returned; getFieldNameWithPath lets the name carry the
			// path.
			return sku == null ? null : Query.of(q -> q.term(t -> t.field(this.elasticFieldOf("sku").getFieldNameWithPath()).value(sku)));
		}

		protected String toKey(String id) {
			return id;
		}
	}

	static class AddressQuery extends ElasticInnerObjectQuery<AddressQuery, Address, String> {
		String path, city;

		AddressQuery() {
			super(template, properties);
		}

		protected Class<Address> entityClass() {
			return Address.class;
		}

		protected String getInnerPath() {
			return path;
		}

		public AddressQuery innerPath(String path) {
			this.path = path;
			return this;
		}

		protected Query applyFilters() {
			// Filters on town, the stored name from the annotation on city; the child filter test
			// expects the term field to be address.town.
			return city == null ? null : Query.of(q -> q.term(t -> t.field(this.elasticFieldOf("town").getFieldNameWithPath()).value(city)));
		}

		protected String toKey(String id) {
			return id;
		}
	}

	static class ProductQuery extends ElasticQuery<Product, Integer> {
		String category;
		List<ElasticQuery<?, ?>> children = new ArrayList<>();

		ProductQuery() {
			super(template, properties);
		}

		protected Class<Product> entityClass() {
			return Product.class;
		}

		protected String[] getIndex() {
			return new String[]{"products"};
		}

		protected Query applyFilters() {
			// Each child's filter and the category term go into one bool filter, so all must
			// match; with none, null is returned and count sees all four documents.
			List<Query> filters = children.stream().map(this::childFilter).collect(Collectors.toList());
			if (category != null)
				filters.add(Query.of(q -> q.term(t -> t.field(this.elasticFieldOf("category").getFieldNameWithPath()).value(category))));
			return filters.isEmpty() ? null : Query.of(q -> q.bool(b -> b.filter(filters)));
		}

		protected Integer toKey(String id) {
			// Ids are the decimal strings written by product, so keys come back as the integers 1
			// to 4.
			return Integer.valueOf(id);
		}
	}

	static ElasticsearchStandIn standIn;
	static ElasticsearchTemplate template;
	static ElasticProperties properties = new ElasticProperties();

	/**
	 * Splits the price evenly over the items: product 1 at 10 with b1 and b2 gives two items at 5.
	 */
	static Product product(int id, String category, double price, String created, String city, String... skus) {
		Product product = new Product();
		product.id = String.valueOf(id);
		product.category = category;
		product.price = price;
		product.created = created;
		product.address = new Address();
		product.address.city = city;
		product.items = new ArrayList<>();
		for (String sku : skus) {
			Item item = new Item();
			item.sku = sku;
			item.price = price / skus.length;
			product.items.add(item);
		}
		return product;
	}

	@BeforeAll
	static void start() throws Exception {
		// Started with 0; the port it reports through getPort is used for the client address.
		standIn = ElasticsearchStandIn.start(0);
		template = new ElasticsearchTemplate(new ElasticsearchClient(new Rest5ClientTransport(
				Rest5Clients.getRest5Client(ClientConfiguration.create("127.0.0.1:" + standIn.getPort())), new Jackson3JsonpMapper())));
		// Books 1 and 2 cost 10 and 30, toy 3 costs 5, pen 4 costs 2; sku b1 appears under both
		// product 1 and product 4.
		for (Product product : List.of(product(1, "book", 10, "2024-01-05T10:00:00Z", "Athens", "b1", "b2"),
				product(2, "book", 30, "2024-01-20T10:00:00Z", "Patras", "b3"),
				product(3, "toy", 5, "2024-02-03T10:00:00Z", "Athens", "t1"),
				product(4, "pen", 2, "2024-03-10T10:00:00Z", "Volos", "p1", "b1")))
			template.save(product, IndexCoordinates.of("products"));
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Sorted so assertions do not depend on hit order.
	 */
	static List<String> ids(List<Product> products) {
		return products.stream().map(p -> p.id).sorted().toList();
	}

	@Test
	void collectFamilyReadsTheIndex() {
		ProductQuery books = new ProductQuery();
		books.category = "book";

		assertThat(ids(books.collect())).containsExactly("1", "2");
		assertThat(new ProductQuery().count()).isEqualTo(4);
		assertThat(books.count()).isEqualTo(2);
		// A field set limits which fields are loaded; fields left out stay null.
		Product projected = books.collectAs(new BaseFieldSet("price")).get(0);
		assertThat(projected.price).isNotNull();
		assertThat(projected.category).isNull();
		// Each hit becomes a map of just the requested fields, so both books give the same map.
		assertThat(books.collectProjected(new BaseFieldSet("category"))).containsOnly(Map.of("category", "book"));
		assertThat(books.first().category).isEqualTo("book");
		assertThat(books.firstAs(new BaseFieldSet("category")).price).isNull();
		assertThat(books.firstProjected(new BaseFieldSet("category"))).isEqualTo(Map.of("category", "book"));
		// Only the first hit is used, so there is one row, with one column per requested field.
		CollectProjectedElasticResult internal = books.firstProjectedInternal(new BaseFieldSet("price"));
		assertThat(internal.getColumns()).containsExactly("price");
		assertThat(internal.getRawData()).hasSize(1);
	}

	@Test
	void emptyProjectionFetchesNothing() {
		ProductQuery all = new ProductQuery();

		// An empty field set, or null for collectProjected, yields empty results, and firstAs
		// returns null.
		assertThat(all.collectAs(new BaseFieldSet())).isEmpty();
		assertThat(all.collectProjected(null)).isEmpty();
		assertThat(all.firstAs(new BaseFieldSet())).isNull();
		assertThat(all.firstProjectedInternal(new BaseFieldSet()).isEmpty()).isTrue();
	}

	@Test
	void scrollingRunsUntilTheHitsRunOut() {
		ProductQuery all = new ProductQuery();
		// With batch size 3 over four documents the batches hold 3, then 1, then none, and the
		// empty batch carries a null scroll id. scroll also works without a keep-alive argument.
		ScrollResponse<Product> first = all.collectProjectedWithScroll(new BaseFieldSet("category"), 3, 60000);
		ScrollResponse<Product> second = all.scroll(first.getScrollId());
		ScrollResponse<Product> last = all.scroll(second.getScrollId(), 60000);

		assertThat(first.getItems()).hasSize(3);
		assertThat(second.getItems()).hasSize(1);
		assertThat(last.getItems()).isEmpty();
		assertThat(last.getScrollId()).isNull();

		// Batches of two ids; the first two batches together hold all four keys.
		ScrollResponse<Integer> ids = all.collectWithScrollIds(2, 60000);
		List<Integer> keys = new ArrayList<>(ids.getItems());
		keys.addAll(all.scrollIds(ids.getScrollId()).getItems());
		assertThat(keys).containsExactlyInAnyOrder(1, 2, 3, 4);
		// Once cleared, the scroll id cannot be used again, so scrollIds throws.
		all.clearScroll(ids.getScrollId());
		assertThatThrownBy(() -> all.scrollIds(ids.getScrollId())).isNotNull();
	}

	@Test
	void distinctValuesComeBatchByBatch() {
		ProductQuery all = new ProductQuery();
		// Distinct categories in descending order, two per batch: toy and pen, then book. Passing
		// null starts from the top, and the second call resumes from the first after key; the
		// final batch has none.
		DistinctValuesResponse<String> first = all.collectDistinct("category", SortOrder.Desc, Function.identity(), null, 2);
		DistinctValuesResponse<String> last = all.collectDistinct("category", SortOrder.Desc, Function.identity(), first.getAfterKey(), 2);

		assertThat(first.getValues()).containsExactly("toy", "pen");
		assertThat(last.getValues()).containsExactly("book");
		assertThat(last.getAfterKey()).isNull();
	}

	@Test
	void aggregatesTermsWithMetricsHavingSortAndTopHits() {
		// Category sums are book 40, toy 5 and pen 2. Having keeps sums of at least 5, which drops
		// pen, and the bucket sort by sum descending gives book then toy. Book's values follow
		// metric order: sum 40, max 30. Top hits of size 1 still report book's total of 2.
		Terms terms = new Terms("category");
		terms.setMetrics(List.of(new Metric("price", MetricAggregateType.Sum), new Metric("price", MetricAggregateType.Max)));
		terms.setTopHits(List.of(new AggregationTopHits("latest", 1)));
		terms.setHaving(new AggregationMetricHaving("price", MetricAggregateType.Sum, AggregationMetricHavingType.Simple, CompareOperator.GreaterEqual, 5.0));
		terms.setBucketSort(new AggregationMetricSort(new AggregationMetricSortField("price", MetricAggregateType.Sum, SortOrder.Desc), new Paging(0, 5)));

		AggregateResponse response = new ProductQuery().collectAggregate(new AggregationQuery(terms));

		assertThat(response.getItems()).extracting(i -> i.getGroup().getKeys().get("category")).containsExactly("book", "toy");
		AggregateResponseItem book = response.getItems().get(0);
		assertThat(book.getValues()).extracting(v -> v.getValue()).containsExactly(40.0, 30.0);
		assertThat(book.getTopHits().get(0).getTotal()).isEqualTo(2);
		assertThat(book.getTopHits().get(0).getItems()).hasSize(1);
		assertThat(response.getAfterKey()).isNull();
	}

	@Test
	void aggregatesDateHistogramWithCumulativeSumAndNestedBuckets() {
		// In UTC, January sums to 40, February to 5 and March to 2, so the cumulative sum runs 40,
		// 45, 47, and each bucket key is the first day of its month.
		DateHistogram months = new DateHistogram("created", DateInterval.Month);
		months.setTimezone(TimeZone.getTimeZone("UTC"));
		months.setMetrics(List.of(new Metric("price", MetricAggregateType.Sum, List.of(MetricPipelineType.CumulativeSum))));
		AggregateResponse histogram = new ProductQuery().collectAggregate(new AggregationQuery(months));
		assertThat(histogram.getItems()).extracting(i -> i.getValues().get(0).getPipelineValues().get(0).getValue()).containsExactly(40.0, 45.0, 47.0);
		assertThat(histogram.getItems().get(0).getGroup().getKeys().get("created")).startsWith("2024-01-01T00:00:00");

		// Category terms over nested sku terms give one item per pair: book with b1, b2 and b3,
		// toy with t1, pen with p1 and b1, six in all. b3 averages 30, as product 2 has a single
		// item at 30.
		Nested items = new Nested("items");
		Terms skus = new Terms("sku");
		skus.setMetrics(List.of(new Metric("price", MetricAggregateType.Average)));
		items.setBucketAggregate(skus);
		Terms category = new Terms("category");
		category.setBucketAggregate(items);
		AggregateResponse nested = new ProductQuery().collectAggregate(new AggregationQuery(category));
		assertThat(nested.getItems()).extracting(i -> i.getGroup().getKeys()).contains(Map.of("category", "pen", "sku", "b1"));
		assertThat(nested.getItems()).hasSize(6).filteredOn(i -> i.getGroup().getKeys().get("sku").equals("b3"))
				.singleElement().extracting(i -> i.getValues().get(0).getValue()).isEqualTo(30.0);
	}

	@Test
	void compositePagesFollowTheAfterKey() {
		CompositeSource city = new CompositeSource("address.town");
		Composite first = new Composite(List.of(new CompositeSource("category"), city), null);
		first.setMetrics(List.of(new Metric("price", MetricAggregateType.Min)));
		// Inference is disabled so each source name is used as written, including the dotted
		// address.town.
		AggregateResponse page = new ProductQuery() {
			protected ElasticField elasticFieldOf(String fieldName) {
				return super.elasticFieldOf(fieldName).disableInfer(true);
			}
		}.collectAggregate(new AggregationQuery(first), 3);
		// Three of the four sorted pairs fit on the page; toy with Athens is left over, so the
		// after key ends at pen.
		assertThat(page.getItems()).extracting(i -> i.getGroup().getKeys()).containsExactly(Map.of("category", "book", "address.town", "Athens"),
				Map.of("category", "book", "address.town", "Patras"), Map.of("category", "pen", "address.town", "Volos"));

		// Starting after pen leaves only toy, and with nothing left the after key is null.
		Composite next = new Composite(List.of(new CompositeSource("category")), Map.of("category", FieldValue.of("pen")));
		AggregateResponse last = new ProductQuery().collectAggregate(new AggregationQuery(next), 3);
		assertThat(last.getItems()).extracting(i -> i.getGroup().getKeys().get("category")).containsExactly("toy");
		assertThat(last.getAfterKey()).isNull();
		assertThat(page.getAfterKey().get("category").stringValue()).isEqualTo("pen");
	}

	@Test
	void childQueriesCarryTheirPathIntoTheParent() {
		// sku b1 matches products 1 and 4, Athens matches 1 and 3, and both filters apply, leaving
		// only 1.
		ItemQuery item = new ItemQuery().nestedPath("items");
		item.sku = "b1";
		AddressQuery address = new AddressQuery().innerPath("address");
		address.city = "Athens";
		ProductQuery products = new ProductQuery();
		products.children = List.of(item, address);

		assertThat(ids(products.collect())).containsExactly("1");
		assertThat(products.childFilter(item).isNested()).isTrue();
		assertThat(products.childFilter(address).term().field()).isEqualTo("address.town");
		// Child queries only supply filters, so running one on its own throws
		// UnsupportedOperationException.
		assertThatThrownBy(item::collect).isInstanceOf(UnsupportedOperationException.class);
		assertThatThrownBy(() -> address.count()).isInstanceOf(UnsupportedOperationException.class);
	}
}
