// Stand-in for the Bukkit API, which no reachable registry serves: only what the plug-in and the stand-in server call.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_VILLAGER_NO
}
