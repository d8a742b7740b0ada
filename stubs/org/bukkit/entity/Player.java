// Stand-in for the Bukkit API: a player; what the player would see is printed as "NAME: ...".
package org.bukkit.entity;

import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private Location location;

	public Player(String name, Set<String> permissions, Location location) {
		this.name = name;
		this.permissions = permissions;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		// Here "*" grants every permission; Bukkit has no such wildcard.
		return permissions.contains(permission) || permissions.contains("*");
	}

	@Override
	public void sendMessage(String message) {
		System.out.println(name + ": " + message);
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location to) {
		if (to.getWorld() != null) {
			location = to;
			sendMessage("moved to " + to);
		}
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void kickPlayer(String message) {
		sendMessage("kicked: " + message);
		// No PlayerKickEvent fires here, unlike Bukkit; only the quit event does.
		Bukkit.getServer().quit(this);
	}
}
