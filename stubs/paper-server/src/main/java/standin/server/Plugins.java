// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipFile;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plugins into one shared class loader, enables them in dependency order and runs their events. */
class Plugins implements PluginManager {
    final StandinServer server;
    final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    Plugins(StandinServer server) {
        this.server = server;
    }

    /** Each plugins/*.jar, and each plugin.yml on the class path whose name is wanted (null: all). */
    void load(File pluginsDir, Collection<String> classPathPlugins) throws Exception {
        Map<URL, PluginDescriptionFile> found = new LinkedHashMap<>();
        List<URL> jars = new ArrayList<>();
        File[] files = pluginsDir.listFiles((dir, n) -> n.endsWith(".jar"));
        for (File jar : files == null ? new File[0] : files) {
            try (ZipFile zip = new ZipFile(jar); InputStream in = zip.getInputStream(zip.getEntry("plugin.yml"))) {
                found.put(new URL("jar:" + jar.toURI() + "!/"), new PluginDescriptionFile(in));
                jars.add(jar.toURI().toURL());
            }
        }
        Enumeration<URL> onClassPath = getClass().getClassLoader().getResources("plugin.yml");
        while (onClassPath.hasMoreElements()) {
            URL url = onClassPath.nextElement();
            try (InputStream in = url.openStream()) {
                PluginDescriptionFile description = new PluginDescriptionFile(in);
                if (classPathPlugins == null || classPathPlugins.contains(description.getName())) {
                    found.put(new URL(url, "."), description);
                }
            }
        }
        ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), getClass().getClassLoader());
        List<Map.Entry<URL, PluginDescriptionFile>> ordered = new ArrayList<>(found.entrySet());
        for (int placed = 0; placed < ordered.size(); placed++) {
            // Moves the first plugin whose dependencies are all placed to the front of the rest.
            for (int i = placed; i < ordered.size(); i++) {
                PluginDescriptionFile d = ordered.get(i).getValue();
                List<String> needs = new ArrayList<>(d.getDepend());
                needs.addAll(d.getSoftDepend());
                boolean ready = true;
                for (int j = placed; j < ordered.size(); j++) {
                    if (j != i && needs.contains(ordered.get(j).getValue().getName())) ready = false;
                }
                // A plugin whose hard dependency is absent is still loaded here, and a cycle is
                // broken by placing the last one, whereas Paper refuses to load a plugin with a
                // missing hard dependency.
                if (ready || i == ordered.size() - 1) {
                    ordered.add(placed, ordered.remove(i));
                    break;
                }
            }
        }
        for (Map.Entry<URL, PluginDescriptionFile> entry : ordered) {
            PluginDescriptionFile d = entry.getValue();
            JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(server, d, new File(pluginsDir, d.getName()), entry.getKey());
            for (String command : d.getCommands().keySet()) {
                server.commandMap.register(d.getName().toLowerCase(), PluginCommand.of(command, plugin));
            }
            plugins.put(d.getName(), plugin);
            plugin.onLoad();
        }
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public void enablePlugin(Plugin plugin) {
        try {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        // Only listeners are removed, and scheduled tasks stay queued, so they are skipped when
        // due only because the owner is disabled; Paper also cancels the plugin's tasks and
        // unregisters its services.
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            if (!listener.getPlugin().isEnabled()) continue;
            try {
                listener.callEvent(event);
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + listener.getPlugin().getName(), t);
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        handlers(event).register(new RegisteredListener(listener, executor, priority, plugin, false));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, so inherited public
        // handlers are missed, unlike Paper, which registers them too; nor is the plugin checked
        // for being enabled, where Paper throws.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, e) -> {
                if (!type.isInstance(e)) return;
                try {
                    method.invoke(l, e);
                } catch (ReflectiveOperationException ex) {
                    throw new EventException(ex.getCause() != null ? ex.getCause() : ex);
                }
            };
            handlers(type).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    private static HandlerList handlers(Class<?> event) {
        for (Class<?> c = event; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (ReflectiveOperationException ignored) {
                // Looks in the superclass next.
            }
        }
        throw new IllegalArgumentException(event.getName() + " has no static getHandlerList method");
    }
}
