/*
 * Keeps named teleport points, called hubs, in the plugin's config and moves players to them. Each
 * hub is a config section keyed by the lowercased name, holding world name, x, y, z, yaw and
 * pitch; the section "primaryhub" is the default one. Commands write, remove and read those
 * sections, while the join, sign-click and held-item handlers read only "primaryhub". On join a
 * player gets the configured teleport item in the first hotbar slot and, once a primary hub
 * exists, is teleported there; quitting clears the inventory, and dropping the item is blocked
 * unless the config allows it.
 */
package main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class HubBukkit extends JavaPlugin implements Listener {
	/**
	 * Prefix put before every chat reply; the section-sign codes colour the brackets grey and the
	 * name red.
	 */
	String px = "§7[§cHubTeleport§7] ";
	public void onDisable() {
		System.out.println("[HubTeleport] The plugin is now deactivated!");
	}
	public void onEnable() {
		// Runs before listener registration so the config file holds its default keys before any
		// handler reads them.
		loadConfig();
		System.out.println("[HubTeleport] The plugin is now activated!");
		// Registers this same object as the listener, so every @EventHandler method below receives
		// events.
		this.getServer().getPluginManager().registerEvents(this, this);
	}
	/**
	 * Dispatches on the command name rather than the typed label, so aliases reach the same
	 * branch. Each branch rejects the console first and answers it on standard output. Every path
	 * returns true, so Bukkit never prints the plugin.yml usage text; usage hints are sent by hand
	 * instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		// p is null for the console, which works only because each branch returns before using p
		// when the sender is not a player.
		Player p = sender instanceof Player ? (Player) sender : null;
		if(cmd.getName().equalsIgnoreCase("sethub")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can set the hub!");
				return true;
			}
			if (sender instanceof Player) {
				if (args.length == 0) {
					p.sendMessage(px + ChatColor.AQUA + "Usage: /sethub [name]");
				}
				// Stores the sender's exact position and facing under the lowercased name, so
				// "/sethub Lobby" writes lobby.world, lobby.x and so on. Setting a name again
				// overwrites its values.
				if (args.length == 1) {
				if (p.hasPermission("serverhub.sethub")) {
					FileConfiguration cfg = this.getConfig();
					String n = p.getLocation().getWorld().getName();
					double x = p.getLocation().getX();
					double y = p.getLocation().getY();
					double z = p.getLocation().getZ();
					double yaw = p.getLocation().getYaw();
					double pitch = p.getLocation().getPitch();
					
					cfg.set(args[0].toLowerCase()+".world", n);
					cfg.set(args[0].toLowerCase()+".x", x);
					cfg.set(args[0].toLowerCase()+".y", y);
					cfg.set(args[0].toLowerCase()+".z", z);
					cfg.set(args[0].toLowerCase()+".yaw", yaw);
					cfg.set(args[0].toLowerCase()+".pitch", pitch);
					// Writes the config to disk at once, so the hub survives a restart or a /hub
					// reload.
					this.saveConfig();

					p.sendMessage(px + ChatColor.AQUA + "Succesfully set the hub " + ChatColor.GREEN + args[0]);
				} else {
					p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
				}
				}
				// For the name primary both this and the block above run: the location is saved
				// under the section "primary" and also under "primaryhub". Each block checks its
				// own permission node, so a player may get one success and one refusal message.
				if (args.length == 1 && args[0].equalsIgnoreCase("primary")) {
					if (p.hasPermission("serverhub.primary")) {
						if (args[0].equalsIgnoreCase("primary")) {
						FileConfiguration cfg = this.getConfig();
						String n = p.getLocation().getWorld().getName();
						double x = p.getLocation().getX();
						double y = p.getLocation().getY();
						double z = p.getLocation().getZ();
						double yaw = p.getLocation().getYaw();
						double pitch = p.getLocation().getPitch();
						
						cfg.set("primaryhub.world", n);
						cfg.set("primaryhub.x", x);
						cfg.set("primaryhub.y", y);
						cfg.set("primaryhub.z", z);
						cfg.set("primaryhub.yaw", yaw);
						cfg.set("primaryhub.pitch", pitch);
						this.saveConfig();

						p.sendMessage(px + ChatColor.AQUA + "Succesfully set the primary hub ");
						}
					} else {
						p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
					}
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("delhub")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can delete a hub!");
				return true;
			}
			if (args.length == 0) {
				p.sendMessage(px + "§bUsage: /delhub [hubname]");
				return true;
			}
			if (args.length == 1) {
			if (p.hasPermission("serverhub.delhub")) {
				FileConfiguration cfg = this.getConfig();
				 // Existence is judged by the x key alone; setting the whole lowercased section to
				 // null then drops all six keys at once.
				 if (cfg.get(args[0].toLowerCase()+".x") != null) {
				cfg.set(args[0].toLowerCase(), null);
				this.saveConfig();	
				p.sendMessage(px + "§bSuccessfully deleted hub " + "§6" + args[0].toLowerCase() + " §b!");
				 } else {
					p.sendMessage(px + "§cCan't delete hub §b" + args[0].toLowerCase() + " §cbecause you don't have set this hub yet!");
				 }
			} else {
				p.sendMessage(px + "§cYou don't have permissions!");
			}
			}
		}
		if (cmd.getName().equalsIgnoreCase("hub")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can be teleported to the hub!");
				return true;
			}
			// Plain /hub needs no permission node and tests the "primaryhub" section itself, while
			// the sign, item and join handlers test primaryhub.x.
			if ((sender instanceof Player) && (args.length == 0)) {
				FileConfiguration cfg = this.getConfig();
				if (cfg.get("primaryhub") == null) {
					p.sendMessage(px + "§cYou don't have set a primary hub yet!");
					p.sendMessage(px + "§cIf you want to set this hub type §b/sethub primary");
					return true;
				}
				
		           // getDouble gives 0 for a missing key, and Bukkit.getWorld gives null for a
		           // world name that is not loaded.
		           double x = cfg.getDouble("primaryhub.x");
		           double y = cfg.getDouble("primaryhub.y");
		           double z = cfg.getDouble("primaryhub.z");
		           double yaw = cfg.getDouble("primaryhub.yaw");
		           double pitch = cfg.getDouble("primaryhub.pitch");
		           String n = cfg.getString("primaryhub.world");
		           World world = Bukkit.getWorld(n);
		           Location hubp = new Location(world, x, y, z);
		           // Location holds yaw and pitch as floats, so the doubles read from the config
		           // are narrowed here.
		           hubp.setYaw((float) yaw);
		           hubp.setPitch((float) pitch);
		           p.teleport(hubp);
			}
			// Checked before the hub lookup and case-sensitively: "/hub reload" always reloads, so
			// a hub named reload cannot be reached this way, while "/hub Reload" falls through and
			// looks up the hub reload.
			if ((args.length == 1) && (args[0].equals("reload"))) {
				   
					if (p.hasPermission("serverhub.reload")) {
						// Re-reads the file from disk, dropping unsaved in-memory changes; every
						// command that sets values here saves immediately, so none are lost.
						reloadConfig();
						p.sendMessage(px + ChatColor.GREEN + "Config reloadet!");
					} else {
					p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
					}
					return true;
				}
			if (args.length == 1) {
				if (p.hasPermission("serverhub.hub")) {
					FileConfiguration cfg = this.getConfig();
					// The name is lowercased, so "/hub Lobby" and "/hub lobby" read the same
					// section.
					if (cfg.get(args[0].toLowerCase()+".x") == null) {
	 					p.sendMessage(px + "§cHub §b" + args[0].toLowerCase() + " §cdoes not exist!");
						p.sendMessage(px + "§cIf you want to set this hub type §b/sethub " + args[0].toLowerCase());
						return true;
					}
	 				
	 		           double x = cfg.getDouble(args[0].toLowerCase()+".x");
	 		           double y = cfg.getDouble(args[0].toLowerCase()+".y");
	 		           double z = cfg.getDouble(args[0].toLowerCase()+".z");
	 		           double yaw = cfg.getDouble(args[0].toLowerCase()+".yaw");
	 		           double pitch = cfg.getDouble(args[0].toLowerCase()+".pitch");
	 		           String n = cfg.getString(args[0].toLowerCase()+".world");
	 		           World world = Bukkit.getWorld(n);
	 		           Location hub = new Location(world, x, y, z);
	 		           hub.setYaw((float) yaw);
	 		           hub.setPitch((float) pitch);
	 		           p.teleport(hub);
				} else {
					p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("huball")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can teleport all players to the hub!");
				return true;
			}
			if (sender instanceof Player) {
				if (args.length == 0) {
					p.sendMessage(px + ChatColor.AQUA + "Usage: /huball [hubname]");
				}
				// The hub is checked once before the loop; the sender is one of the online players
				// and is moved too.
				if (args.length == 1) {
					FileConfiguration cfg = this.getConfig();
					if (p.hasPermission("serverhub.huball")) {
						if (cfg.get(args[0].toLowerCase()+".x") == null) {
		 					p.sendMessage(px + "§cHub §b" + args[0].toLowerCase() + " §cdoes not exist!");
							p.sendMessage(px + "§cIf you want to set this hub type §b/sethub " + args[0].toLowerCase());
							return true;
						}
					// The location is read from config again for each online player, and the
					// success message goes to the sender once, after every player is teleported.
					for (Player online : Bukkit.getOnlinePlayers()) {
		 				
		           double x = cfg.getDouble(args[0].toLowerCase()+".x");
		           double y = cfg.getDouble(args[0].toLowerCase()+".y");
		           double z = cfg.getDouble(args[0].toLowerCase()+".z");
		           double yaw = cfg.getDouble(args[0].toLowerCase()+".yaw");
		           double pitch = cfg.getDouble(args[0].toLowerCase()+".pitch");
		           String n = cfg.getString(args[0].toLowerCase()+".world");
		           World world = Bukkit.getWorld(n);
		           Location hub = new Location(world, x, y, z);
		           hub.setYaw((float) yaw);
		           hub.setPitch((float) pitch);
		           online.teleport(hub);
			}
		           p.sendMessage(px + ChatColor.AQUA + "Successfully teleported everyone to the hub " + ChatColor.GREEN + args[0].toLowerCase());
					} else {
						p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
					}
				}
					
			}
				}
		if (cmd.getName().equalsIgnoreCase("quit")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can quit the server!");
				return true;
			}
			// Any argument makes the command do nothing, with no usage message.
			if ((sender instanceof Player) && (args.length == 0)) {
				if (p.hasPermission("serverhub.quit")) {
					// The kick reason shown to the player comes straight from the config key
					// QuitCommandMessage.
					String msg = this.getConfig().getString("QuitCommandMessage");
					p.kickPlayer(msg);
				} else {
					p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("hubhelp")) {
			if (!(sender instanceof Player)) {
				System.out.println("[HubTeleport] Only a player can execute this command!");
				return true;
			}
			// As with /quit, any argument makes the command silent.
			if ((sender instanceof Player) && (args.length == 0)) {
				if (p.hasPermission("serverhub.hubhelp")) {
					p.sendMessage(px + ChatColor.AQUA + "Here is a list of available commands:");
					p.sendMessage(px + ChatColor.AQUA + "/sethub [name]");
					p.sendMessage(px + ChatColor.AQUA + "/sethub primary");
					p.sendMessage(px + ChatColor.AQUA + "/delhub [name]");
					p.sendMessage(px + ChatColor.AQUA + "/hub");
					p.sendMessage(px + ChatColor.AQUA + "/hub [name]");
					p.sendMessage(px + ChatColor.AQUA + "/huball [hubname]");
					p.sendMessage(px + ChatColor.AQUA + "/hub reload");
					p.sendMessage(px + ChatColor.AQUA + "/quit");
					p.sendMessage(px + ChatColor.AQUA + "/hubhelp");
				} else {
					p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
				}
			}
		}
		return true;
	}
	/**
	 * Teleports to the primary hub when a player right-clicks a sign whose second line matches.
	 * This handler and onHubItemUse both receive PlayerInteractEvent, so right-clicking such a
	 * sign while holding the teleport item triggers an instant and a delayed teleport. The event
	 * is not cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			// getClickedBlock is non-null for RIGHT_CLICK_BLOCK, so the state can be read without
			// a null check.
			if (!(e.getClickedBlock().getState() instanceof Sign)) {
				return;
			} else {
			Sign s = (Sign) e.getClickedBlock().getState();
			// Line 1 is compared with the literal text, ampersand code included, ignoring case.
			// The sign reads the "primaryhub" section, as /hub, the join and the hub item do.
			if (s.getLine(1).equalsIgnoreCase("&c[hub]")) {
				if (p.hasPermission("serverhub.signtp")) {
	 			FileConfiguration cfg = this.getConfig();
				if (cfg.get("primaryhub.x") == null) {
					p.sendMessage(px + "§cYou don't have set a primary hub yet!");
					return;
				}
	           double x = cfg.getDouble("primaryhub.x");
	           double y = cfg.getDouble("primaryhub.y");
	           double z = cfg.getDouble("primaryhub.z");
	           double yaw = cfg.getDouble("primaryhub.yaw");
	           double pitch = cfg.getDouble("primaryhub.pitch");
	           String n = cfg.getString("primaryhub.world");
	           World world = Bukkit.getWorld(n);
	           Location spawn = new Location(world, x, y, z);
	           spawn.setYaw((float) yaw);
	           spawn.setPitch((float) pitch);
	           p.teleport(spawn);
			} else {
				p.sendMessage(px + ChatColor.RED + "You don't have permissions!");
			}
			}
		}
		}
	}
	/**
	 * HIGHEST runs after the NORMAL onPlayerJoin, so the player is teleported first and handed the
	 * item afterwards. The item replaces whatever was in slot 0, the first hotbar slot.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoinGiveHubItem(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String mat = getConfig().getString("TeleportItem");
		// Material.getMaterial looks the config value up by material name, so TeleportItem must
		// hold such a name.
		ItemStack item = new ItemStack(Material.getMaterial(mat));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("§aBack to hub");
		item.setItemMeta(meta);
		p.getInventory().setItem(0, item);
	}
	
	/**
	 * Starts a delayed teleport to the primary hub when the player right-clicks, on a block or in
	 * air, holding an item of the TeleportItem material. Any stack of that material counts, not
	 * only the renamed one given on join.
	 */
	@EventHandler
	public void onHubItemUse(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		String material = getConfig().getString("TeleportItem");
		// Read on every click, so a changed delay applies after /hub reload without a restart.
		final int d = getConfig().getInt("ItemTeleportDelay");
		if (e.getAction() == Action.RIGHT_CLICK_AIR | e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (e.getItem() != null && e.getItem().getType().equals(Material.getMaterial(material))) {
				if (p.hasPermission("serverhub.itemtp")) {
				FileConfiguration cfg = this.getConfig();
				if (cfg.get("primaryhub.x") == null) {
					p.sendMessage(px + "§cYou don't have set a primary hub yet!");
					return;
				}
			           double x = cfg.getDouble("primaryhub.x");
			           double y = cfg.getDouble("primaryhub.y");
			           double z = cfg.getDouble("primaryhub.z");
			           double yaw = cfg.getDouble("primaryhub.yaw");
			           double pitch = cfg.getDouble("primaryhub.pitch");
			           String n = cfg.getString("primaryhub.world");
			           World world = Bukkit.getWorld(n);
			           // The target is fixed at click time; moving the primary hub during the
			           // delay does not change where this pending teleport goes.
			           final Location hub = new Location(world, x, y, z);
			           hub.setYaw((float) yaw);
			           hub.setPitch((float) pitch);
			           p.sendMessage(px + ChatColor.GOLD + "Teleporting ...");
			           // Delay is configured in seconds, 20 ticks each
			           Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			        	   // Runs on the main thread after 20 * d ticks, so ItemTeleportDelay 3
			        	   // gives 60 ticks. Every click schedules its own task, so repeated
			        	   // clicks queue repeated teleports.
			        	   public void run() {
							p.teleport(hub);
			        	   }
			           }, 20L*d);
			          
				} else {
					p.sendMessage(px + ChatColor.RED + "You don't have the permission!");
				}
			}
		}
	}
	/**
	 * Every join teleports the player to the primary hub once it is set. Any other coordinate
	 * missing from the config is read as 0.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		FileConfiguration cfg = this.getConfig();
		// Without a primary hub the player stays wherever the server placed them.
		if (cfg.get("primaryhub.x") == null) {
			return;
		}
		           double x = cfg.getDouble("primaryhub.x");
		           double y = cfg.getDouble("primaryhub.y");
		           double z = cfg.getDouble("primaryhub.z");
		           double yaw = cfg.getDouble("primaryhub.yaw");
		           double pitch = cfg.getDouble("primaryhub.pitch");
		           String n = cfg.getString("primaryhub.world");
		           World world = Bukkit.getWorld(n);
		           Location hub = new Location(world, x, y, z);
		           hub.setYaw((float) yaw);
		           hub.setPitch((float) pitch);
		           p.teleport(hub);
	}
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Everything in the inventory is lost on leaving; the hub item is handed out again on the
		// next join.
		p.getInventory().clear();
	}
	/**
	 * Compares numeric type ids of the dropped stack and the configured material, so any stack of
	 * that material matches. When CanDropTeleportItem is true the event is explicitly
	 * un-cancelled, overriding a cancel set by an earlier handler; otherwise the drop is cancelled
	 * and the item stays with the player.
	 */
	@EventHandler
	public void onItemDrop(PlayerDropItemEvent e) {
		int dropid = e.getItemDrop().getItemStack().getTypeId();
		if (dropid == Material.getMaterial(this.getConfig().getString("TeleportItem")).getId()) {
	if (this.getConfig().getBoolean("CanDropTeleportItem")) {	
		e.setCancelled(false);
	} else {
		if (!this.getConfig().getBoolean("CanDropTeleportItem")) { 
			e.setCancelled(true);
		}
	}
		}
	}
	/**
	 * copyDefaults makes saveConfig write the bundled default value for each key missing from the
	 * file, so keys such as TeleportItem and ItemTeleportDelay are filled in when the bundled
	 * defaults define them; values already in the file are kept.
	 */
	public void loadConfig() {
		FileConfiguration cfg = this.getConfig();
		cfg.options().copyDefaults(true);
		this.saveConfig();
	}
}
