// Stand-in for a Minecraft server: it runs the plugin that plugin.yml names, on one thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    public final Map<String, List<String>> messages = new HashMap<>();
    // Everyone seen since the start, by offline-mode UUID.
    private final Map<UUID, Person> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    private final JavaPlugin plugin;
    private long ticks;

    private record Task(long at, Runnable run) implements BukkitTask {
    }

    private class Sender implements CommandSender {

        final String name;
        boolean op;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(name + ": " + message);
            messages.computeIfAbsent(name, key -> new ArrayList<>()).add(message);
        }

        // The console holds every permission, a player only as an operator.
        @Override
        public boolean hasPermission(String permission) {
            return op || !(this instanceof Player);
        }
    }

    private class Person extends Sender implements Player {

        final UUID uuid;
        boolean online;

        Person(String name, UUID uuid) {
            super(name);
            this.uuid = uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean hasPlayedBefore() {
            // True only for a player this server object has seen, so it resets on every restart,
            // unlike Bukkit, which reads saved player data.
            return players.get(uuid) == this;
        }
    }

    public StandInServer(File folder) throws ReflectiveOperationException {
        Bukkit.server = this;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    // Made from the name alone, so it is the same after a restart.
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    private Person person(String name) {
        return players.computeIfAbsent(offlineUuid(name), uuid -> new Person(name, uuid));
    }

    /**
     * Matches names case-sensitively, since the UUID is built from the exact text, unlike Bukkit,
     * whose getPlayerExact ignores case.
     */
    Player getPlayerExact(String name) {
        Person person = players.get(offlineUuid(name));
        return person != null && person.online ? person : null;
    }

    // An unseen player carries the name asked for, if any.
    OfflinePlayer getOfflinePlayer(UUID uuid, String name) {
        return players.getOrDefault(uuid, new Person(name, uuid));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable run, long delay) {
        Task task = new Task(ticks + delay, run);
        tasks.add(task);
        return task;
    }

    public void tick() {
        ticks++;
        List<Task> due = tasks.stream().filter(task -> task.at <= ticks).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.run.run());
    }

    // Handles a line the README lists; false for "stop".
    public boolean handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "op" -> person(rest).op = true;
            case "quit" -> person(rest).online = false;
            case "join" -> {
                Person person = person(rest);
                person.online = true;
                PlayerJoinEvent event = new PlayerJoinEvent(person);
                for (Listener listener : listeners) {
                    for (Method method : listener.getClass().getMethods()) {
                        // Handlers run in reflection order with no priority or cancellation
                        // handling, unlike Bukkit.
                        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
                    }
                }
            }
            default -> {
                CommandSender sender = line.startsWith("/") ? new Sender("CONSOLE") : getPlayerExact(words[0]);
                String[] command = (sender instanceof Player ? rest : line).replaceFirst("^/", "").split(" +");
                if (sender == null) System.out.println(words[0] + " is not online.");
                else if (!((Map<?, ?>) description.get("commands")).containsKey(command[0])) sender.sendMessage("Unknown command.");
                else plugin.onCommand(sender, new Command(), command[0], Arrays.copyOfRange(command, 1, command.length));
            }
        }
        return true;
    }

    public void stop() {
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        }).start();
        // 20 ticks a second; after "stop", waiting tasks still run.
        for (boolean running = true; running || !server.tasks.isEmpty(); Thread.sleep(50)) {
            for (String line; running && (line = lines.poll()) != null; ) running = server.handle(line);
            server.tick();
        }
        server.stop();
        System.exit(0);
    }
}
