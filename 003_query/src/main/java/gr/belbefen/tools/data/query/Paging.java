package gr.belbefen.tools.data.query;

/**
 * A window of results: skip offset items, then take size.
 */
public class Paging {
	private final int offset;
	private final int size;

	/**
	 * No checks. ElasticQuery passes offset as bucket_sort's from and size as its size.
	 */
	public Paging(int offset, int size) {
		this.offset = offset;
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}
}
