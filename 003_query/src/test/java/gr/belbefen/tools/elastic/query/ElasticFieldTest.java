/*
 * Checks how ElasticField reads stored names and analyzers from Spring Data Elasticsearch
 * annotations, how ElasticFields puts a path in front of each name, and how OffsetBasedPageable
 * works out page numbers and nearby offsets from an offset and a size.
 */
package gr.belbefen.tools.elastic.query;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;

class ElasticFieldTest {

	static class Book {
		@Field(value = "book_title", type = FieldType.Text, analyzer = "standard")
		String title;
		@MultiField(mainField = @Field(value = "author_name", type = FieldType.Text, analyzer = "greek"),
				otherFields = @InnerField(suffix = "keyword_raw", type = FieldType.Keyword, analyzer = "lower"))
		String author;
		String isbn;
	}

	@Test
	void logicalNamesResolveFromTheAnnotations() {
		assertThat(new ElasticField("book_title", Book.class).getFieldName()).isEqualTo("book_title");
		assertThat(new ElasticField("book_title", Book.class).getAnalyzer()).isEqualTo("standard");
		// The test expects subfield("raw") to resolve to the inner field with suffix keyword_raw,
		// so the name is the main name, a dot and that suffix, and the analyzer comes from the
		// inner field.
		ElasticField author = new ElasticField("author_name", Book.class).subfield("raw");
		assertThat(author.getFieldName()).isEqualTo("author_name.keyword_raw");
		assertThat(author.getAnalyzer()).isEqualTo("lower");
		assertThat(new ElasticField("author_name", Book.class).getAnalyzer()).isEqualTo("greek");
		assertThat(new ElasticField("isbn", Book.class).getAnalyzer()).isEmpty();
		assertThat(new ElasticField("", Book.class).getFieldName()).isEmpty();
		// book_title has no inner fields, so asking for a subfield keeps the main name and
		// analyzer.
		ElasticField title = new ElasticField("book_title", Book.class).subfield("raw");
		assertThat(title.getFieldName()).isEqualTo("book_title");
		assertThat(title.getAnalyzer()).isEqualTo("standard");
	}

	@Test
	void disabledInferenceAndNestedPaths() {
		// Path segments are joined with dots ahead of each name, and the suffix kw follows the
		// name with a dot.
		List<ElasticField> fields = new ElasticFields(Book.class, List.of("shelf", "books")).add("isbn").add("Any.Name", "kw", true, "an")
				.getFields();

		assertThat(fields).extracting(ElasticField::getFieldNameWithPath).containsExactly("shelf.books.isbn", "shelf.books.Any.Name.kw");
		assertThat(fields.get(1).getAnalyzer()).isEqualTo("an");
		assertThat(new ElasticFields(Book.class).add("isbn").getFields().get(0).getFieldNameWithPath()).isEqualTo("isbn");
	}

	@Test
	void offsetBasedPaging() {
		// Offset 25 with size 10 falls on page 2; next and previous move by one size, to 35 and
		// 15.
		OffsetBasedPageable page = new OffsetBasedPageable(25, 10);

		assertThat(page.getPageNumber()).isEqualTo(2);
		assertThat(page.next().getOffset()).isEqualTo(35);
		assertThat(page.previousOrFirst().getOffset()).isEqualTo(15);
		// From offset 5, one size back would go below zero, so the result is 0 and there is no
		// previous page.
		assertThat(new OffsetBasedPageable(5, 10).previousOrFirst().getOffset()).isZero();
		assertThat(new OffsetBasedPageable(5, 10).hasPrevious()).isFalse();
		assertThat(page.first().getOffset()).isZero();
		assertThat(page.withPage(3).getOffset()).isEqualTo(30);
		assertThat(new OffsetBasedPageable(5, 0).getPageNumber()).isZero();
	}
}
