package gr.belbefen.tools.elastic.query;

import java.util.List;

/**
 * One scroll batch and the id that fetches the next; the id is null once the hits run out.
 */
public class ScrollResponse<T> {
	private final List<T> items;
	private final String scrollId;

	/**
	 * Items and id are kept exactly as passed in; the list is not copied or checked.
	 */
	public ScrollResponse(List<T> items, String scrollId) {
		this.items = items;
		this.scrollId = scrollId;
	}

	public List<T> getItems() {
		return items;
	}

	public String getScrollId() {
		return scrollId;
	}
}
