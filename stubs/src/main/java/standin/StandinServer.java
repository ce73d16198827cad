// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** A plain in-memory server: one world, players, one plugin loaded by its plugin.yml, events, commands, ticks. */
public class StandinServer implements Server, PluginManager, BukkitScheduler, UnsafeValues {
    private final File root;
    public final StandinWorld world = new StandinWorld("world");
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    public final Console console = new Console();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, String> permissionDefaults = new HashMap<>();
    public final List<Recipe> recipes = new ArrayList<>();
    private final Map<NamespacedKey, Adv> advancements = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.order));
    private long currentTick;
    private long taskCount;
    public final List<String> log = new ArrayList<>();
    public Consumer<String> out = line -> {};
    private JavaPlugin plugin;

    public StandinServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
        YamlConfiguration known = YamlConfiguration.loadConfiguration(new File(root, "players.yml"));
        for (String name : known.getKeys(false)) {
            StandinPlayer player = player(name);
            player.playedBefore = true;
            player.op = known.getBoolean(name + ".op", false);
            players.put(name.toLowerCase(), player);
        }
    }

    /** Keeps the names of the players who joined, and who is an operator, for the next start. */
    private void savePlayers() {
        YamlConfiguration known = new YamlConfiguration();
        players.values().forEach(p -> known.set(p.getName() + ".op", p.op));
        try {
            known.save(new File(root, "players.yml"));
        } catch (IOException e) {
            log.add("Could not save players.yml: " + e.getMessage());
        }
    }

    void echo(String line) { out.accept(line); }

    // ---- plugin loading ----

    /** Loads the plugin jar by its plugin.yml, as a server loads a file of its plugins folder. */
    public JavaPlugin loadJar(File jar) throws IOException {
        return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Loads the plugin whose plugin.yml the class loader holds, gives it its data folder and logger, enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + description.get("main"), e);
        }
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        cmds.forEach((command, values) -> {
            PluginCommand pc = new PluginCommand(command, plugin);
            if (values != null && values.get("usage") != null) pc.setUsage(values.get("usage").toString());
            // Registers only the bare lower-cased name; aliases, the description and the
            // permission from plugin.yml are dropped, and the plugin-prefixed name a server also
            // registers is not added.
            commands.put(command.toLowerCase(), pc);
        });
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        // Only each permission's default is kept; children are never read, so granting a parent
        // grants none of its children here, unlike Bukkit.
        perms.forEach((perm, values) -> permissionDefaults.put(perm, String.valueOf(values == null ? "op" : values.getOrDefault("default", "op"))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + name + "] " + record.getMessage();
                log.add(line);
                echo(line);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        plugin.init(this, name, new File(root, "plugins/" + name), logger);
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin: its onDisable runs, its tasks and listeners stop. */
    public void stop() {
        if (plugin == null) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.onDisable();
        tasks.clear();
        handlers.clear();
        commands.clear();
        plugin = null;
    }

    // ---- players ----

    /** A player joins (known from now on); the join event fires. */
    public StandinPlayer join(String name) {
        StandinPlayer player = players.computeIfAbsent(name.toLowerCase(), k -> new StandinPlayer(this, name));
        player.online = true;
        callEvent(new PlayerJoinEvent(player));
        player.playedBefore = true;
        savePlayers();
        return player;
    }

    public void quit(StandinPlayer player) {
        // Fires no PlayerQuitEvent, which a server calls when a player leaves.
        if (player.view != null) new Host(this).close(player);
        player.online = false;
    }

    /** The known player of that name, or a new offline one (as an operator would /op a name). */
    public StandinPlayer player(String name) {
        StandinPlayer known = players.get(name.toLowerCase());
        return known != null ? known : new StandinPlayer(this, name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) { return player(name); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
            .orElseGet(() -> new StandinPlayer(this, null) {
                @Override
                public UUID getUniqueId() { return id; }
            });
    }

    @Override
    public Collection<StandinPlayer> getOnlinePlayers() {
        return players.values().stream().filter(StandinPlayer::isOnline).toList();
    }

    @Override
    public StandinPlayer getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public StandinWorld getWorld(String name) { return world.getName().equals(name) ? world : null; }

    // ---- commands ----

    /** Runs a command line ("ctadmin list 2", a leading slash allowed) as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (parts[0].equalsIgnoreCase("op") && args.length == 1 && (sender == console || ((StandinPlayer) sender).op)) {
            StandinPlayer target = player(args[0]);
            players.putIfAbsent(args[0].toLowerCase(), target);
            target.op = true;
            savePlayers();
            sender.sendMessage("Made " + args[0] + " a server operator");
            return;
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown or incomplete command: " + parts[0]);
            return;
        }
        try {
            command.execute(sender, parts[0], args);
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    /** What the command's tab completer offers for a partly typed line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        // A line with no space still goes to the command's completer with no arguments, where a
        // server would offer matching command names.
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    // ---- events ----

    private record Handler(Class<?> type, EventHandler annotation, Method method, Listener listener) {}

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Scans public methods only, so a private or protected EventHandler method is never
        // registered, though Bukkit also scans declared methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(method.getParameterTypes()[0], annotation, method, listener));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.annotation.priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.type.isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                log.add("Could not pass event " + event.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    @Override
    public PluginManager getPluginManager() { return this; }

    // ---- scheduler ----

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;
        long order;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        task.order = taskCount++;
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, period); }

    /** Advances the clock tick by tick, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            while (!tasks.isEmpty() && tasks.peek().due <= currentTick) {
                Task task = tasks.poll();
                task.runnable.run();
                // A period of zero runs the task once here; Bukkit's scheduler turns a zero period
                // into one tick, so that timer repeats every tick there.
                if (task.period > 0) {
                    task.due = currentTick + task.period;
                    task.order = taskCount++;
                    tasks.add(task);
                }
            }
        }
    }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    // ---- recipes and advancements ----

    @Override
    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    /** An advancement read from its JSON: its criteria and the toast it shows. */
    static final class Adv implements Advancement {
        final NamespacedKey key;
        final List<String> criteria;
        final boolean showToast;
        final String title;
        final String description;

        Adv(NamespacedKey key, JsonObject json) {
            this.key = key;
            this.criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            JsonObject display = json.getAsJsonObject("display");
            // A display without show_toast counts as no toast, while Minecraft defaults show_toast
            // to true.
            this.showToast = display != null && display.has("show_toast") && display.get("show_toast").getAsBoolean();
            // Reads title and description only as JSON strings; a text component object, which
            // Minecraft accepts, makes getAsString throw.
            this.title = display == null ? null : display.get("title").getAsString();
            this.description = display == null ? null : display.get("description").getAsString();
        }
    }

    @Override
    public Advancement loadAdvancement(NamespacedKey key, String advancement) {
        if (advancements.containsKey(key)) throw new IllegalArgumentException("Advancement " + key + " already exists.");
        // Kept in memory only; Bukkit also writes the advancement into the world's datapack
        // folder.
        Adv adv = new Adv(key, JsonParser.parseString(advancement).getAsJsonObject());
        advancements.put(key, adv);
        return adv;
    }

    @Override
    public boolean removeAdvancement(NamespacedKey key) { return advancements.remove(key) != null; }

    @Override
    public Advancement getAdvancement(NamespacedKey key) { return advancements.get(key); }

    @Override
    public UnsafeValues getUnsafe() { return this; }

    /** The server console: has every permission, prints what it is sent. */
    public final class Console implements CommandSender {
        public final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            echo(message);
        }

        @Override
        public void sendMessage(Component message) { sendMessage(Meta.plain(message)); }

        @Override
        public String getName() { return "CONSOLE"; }

        /**
         * Grants even permissions whose default is false; Bukkit's console is an operator and is
         * denied those.
         */
        @Override
        public boolean hasPermission(String name) { return true; }
    }
}
