package gr.belbefen.tools.logging;

/**
 * Identifies a logged or audited event by a numeric id and a name.
 */
public class EventId {
	private final int id;
	private final String name;

	/**
	 * No checks. Audit entries carry the name as a key with the id as its value.
	 */
	public EventId(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
