// Stand-in for a Minecraft server: loads the plug-in from plugin.yml and runs console lines (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender();
	private final JavaPlugin plugin;

	public Server(File folder) throws ReflectiveOperationException {
		Bukkit.server = this;
		worlds.put("world", new World("world"));
		worlds.put("world_nether", new World("world_nether"));
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put((String) name, new Command((String) name));
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		// Bukkit calls onLoad before onEnable; no onLoad step exists here.
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.handle(line.trim());
			} catch (RuntimeException e) {
				System.out.println("Error in line \"" + line + "\": " + e);
			}
		}
		server.stop();
	}

	public synchronized void handle(String line) {
		String[] words = line.split("\\s+");
		String action = words.length > 1 ? words[1] : "";
		Player player = players.get(words[0]);
		ItemStack held = player == null ? null : player.getInventory().getItem(0);
		if (words[0].startsWith("/")) {
			command(console, words, 0);
		} else if (words[0].equals("join") && !action.isEmpty()) {
			player = new Player(action, new HashSet<>(Arrays.asList(words).subList(2, words.length)), new Location(worlds.get("world"), 0, 64, 0));
			players.put(action, player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit") && players.containsKey(action)) {
			quit(players.get(action));
		} else if (player == null) {
			System.out.println("Unknown player or line: " + line);
		} else if (action.startsWith("/")) {
			command(player, words, 1);
		} else if (action.equals("goto") && words.length == 8) {
			Location to = new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
			to.setYaw(Float.parseFloat(words[6]));
			to.setPitch(Float.parseFloat(words[7]));
			player.teleport(to);
		} else if (action.equals("sign") && words.length == 3) {
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held, new Block(new Sign("", words[2], "", ""))));
		} else if (action.equals("use")) {
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held, null));
		} else if (action.equals("drop") && held != null) {
			PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item(held));
			pluginManager.callEvent(event);
			System.out.println("Drop cancelled: " + event.isCancelled());
			if (!event.isCancelled()) {
				player.getInventory().setItem(0, null);
			}
		} else {
			System.out.println("Unknown line: " + line);
		}
	}

	private void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			// Unlike Bukkit, the return value of onCommand is ignored, so false sends no usage
			// text from plugin.yml, and no permission named there is checked before the call.
			plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName());
	}

	public void stop() {
		// Tasks are cancelled before onDisable here; Bukkit runs onDisable first and then cancels
		// the plug-in's tasks.
		scheduler.cancelAllTasks();
		plugin.onDisable();
	}

	public World getWorld(String name) {
		if (name == null) {
			throw new IllegalArgumentException("World name is null");
		}
		return worlds.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
