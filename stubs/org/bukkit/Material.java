// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
	/**
	 * Only this one material exists here.
	 */
	SLIME_BALL(341);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
