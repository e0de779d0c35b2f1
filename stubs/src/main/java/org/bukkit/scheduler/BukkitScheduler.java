// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on another thread than the server's main thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
