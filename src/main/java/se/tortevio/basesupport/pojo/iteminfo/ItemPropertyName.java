package se.tortevio.basesupport.pojo.iteminfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Name of an item property, used as the key of property maps. Equality is by name only
 * (case-sensitive), also against subclasses such as ItemPropertyId, so a plain name finds a value
 * stored under an id of the same name.
 */
public class ItemPropertyName implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Leaves name null. Two null-named instances are equal and hash alike.
	 */
	public ItemPropertyName() {
	}

	public ItemPropertyName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name drives hashCode, so renaming a key while it sits in a hash map makes it
	 * unreachable.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ItemPropertyName)) {
			return false;
		}
		return Objects.equals(name, ((ItemPropertyName) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		// Null when name is null.
		return name;
	}
}
