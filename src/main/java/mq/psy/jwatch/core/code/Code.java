package mq.psy.jwatch.core.code;

/**
 * A behaviour or modifier code: a typed key with an optional description.
 * Codes are equal, hashed and ordered by their key.
 */
public class Code implements Comparable {

	private String key;
	private String description;

	public Code(String key) {
		this(key, "");
	}

	public Code(String key, String description) {
		this.key = key;
		this.description = description == null ? "" : description;
	}

	public String getKey() { return key; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	/**
	 * @return The name of the code, that is its description.
	 */
	public String getName() { return description; }

	public boolean equals(Object o) {
		return (o instanceof Code) && key.equals(((Code) o).key);
	}

	public int hashCode() { return key.hashCode(); }

	public int compareTo(Object o) { return key.compareTo(((Code) o).key); }

	public String toString() { return key; }
}
