/*
 * Pairs a fixed id and name with one mutable field, the checked flag, which starts false and
 * changes only through setIscheck.
 */
package adapterItems;

import java.io.Serializable;

/**
 * A category with its checked state; the chosen list travels back as an intent extra.
 */
public class StudyTypeboolean implements Serializable {

	private final String id;
	private final String name;
	private boolean ischeck;

	public StudyTypeboolean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
