// Stand-in for the Bukkit API: a sync task runs between console lines, as on a server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		executor.schedule(() -> {
			synchronized (Bukkit.getServer()) {
				task.run();
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
	}

	public void cancelAllTasks() {
		// Later scheduling throws here, unlike Bukkit.
		executor.shutdownNow();
	}
}
