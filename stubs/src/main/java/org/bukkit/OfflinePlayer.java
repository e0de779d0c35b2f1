// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
