/*
 * Maps a product to the existing products index, which Spring Data will not create; items are
 * nested, so ProductQuery's sku filter matches each item on its own.
 */
package gr.belbefen.example;

import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Document(indexName = "products", createIndex = false)
public class Product {
	@Id
	public String id;
	@Field(type = FieldType.Keyword)
	public String category;
	@Field(type = FieldType.Double)
	public Double price;
	@Field(type = FieldType.Nested)
	public List<Item> items;

	public static class Item {
		@Field(type = FieldType.Keyword)
		public String sku;
	}
}
