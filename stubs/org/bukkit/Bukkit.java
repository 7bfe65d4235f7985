// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static StandInServer server;

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    /**
     * Always the offline-mode UUID, unlike Bukkit in online mode.
     */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(StandInServer.offlineUuid(name), name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid, null);
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }
}
