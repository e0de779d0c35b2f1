// Stand-in for a Minecraft server, which is not rebuilt here: it loads one plug-in and drives it from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Loads a plug-in (its jar, or a folder of its classes) with its data folder under plugins/ in the
 * working folder, enables it, reads console lines until end of input or "stop", then disables it.
 * Console lines: "join <player> [op]", "/<command> [args]" (the console runs it), and for an online
 * player "<player> /<command> [args]", "<player> click <slot>", "<player> tab /<command> [args]",
 * "<player> papi <text>".
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private final File folder;
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Thread> asyncTasks = new ArrayList<>();
    private final Plugin placeholderApi = () -> "PlaceholderAPI";
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("Console", ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("Usage: java -jar standin-server.jar <plug-in jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("").getAbsoluteFile(), System.out);
        server.start(new File(args[0]));
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Reads plugin.yml, registers the commands and permission defaults, creates the main class and enables it. */
    public void start(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        description.getCommands().forEach((name, settings) ->
                commands.put(name.toLowerCase(), new PluginCommand(name, String.valueOf(settings.getOrDefault("usage", "")))));
        description.getPermissions().forEach((name, settings) ->
                permissionDefaults.put(name, String.valueOf(settings.get("default")).toLowerCase()));
        Bukkit.setServer(this);
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    /** Handles console lines until end of input or "stop", then stops. */
    public void run(BufferedReader in) throws Exception {
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Could not handle: " + line, e);
            }
        }
        stop();
    }

    /** Disables the plug-in and waits for its tasks off the main thread. */
    public void stop() throws InterruptedException {
        plugin.onDisable();
        for (Thread task : asyncTasks) task.join(30_000);
    }

    public void handle(String line) {
        String[] words = line.split(" ");
        StandInPlayer player = players.get(words[0].toLowerCase());
        if (line.isEmpty()) {
            return;
        } else if (line.startsWith("/")) {
            dispatch(console, line.substring(1), false);
        } else if (words[0].equals("join") && words.length > 1) {
            players.put(words[1].toLowerCase(), new StandInPlayer(this, words[1], words.length > 2 && words[2].equals("op")));
            print(words[1], "joins" + (words.length > 2 && words[2].equals("op") ? " as op" : ""));
        } else if (player == null || words.length < 2) {
            print("Console", "Unknown line, or that player is not online: " + line);
        } else if (words[1].startsWith("/")) {
            dispatch(player, line.substring(words[0].length() + 2), false);
        } else if (words[1].equals("tab") && words.length > 2 && words[2].startsWith("/")) {
            dispatch(player, line.substring(words[0].length() + 6), true);
        } else if (words[1].equals("click") && words.length == 3) {
            click(player, Integer.parseInt(words[2]));
        } else if (words[1].equals("papi")) {
            print(player.getName(), PlaceholderAPI.setPlaceholders(player, line.substring(words[0].length() + 6)));
        } else {
            print("Console", "Unknown line: " + line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine, boolean tab) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else if (tab) {
            sender.sendMessage("tab completions: " + String.join(", ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private void click(StandInPlayer player, int slot) {
        if (player.openView == null || slot < 0 || slot >= player.openView.getTopInventory().getSize()) {
            print(player.getName(), "has no open inventory with slot " + slot);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player.openView, slot);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only public methods are found and all matches run in registration order,
                // ignoring EventPriority and ignoreCancelled; Bukkit honours both and also calls
                // non-public handlers declared in the listener class.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Bukkit logs a failing handler and goes on to the others, while here the
                        // remaining handlers are skipped and run logs the failure for the whole
                        // line.
                        throw new IllegalStateException("Event handler failed: " + method, e.getCause());
                    }
                }
            }
        }
    }

    void print(String receiver, String text) {
        out.println("[" + receiver + "] " + text);
    }

    /** Permission defaults from plugin.yml: true, false, op or not op; one it does not declare is for ops. */
    boolean hasPermission(boolean op, String permission) {
        switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true":
                return true;
            case "op":
                return op;
            case "not op":
                return !op;
            default:
                return false;
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** A player who joined since the start, or else one whose name the server does not know. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, where Bukkit keeps it as the inventory's holder.
        return new StandInInventory(size, title, null);
    }

    @Override
    public File getUpdateFolderFile() {
        // This is always plugins/update under the working folder, where Bukkit takes the folder
        // name from the update-folder setting in bukkit.yml.
        return new File(folder, "plugins/update");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** PlaceholderAPI, which the stand-in reports as installed. */
    @Override
    public Plugin getPlugin(String name) {
        // PlaceholderAPI is always reported as present and the loaded plug-in itself is never
        // returned, whereas Bukkit returns exactly the plug-ins that are loaded, this one
        // included.
        return name.equalsIgnoreCase(placeholderApi.getName()) ? placeholderApi : null;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        // Each task gets its own new thread, and the BukkitTask handed back has nothing to call,
        // where a Bukkit task carries an id and can be cancelled.
        Thread thread = new Thread(task, owner.getName() + " async task");
        asyncTasks.add(thread);
        thread.start();
        return new BukkitTask() { };
    }
}
