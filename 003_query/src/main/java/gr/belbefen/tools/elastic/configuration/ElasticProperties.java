package gr.belbefen.tools.elastic.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "elastic.query.*": the defaults ElasticQuery uses where a call gives none.
 */
@ConfigurationProperties(prefix = "elastic.query")
public class ElasticProperties {
	/**
	 * Hits per scroll batch, values per distinct batch, and buckets per aggregation page.
	 */
	private int batchSize = 1000;
	/**
	 * How long a scroll context is kept alive between batches, in milliseconds.
	 */
	private long scrollTime = 60000;
	/**
	 * Most hits a collect call returns.
	 */
	private int maxResults = 10000;

	public int getBatchSize() {
		return batchSize;
	}

	/**
	 * Also sets the point where distinct and composite batches count as full and return an after
	 * key.
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public long getScrollTime() {
		return scrollTime;
	}

	public void setScrollTime(long scrollTime) {
		this.scrollTime = scrollTime;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Caps the collect methods; anything beyond it needs the scroll methods.
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
}
