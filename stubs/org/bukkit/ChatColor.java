// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    LIGHT_PURPLE, WHITE;

    @Override
    public String toString() {
        return this == WHITE ? "\u00A7f" : "\u00A7d";
    }
}
