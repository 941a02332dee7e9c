/*
 * Exposes REST endpoints that exercise the tool modules: field selection, a validated and audited
 * order post, endpoints throwing each application exception kind, hashing and decryption through
 * CipherService, and product storage, search and per-category totals through ElasticsearchTemplate
 * and ProductQuery. Every dependency arrives through the constructor into a final field, so
 * requests share no mutable state in this class.
 */
package gr.belbefen.example;

import gr.belbefen.tools.auditing.AuditService;
import gr.belbefen.tools.cipher.CipherService;
import gr.belbefen.tools.elastic.configuration.ElasticProperties;
import gr.belbefen.tools.elastic.query.Aggregation.AggregateResponse;
import gr.belbefen.tools.elastic.query.Aggregation.AggregationQuery;
import gr.belbefen.tools.elastic.query.Aggregation.Metric;
import gr.belbefen.tools.elastic.query.Aggregation.MetricAggregateType;
import gr.belbefen.tools.elastic.query.Aggregation.Terms;
import gr.belbefen.tools.exception.MyApplicationException;
import gr.belbefen.tools.exception.MyForbiddenException;
import gr.belbefen.tools.exception.MyNotFoundException;
import gr.belbefen.tools.exception.MyUnauthorizedException;
import gr.belbefen.tools.fieldset.FieldSet;
import gr.belbefen.tools.logging.EventId;
import gr.belbefen.tools.validation.MyValidate;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {
	/**
	 * One shared event id, 1001, marks every order audit entry.
	 */
	private static final EventId ORDER_PLACED = new EventId(1001, "order_placed");

	private final AuditService auditService;
	private final CipherService cipherService;
	private final ElasticsearchTemplate template;
	private final ElasticProperties elasticProperties;

	public ExampleController(AuditService auditService, CipherService cipherService, ElasticsearchTemplate template, ElasticProperties elasticProperties) {
		this.auditService = auditService;
		this.cipherService = cipherService;
		this.template = template;
		this.elasticProperties = elasticProperties;
	}

	public static class Order {
		@NotBlank
		public String name;
		@Min(1)
		public int quantity;
	}

	@GetMapping("/fields")
	public Object fields(FieldSet fields) {
		return fields.getFields();
	}

	/**
	 * The body is validated by @MyValidate before the order is audited.
	 */
	@PostMapping("/orders")
	public Map<String, Object> order(@MyValidate @RequestBody Order order) {
		this.auditService.track(ORDER_PLACED, "order placed", "quantity", order.quantity);
		// Map.of throws NullPointerException on a null value, so a null name must already have
		// been rejected.
		return Map.of("name", order.name, "quantity", order.quantity);
	}

	@GetMapping("/fail/{kind}")
	public void fail(@PathVariable String kind) {
		// Only the application case sets a code, 42; the others use one-argument constructors,
		// whose code is 0. Any unlisted kind, such as /fail/x, ends in IllegalStateException.
		switch (kind) {
			case "application" -> throw new MyApplicationException(42, "application failure");
			case "forbidden" -> throw new MyForbiddenException("forbidden");
			case "denied" -> throw new AccessDeniedException("access denied");
			case "unauthorized" -> throw new MyUnauthorizedException("unauthorized");
			case "notfound" -> throw new MyNotFoundException("not found");
			case "nosuch" -> throw new NoSuchElementException("no such element");
			default -> throw new IllegalStateException("unexpected");
		}
	}

	@GetMapping("/cipher/sha256")
	public String sha256(@RequestParam String text) throws Exception {
		return this.cipherService.toSha256(text);
	}

	/**
	 * Decrypts with the default option and answers the plain bytes in Base64.
	 */
	@PostMapping("/cipher/decrypt")
	public String decrypt(@RequestBody String encrypted) throws Exception {
		// Trimming drops surrounding whitespace, such as a trailing newline in the raw body,
		// before decrypting.
		return this.cipherService.decryptSymetricAes(encrypted.trim());
	}

	@PostMapping("/products")
	public Product save(@RequestBody Product product) {
		// Writes to the products index, which Product marks as not created automatically.
		return this.template.save(product);
	}

	@GetMapping("/products")
	public List<Product> products(@RequestParam(required = false) String category, @RequestParam(required = false) String sku) {
		// Both parameters are optional; a null one adds no filter in ProductQuery.
		return new ProductQuery(this.template, this.elasticProperties, category, sku).collect();
	}

	@GetMapping("/products/totals")
	public AggregateResponse totals() {
		Terms byCategory = new Terms("category");
		byCategory.setMetrics(List.of(new Metric("price", MetricAggregateType.Sum)));
		// Null category and sku leave the query unfiltered, so the price sum is taken per category
		// term over all products.
		return new ProductQuery(this.template, this.elasticProperties, null, null).collectAggregate(new AggregationQuery(byCategory));
	}
}
