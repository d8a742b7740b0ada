/*
 * Tests drive the HubTeleport plug-in through console sessions and judge it only by what it
 * prints. start points System.out at the printed buffer and then builds a Server on a fresh
 * temporary folder. stop shuts that server down and restores the real stream. run feeds lines to
 * Server.handle and returns only the output of those lines. edit changes
 * plugins/HubTeleport/config.yml on disk, and that file carries hubs and settings across a restart
 * or a /hub reload.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs console lines, as the start reads them, on the stand-in server that loads the plug-in from plugin.yml. */
class HubBukkitTest {
	static final String PLACE = "goto world_nether 1 2 3 4 5";
	/**
	 * Player.teleport prints this for PLACE, because Location.toString shows the parsed numbers,
	 * so 1 reads as 1.0.
	 */
	static final String MOVED = "moved to world_nether 1.0 2.0 3.0 4.0 5.0";
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final PrintStream console = System.out;
	@TempDir
	File folder;
	Server server;

	@BeforeEach
	void start() throws Exception {
		// The stream is swapped before the Server exists so the activation message is caught.
		// UTF-8 here matches the decoding in run, which keeps the § signs intact.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		server = new Server(folder);
	}

	@AfterEach
	void stop() {
		server.stop();
		System.setOut(console);
	}

	/** Runs the lines and returns what they printed; "sleep MS" waits. */
	String run(String... lines) throws Exception {
		// Drops the output of earlier calls, including anything a scheduled task printed between
		// runs.
		printed.reset();
		for (String line : lines) {
			if (line.startsWith("sleep ")) {
				// For "sleep 500" this waits 500 ms. Scheduled tasks lock the same Server as
				// handle, so they can only run during such waits or between lines.
				Thread.sleep(Long.parseLong(line.substring(6)));
			} else {
				server.handle(line);
			}
		}
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	Path config() {
		return new File(folder, "plugins/HubTeleport/config.yml").toPath();
	}

	/** Changes config.yml on disk, as a server owner would. */
	void edit(String from, String to) throws Exception {
		// This is a literal text replacement: if from is absent, the file is rewritten unchanged.
		// The plug-in sees the change only after /hub reload or a new Server.
		Files.write(config(), new String(Files.readAllBytes(config()), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * part is a regular expression. The -1 limit keeps trailing empty pieces, so count("a;b;",
	 * ";") splits into a, b and "" and gives 2.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	void loadWritesTheDefaultConfigAndStops() throws Exception {
		String config = new String(Files.readAllBytes(config()), StandardCharsets.UTF_8);
		// The two keys must be adjacent and in this order, which holds only if the saved YAML
		// keeps the order of the bundled defaults.
		assertTrue(config.contains("TeleportItem: SLIME_BALL\nItemTeleportDelay: 3\n"));
		assertTrue(config.contains("CanDropTeleportItem: false"));
		server.stop();
		assertTrue(printed.toString("UTF-8").contains("[HubTeleport] The plugin is now activated!\n[HubTeleport] The plugin is now deactivated!"));
	}

	@Test
	void sethubStoresThePlaceUnderTheLowercasedNameOnDisk() throws Exception {
		String out = run("join A serverhub.sethub", "A " + PLACE, "A /sethub Lobby", "A /sethub");
		assertTrue(out.contains("A: §7[§cHubTeleport§7] §bSuccesfully set the hub §aLobby"));
		assertTrue(out.contains("Usage: /sethub [name]"));
		assertFalse(out.contains("You don't have permissions!"));
		server.stop();
		// A second Server on the same folder can only find lobby through what /sethub saved to
		// config.yml.
		server = new Server(folder);
		assertTrue(run("join B serverhub.hub", "B /hub lobby").contains("B: " + MOVED));
	}

	@Test
	void sethubPrimaryIsWhereHubLeads() throws Exception {
		String out = run("join B serverhub.sethub serverhub.primary", "B /hub", "B " + PLACE, "B /sethub primary", "B goto world 0 64 0 0 0");
		assertTrue(out.contains("§cYou don't have set a primary hub yet!\nB: §7[§cHubTeleport§7] §cIf you want to set this hub type §b/sethub primary"));
		assertTrue(run("B /hub").contains("B: " + MOVED));
	}

	@Test
	void delhubRemovesTheHub() throws Exception {
		run("join A *", "A /sethub lobby");
		assertTrue(run("A /delhub Lobby").contains("Successfully deleted hub §6lobby §b!"));
		String out = run("A /delhub lobby", "A /delhub");
		assertTrue(out.contains("§cCan't delete hub §blobby §cbecause you don't have set this hub yet!"));
		assertTrue(out.contains("§bUsage: /delhub [hubname]"));
	}

	@Test
	void hubNameTeleportsOrTellsItDoesNotExist() throws Exception {
		run("join A *", "A " + PLACE, "A /sethub lobby", "A goto world 0 64 0 0 0");
		assertTrue(run("A /hub LOBBY").contains("A: " + MOVED));
		assertTrue(run("A /hub nope").contains("§cHub §bnope §cdoes not exist!\nA: §7[§cHubTeleport§7] §cIf you want to set this hub type §b/sethub nope"));
	}

	@Test
	void hubReloadReadsTheConfigAgainAndIsDone() throws Exception {
		run("join A *");
		// The spawn hub is written straight into the file; only /hub reload makes the plug-in see
		// it, and the exact match on the next line allows no other output.
		edit("CanDropTeleportItem: false", "spawn: {world: world_nether, x: 1, y: 2, z: 3, yaw: 4, pitch: 5}");
		assertEquals("A: §7[§cHubTeleport§7] §aConfig reloadet!\n", run("A /hub reload"));
		assertTrue(run("A /hub spawn").contains("A: " + MOVED));
	}

	@Test
	void huballTeleportsEveryoneAndSaysSoOnce() throws Exception {
		// Both players must show a move: A left the hub by the last goto, and B joined at world 0
		// 64 0.
		run("join A *", "join B", "A " + PLACE, "A /sethub lobby", "A goto world 0 64 0 0 0");
		String out = run("A /huball lobby");
		assertTrue(out.contains("A: " + MOVED) && out.contains("B: " + MOVED));
		assertEquals(1, count(out, "Successfully teleported everyone to the hub §alobby"));
		assertTrue(run("A /huball").contains("Usage: /huball [hubname]"));
	}

	@Test
	void quitKicksWithTheConfiguredMessage() throws Exception {
		String out = run("join A serverhub.quit", "A /quit", "A /hub");
		assertTrue(out.contains("A: kicked: §7[§cHubTeleport§7] §bYou have left the server!"));
		assertTrue(out.contains("Unknown player or line: A /hub"));
	}

	@Test
	void hubhelpListsTheCommands() throws Exception {
		assertTrue(run("join A serverhub.hubhelp", "A /hubhelp").contains("§b/huball [hubname]\n"));
	}

	@Test
	void hubSignTeleportsToThePrimaryHub() throws Exception {
		run("join A *", "A " + PLACE, "A /sethub primary", "A goto world 0 64 0 0 0", "join B serverhub.signtp");
		// A plain "[hub]" line must not teleport, while the colour-coded "&C[HUB]" on the next
		// line must.
		assertFalse(run("B sign [hub]").contains("moved"));
		assertTrue(run("B sign &C[HUB]").contains("B: " + MOVED));
	}

	@Test
	void joinTeleportsToThePrimaryHubAndGivesTheItem() throws Exception {
		assertEquals("A: slot 0 holds SLIME_BALL §aBack to hub\n", run("join A *"));
		run("A " + PLACE, "A /sethub primary");
		String out = run("join B");
		assertTrue(out.contains("B: " + MOVED + "\nB: slot 0 holds SLIME_BALL §aBack to hub"));
	}

	@Test
	void hubItemTeleportsAfterTheDelay() throws Exception {
		assertTrue(run("join A serverhub.itemtp", "A use").contains("You don't have set a primary hub yet!"));
		run("join B *", "B " + PLACE, "B /sethub primary");
		edit("ItemTeleportDelay: 3", "ItemTeleportDelay: 1");
		run("B /hub reload");
		// Half a second after use, only the notice has appeared. The move shows up within the next
		// second, which bounds when the delayed task fires.
		assertEquals("A: §7[§cHubTeleport§7] §6Teleporting ...\n", run("A use", "sleep 500"));
		assertEquals("A: " + MOVED + "\n", run("sleep 1000"));
		assertTrue(run("join C", "C use").contains("You don't have the permission!"));
	}

	@Test
	void quitClearsTheInventory() throws Exception {
		assertTrue(run("join A", "quit A").contains("A: inventory cleared"));
	}

	@Test
	void droppingTheItemIsCancelledUnlessAllowed() throws Exception {
		assertTrue(run("join A serverhub.reload", "A drop").contains("Drop cancelled: true"));
		edit("CanDropTeleportItem: false", "CanDropTeleportItem: true");
		assertTrue(run("A /hub reload", "A drop").contains("Drop cancelled: false"));
	}

	@Test
	void consoleIsAnsweredByEveryCommand() throws Exception {
		String out = run("/sethub a", "/delhub a", "/hub", "/huball a", "/quit", "/hubhelp");
		// Six commands give six refusals; the brackets are escaped because count splits on a
		// regular expression.
		assertEquals(6, count(out, "\\[HubTeleport\\] Only a player can"));
	}

	@Test
	void withoutPermissionsNothingHappens() throws Exception {
		run("join A *", "A " + PLACE, "A /sethub primary", "A /sethub lobby");
		String out = run("join B", "B /sethub x", "B /sethub primary", "B /delhub lobby", "B /hub lobby", "B /hub reload", "B /huball lobby", "B /quit", "B /hubhelp", "B sign &c[hub]");
		assertEquals(10, count(out, "You don't have permissions!"));
		// The one move is B's join to the primary hub, which needs no permission.
		assertEquals(1, count(out, "moved"));
	}
}
