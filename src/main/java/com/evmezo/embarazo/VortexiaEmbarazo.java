/*
 * Tracks a fictional roleplay pregnancy for each player by storing a start timestamp, the player's
 * name and an optional partner text in embarazos.yml, keyed by player UUID. onEnable loads that
 * file and registers the join listener before any command or event can read the data. Each command
 * that changes a record saves the file at once, and onDisable saves it again. Status answers
 * derive the current week from the time elapsed since the start, using two settings from the
 * plugin config. On join, a registered player gets a delayed reminder of their week when the
 * config allows it.
 */
package com.evmezo.embarazo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class VortexiaEmbarazo extends JavaPlugin implements Listener {

    private File dataFile;
    private YamlConfiguration data;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, so the getConfig reads below
        // always have a file to fall back on.
        saveDefaultConfig();
        dataFile = new File(getDataFolder(), "embarazos.yml");
        // A missing data file is created empty so that the load below has a file to read; an empty
        // file loads as an empty configuration.
        if (!dataFile.exists()) {
            try {
                getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException exception) {
                getLogger().severe("No se pudo crear embarazos.yml: " + exception.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
        // The plugin registers itself as the listener, which is what makes onJoin receive events.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("VortexiaEmbarazo activado.");
    }

    @Override
    public void onDisable() {
        saveData();
    }

    /**
     * Every record lives under "embarazos.<uuid>" with the child keys inicio, nombre and pareja,
     * so deleting this path removes the whole record.
     */
    private String path(UUID uuid) {
        return "embarazos." + uuid;
    }

    private void saveData() {
        try {
            data.save(dataFile);
        } catch (IOException exception) {
            getLogger().severe("No se pudo guardar embarazos.yml: " + exception.getMessage());
        }
    }

    private long weekMillis() {
        // The configured day count is clamped to at least 1, so a zero or negative setting cannot
        // make a week last zero milliseconds and break the division in weeks(). For example, 2
        // days gives 2 × 86,400,000 = 172,800,000 ms.
        long days = Math.max(1L, getConfig().getLong("dias-reales-por-semana", 1L));
        return days * 24L * 60L * 60L * 1000L;
    }

    // Current week, counted from 1 and capped at the configured total; 0 if not registered.
    private int weeks(UUID uuid) {
        long start = data.getLong(path(uuid) + ".inicio", 0L);
        if (start <= 0L) return 0;
        long elapsed = Math.max(0L, System.currentTimeMillis() - start);
        // Integer division floors the elapsed time, so with 1-day weeks, 3.5 days elapsed gives 1
        // + 3 = week 4.
        long weeks = 1L + (elapsed / weekMillis());
        int maxWeeks = getConfig().getInt("semanas-totales", 9);
        return (int) Math.min(maxWeeks, Math.max(1L, weeks));
    }

    private String date(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }

    private void msg(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.LIGHT_PURPLE + "[Vortexia RP] " + ChatColor.WHITE + text);
    }

    private UUID findUuid(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online.getUniqueId();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        // Bukkit returns an OfflinePlayer even for unknown names, so only a player who has joined
        // before has anything to look up.
        if (offline.hasPlayedBefore()) return offline.getUniqueId();
        return null;
    }

    private String storedName(UUID uuid) {
        // The name saved at registration is preferred. Otherwise the server's cached name is used,
        // and the raw UUID when the server has no name for it.
        String name = data.getString(path(uuid) + ".nombre");
        if (name != null) return name;
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        return player.getName() == null ? uuid.toString() : player.getName();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("ayuda")) {
            msg(sender, "Comandos: /embarazo iniciar [pareja], /embarazo estado [jugador], /embarazo semanas, /embarazo finalizar [jugador], /embarazo ayuda");
            msg(sender, "Es un sistema de roleplay ficticio; no representa información médica real.");
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, matching the equalsIgnoreCase check for
        // "ayuda" above.
        String sub = args[0].toLowerCase();

        if (sub.equals("iniciar")) {
            if (!(sender instanceof Player player)) {
                msg(sender, "Este comando debe usarlo un jugador.");
                return true;
            }
            UUID uuid = player.getUniqueId();
            // The presence of the inicio key is the single marker of a registration here, in
            // estado, in finalizar and in onJoin.
            if (data.contains(path(uuid) + ".inicio")) {
                msg(sender, "Ya tienes un embarazo de roleplay registrado. Usa /embarazo estado.");
                return true;
            }
            data.set(path(uuid) + ".inicio", System.currentTimeMillis());
            data.set(path(uuid) + ".nombre", player.getName());
            if (args.length >= 2) {
                // Every argument after the subcommand forms the partner text, so "/embarazo
                // iniciar x y" stores "x y".
                String partner = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                data.set(path(uuid) + ".pareja", partner);
            }
            saveData();
            msg(sender, "¡Embarazo de roleplay registrado! Semana 1 de " + getConfig().getInt("semanas-totales", 9) + ".");
            if (args.length >= 2) msg(sender, "Pareja registrada: " + data.getString(path(uuid) + ".pareja"));
            return true;
        }

        if (sub.equals("estado") || sub.equals("semanas")) {
            UUID target;
            if (args.length >= 2) {
                // The admin permission is needed only to look up another player; a player checking
                // themselves needs none.
                if (!sender.hasPermission("vortexiaembarazo.admin")) {
                    msg(sender, "Solo el staff autorizado puede consultar a otro jugador.");
                    return true;
                }
                target = findUuid(args[1]);
                if (target == null) {
                    msg(sender, "No se encontró ese jugador. Debe haber entrado al servidor al menos una vez.");
                    return true;
                }
            } else {
                if (!(sender instanceof Player player)) {
                    msg(sender, "Desde consola usa /embarazo estado <jugador>.");
                    return true;
                }
                target = player.getUniqueId();
            }
            if (!data.contains(path(target) + ".inicio")) {
                msg(sender, storedName(target) + " no tiene un embarazo de roleplay registrado.");
                return true;
            }
            // The total week count is clamped to at least 1 here so that the week display and the
            // due-date arithmetic use a positive count.
            int maxWeeks = Math.max(1, getConfig().getInt("semanas-totales", 9));
            int current = weeks(target);
            long start = data.getLong(path(target) + ".inicio");
            // weekMillis() is a long, so the product is computed in long arithmetic. With 9 weeks
            // of 1 day each, the due date is 9 days after the start, while weeks() already reports
            // week 9 once 8 days have passed.
            long due = start + (maxWeeks * weekMillis());
            msg(sender, "Estado de " + storedName(target) + ": semana " + current + "/" + maxWeeks + ".");
            msg(sender, "Inicio: " + date(start) + " | Fecha estimada de fin RP: " + date(due) + ".");
            String partner = data.getString(path(target) + ".pareja");
            if (partner != null && !partner.isBlank()) msg(sender, "Pareja RP: " + partner + ".");
            // This notice appears once the capped week count reaches the total; the record stays
            // in place until it is explicitly finalized.
            if (current >= maxWeeks) msg(sender, "La gestación RP ha llegado a su última semana. El staff o jugador puede finalizarla con /embarazo finalizar.");
            return true;
        }

        if (sub.equals("finalizar") || sub.equals("cancelar")) {
            UUID target;
            if (args.length >= 2) {
                if (!sender.hasPermission("vortexiaembarazo.admin")) {
                    msg(sender, "No tienes permiso para finalizar el registro de otro jugador.");
                    return true;
                }
                target = findUuid(args[1]);
                if (target == null) {
                    msg(sender, "No se encontró ese jugador.");
                    return true;
                }
            } else {
                if (!(sender instanceof Player player)) {
                    msg(sender, "Desde consola usa /embarazo finalizar <jugador>.");
                    return true;
                }
                target = player.getUniqueId();
            }
            if (!data.contains(path(target) + ".inicio")) {
                msg(sender, "Ese jugador no tiene un embarazo registrado.");
                return true;
            }
            // Setting the parent path to null drops the start, name and partner together.
            data.set(path(target), null);
            saveData();
            // The name is looked up after deletion, so it comes from the server's player cache or
            // the UUID rather than the removed nombre key.
            msg(sender, "Registro de embarazo RP finalizado para " + storedName(target) + ".");
            return true;
        }

        msg(sender, "Subcomando desconocido. Usa /embarazo ayuda.");
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!getConfig().getBoolean("aviso-al-entrar", true)) return;
        Player player = event.getPlayer();
        if (data.contains(path(player.getUniqueId()) + ".inicio")) {
            // The reminder runs 20 ticks later, one second at the normal tick rate, and computes
            // the week when it fires rather than when the player joins.
            Bukkit.getScheduler().runTaskLater(this, () -> msg(player, "Tu embarazo RP está en la semana " + weeks(player.getUniqueId()) + "/" + getConfig().getInt("semanas-totales", 9) + ". Usa /embarazo estado para ver detalles."), 20L);
        }
    }
}
