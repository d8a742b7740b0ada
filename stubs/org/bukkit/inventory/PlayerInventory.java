// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.entity.Player;

public class PlayerInventory {
	private final Player owner;
	private final ItemStack[] slots = new ItemStack[36];

	public PlayerInventory(Player owner) {
		this.owner = owner;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	/**
	 * Unlike Bukkit, prints each non-null placement to the owner.
	 */
	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
		if (item != null) {
			owner.sendMessage("slot " + slot + " holds " + item);
		}
	}

	public void clear() {
		Arrays.fill(slots, null);
		owner.sendMessage("inventory cleared");
	}
}
