// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.Merchant;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: plugins, commands, one world, players, services, and everything printed. */
public class StandinServer implements Server, ServicesManager {
    private final Logger logger = Logger.getLogger("Server");
    private final List<String> output = new ArrayList<>();
    private final Scheduler scheduler = new Scheduler(logger);
    private final Plugins pluginManager = new Plugins(this);
    private final ItemFactory itemFactory = new ItemFactoryImpl();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleSender();
    final Commands commandMap = new Commands(this);
    final WorldImpl world = new WorldImpl("world");
    final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    final Console commands = new Console(this);

    /**
     * Starts a server in folder: loads plugins/*.jar and the plugins on the class path named in
     * classPathPlugins (all of them when null), enables them, and returns once they are enabled.
     */
    public static StandinServer start(File folder, Collection<String> classPathPlugins) throws Exception {
        StandinServer server = new StandinServer();
        Bukkit.setServer(server);
        server.installLogging();
        File pluginsDir = new File(folder, "plugins");
        pluginsDir.mkdirs();
        server.onMain(() -> {
            try {
                server.pluginManager.load(pluginsDir, classPathPlugins);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (Plugin plugin : server.pluginManager.getPlugins()) server.pluginManager.enablePlugin(plugin);
        });
        server.print("Server", "Done: the stand-in server is ready");
        return server;
    }

    private void installLogging() {
        LogManager.getLogManager().reset();
        Logger root = Logger.getLogger("");
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                String text = level + r.getMessage();
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    text += "\n" + trace;
                }
                print(r.getLoggerName(), text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Prints each line of text as "[who] line" and keeps it for output(). */
    void print(String who, String text) {
        synchronized (output) {
            for (String line : text.split("\n")) {
                String shown = who == null ? line : "[" + who + "] " + line;
                System.out.println(shown);
                output.add(shown);
            }
            output.notifyAll();
        }
    }

    /** Every line printed so far. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Waits until a line printed after the first skip lines contains text; false on time-out. */
    public boolean waitFor(String text, int skip, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (output) {
            while (true) {
                for (int i = skip; i < output.size(); i++) if (output.get(i).contains(text)) return true;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                output.wait(left);
            }
        }
    }

    /** Runs one console line (see shared/standin.md) and waits for it. */
    public void console(String line) throws Exception {
        commands.run(line);
    }

    void onMain(Runnable r) throws Exception {
        scheduler.main.submit(r).get();
    }

    /** Disables the plugins in reverse order and stops the threads. */
    public void stop() throws Exception {
        if (scheduler.main.isShutdown()) return;
        onMain(() -> {
            List<Plugin> loaded = new ArrayList<>(List.of(pluginManager.getPlugins()));
            java.util.Collections.reverse(loaded);
            for (Plugin plugin : loaded) pluginManager.disablePlugin(plugin);
        });
        scheduler.main.shutdownNow();
        scheduler.async.shutdown();
        scheduler.async.awaitTermination(5, TimeUnit.SECONDS);
    }

    PlayerImpl player(String name) {
        PlayerImpl p = players.get(name.toLowerCase());
        if (p == null || !p.online) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "1.21.1-stand-in (MC: 1.21.1)"; }
    /**
     * Always false here, while Paper takes this from the online-mode setting in server.properties.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public Logger getLogger() { return logger; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public AsyncScheduler getAsyncScheduler() { return scheduler; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler; }
    @Override public RegionScheduler getRegionScheduler() { return scheduler; }
    @Override public CommandMap getCommandMap() { return commandMap; }
    @Override public World getWorld(String name) { return world.name.equals(name) ? world : null; }

    @Override
    public Player getPlayer(UUID id) {
        for (PlayerImpl p : players.values()) if (p.online && p.uuid.equals(id)) return p;
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        PlayerImpl p = players.get(name.toLowerCase());
        return p != null && p.online ? p : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (PlayerImpl p : players.values()) if (p.uuid.equals(id)) return p;
        return new UnknownPlayer(id, null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        PlayerImpl p = players.get(name.toLowerCase());
        return p != null ? p : new UnknownPlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return commandMap.dispatch(sender, commandLine); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new InventoryImpl(owner, size, ItemFactoryImpl.plain(title), InventoryType.CHEST);
    }

    @Override public Merchant createMerchant(Component title) { return new MerchantImpl(ItemFactoryImpl.plain(title)); }
    @Override public ItemFactory getItemFactory() { return itemFactory; }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A later registration for the same service replaces the earlier one whatever its
        // priority, while Bukkit keeps every provider and getRegistration and load return the one
        // with the highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> provider = getRegistration(service);
        return provider == null ? null : provider.getProvider();
    }

    /** A player the server has never seen. */
    record UnknownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
    }

    final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print(null, message); }
        @Override public void sendMessage(Component message) { print(null, ItemFactoryImpl.plain(message)); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
        @Override public Server getServer() { return StandinServer.this; }
    }
}
