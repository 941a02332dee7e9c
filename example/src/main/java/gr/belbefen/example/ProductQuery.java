/*
 * Builds the filter for product searches: a term on category when one is given, plus the nested
 * item filter on sku that ItemQuery builds under the items path, joined in a bool filter. A null
 * input adds nothing, and with neither input the filter itself is null.
 */
package gr.belbefen.example;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;

import gr.belbefen.tools.elastic.configuration.ElasticProperties;
import gr.belbefen.tools.elastic.query.ElasticNestedQuery;
import gr.belbefen.tools.elastic.query.ElasticQuery;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;

/**
 * Products by category and, through a nested child query, by item sku.
 */
public class ProductQuery extends ElasticQuery<Product, String> {
	private final ItemQuery items;
	private final String category;

	public ProductQuery(ElasticsearchTemplate template, ElasticProperties properties, String category, String sku) {
		super(template, properties);
		this.category = category;
		// The path must match Product's nested items field; nestedPath returns the same ItemQuery,
		// so it chains here.
		this.items = new ItemQuery(template, properties, sku).nestedPath("items");
	}

	@Override
	protected Class<Product> entityClass() {
		return Product.class;
	}

	@Override
	protected String[] getIndex() {
		return new String[]{"products"};
	}

	@Override
	protected Query applyFilters() {
		List<Query> filters = new ArrayList<>();
		if (this.category != null)
			filters.add(Query.of(q -> q.term(t -> t.field(this.elasticFieldOf("category").getFieldNameWithPath()).value(this.category))));
		Query itemFilter = this.childFilter(this.items);
		if (itemFilter != null)
			filters.add(itemFilter);
		// For example, category tools and no sku give a bool with one term filter; neither gives
		// null.
		return filters.isEmpty() ? null : Query.of(q -> q.bool(b -> b.filter(filters)));
	}

	@Override
	protected String toKey(String id) {
		return id;
	}

	static class ItemQuery extends ElasticNestedQuery<ItemQuery, Product.Item, String> {
		private final String sku;
		/**
		 * Mutable and null until nestedPath is called, which the ProductQuery constructor always
		 * does.
		 */
		private String path;

		ItemQuery(ElasticsearchTemplate template, ElasticProperties properties, String sku) {
			super(template, properties);
			this.sku = sku;
		}

		@Override
		protected Class<Product.Item> entityClass() {
			return Product.Item.class;
		}

		@Override
		protected String getNestedPath() {
			return this.path;
		}

		@Override
		public ItemQuery nestedPath(String path) {
			this.path = path;
			return this;
		}

		@Override
		protected Query applyFilters() {
			// Without a sku this returns null, so no item condition is built.
			return this.sku == null ? null : Query.of(q -> q.term(t -> t.field(this.elasticFieldOf("sku").getFieldNameWithPath()).value(this.sku)));
		}

		@Override
		protected String toKey(String id) {
			return id;
		}
	}
}
