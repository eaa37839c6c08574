/*
 * Starts and wires the shop plugin. It picks a scheduler adapter for the running server, loads
 * config and a language file, and opens SQL storage. It then builds the shop, economy, NPC, GUI
 * and trade services around one ShopCache and scheduler and loads saved shops. Last it registers
 * listeners, the lvt command and, when FancyNPCs classes are present, an NPC click handler. The
 * service fields are assigned in onEnable and read later by the registered handlers, reloadPlugin
 * and onDisable.
 */
package com.obritro.core;

import com.obritro.api.event.PlayerOpenShopEvent;
import com.obritro.cache.ShopCache;
import com.obritro.commands.CommandManager;
import com.obritro.commands.DynamicCommand;
import com.obritro.compatibility.CompatibilityManager;
import com.obritro.compatibility.FancyNPCsHook;
import com.obritro.economy.EconomyService;
import com.obritro.folia.FoliaSchedulerAdapter;
import com.obritro.folia.PaperSchedulerAdapter;
import com.obritro.folia.SchedulerAdapter;
import com.obritro.gui.GUIListener;
import com.obritro.gui.MerchantTradeManager;
import com.obritro.gui.ShopGUI;
import com.obritro.listener.TradeListener;
import com.obritro.manager.NPCManager;
import com.obritro.manager.PlaceholderCurrencyManager;
import com.obritro.manager.ShopManager;
import org.bstats.bukkit.Metrics;
import com.obritro.model.Shop;
import com.obritro.storage.DatabaseManager;
import com.obritro.storage.SQLStorage;
import com.obritro.util.ColorUtil;
import com.obritro.util.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.command.CommandMap;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class ObriTroPlugin extends JavaPlugin {

    private SchedulerAdapter scheduler;
    private DatabaseManager dbManager;
    private SQLStorage storage;
    private ShopCache cache;
    private NPCManager npcManager;
    private ShopManager shopManager;
    private EconomyService economyService;
    private CompatibilityManager compatibilityManager;
    private MerchantTradeManager merchantManager;
    private ShopGUI shopGUI;
    private PlaceholderCurrencyManager currencyManager;

    private FileConfiguration messagesConfig;

    /**
     * Startup runs in a fixed order: scheduler, config and messages, storage, services, shop
     * loading, then listeners and the command. Storage init and shop loading block this thread
     * with join, so listeners never see an unloaded cache. A failure in either step disables the
     * plugin and returns before anything later is registered.
     */
    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();

        // 1. Initialize Native Scheduler Layer first
        boolean isFolia = false;
        try {
            // Folia is assumed whenever its region server class can be loaded; Paper ships the
            // region scheduler API too, but not this class. Every later service receives the
            // adapter chosen here.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            isFolia = true;
        } catch (ClassNotFoundException ignored) {
            isFolia = false;
        }

        // The adapter chosen here is passed into SQLStorage, ShopManager, ShopGUI, TradeListener
        // and CommandManager, so it must exist before any of them is built.
        this.scheduler = isFolia ? new FoliaSchedulerAdapter(this) : new PaperSchedulerAdapter(this);
        getLogger().info("Initializing ObriTro on " + (isFolia ? "Folia" : "Paper") + " scheduler backend.");

        // 2. Configuration Setup & Multi-language loading
        saveDefaultConfig();
        loadMessages();

        // 3. Database Initialization
        try {
            // The storage section of config.yml is read here, which is why saveDefaultConfig runs
            // first. If the section is absent, Bukkit returns null and that null is what
            // DatabaseManager receives.
            dbManager = new DatabaseManager(this, getConfig().getConfigurationSection("storage"));
            storage = new SQLStorage(dbManager, scheduler);
            storage.init().join(); // Ensure tables are created before proceeding
        } catch (Exception e) {
            getLogger().severe("Failed to initialize database storage layer! Disabling plugin.");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 4. Initialize Business and Handler Layers
        cache = new ShopCache();
        npcManager = new NPCManager(this);
        shopManager = new ShopManager(storage, cache, npcManager, scheduler);
        economyService = new EconomyService();
        currencyManager = new PlaceholderCurrencyManager(this);
        compatibilityManager = new CompatibilityManager(this);
        // The hook flags are filled here. The FancyNPCs listener registered further down does not
        // read them; it relies on FancyNPCsHook's own class check instead.
        compatibilityManager.checkHooks();

        merchantManager = new MerchantTradeManager();
        shopGUI = new ShopGUI(shopManager, scheduler);

        // 5. Load Shops into the memory cache, waiting for completion
        try {
            shopManager.loadShops().join(); // Load active shops into state before listeners are active
            getLogger().info("Loaded " + cache.getAll().size() + " shops from database.");
        } catch (Exception e) {
            getLogger().severe("Failed to load shop data! Disabling plugin.");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 6. Registering Listeners
        getServer().getPluginManager().registerEvents(new GUIListener(), this);
        getServer().getPluginManager().registerEvents(new TradeListener(this, shopManager, merchantManager, shopGUI, economyService, scheduler), this);

        // 7. Register dynamic Command Map Instance
        CommandManager commandManager = new CommandManager(this, shopManager, shopGUI, scheduler);
        try {
            // The command map is reached by reflecting on a field named commandMap in the server's
            // implementation class. If the field is missing, the error is logged and startup
            // continues without the command. The same CommandManager instance fills both handler
            // slots of the wrapper.
            Field commandMapField = getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(getServer());

            // Register dynamic command wrapper for the primary command "lvt"
            DynamicCommand dynamicCmd = new DynamicCommand(
                    "lvt",
                    "Main ObriTro command",
                    "/lvt [subcommand]",
                    Collections.singletonList("obritro"),
                    commandManager,
                    commandManager
            );
            // "obritro" is both the fallback prefix and an alias. The command therefore
            // also answers to /obritro and /obritro:lvt.
            commandMap.register("obritro", dynamicCmd);
        } catch (Exception e) {
            getLogger().severe("Failed to dynamically register command map!");
            e.printStackTrace();
        }

        // 8. FancyNPCs Compatibility Interaction Listener
        if (FancyNPCsHook.isEnabled()) {
            registerFancyNPCListener();
        }

        // 9. bStats Metrics
        try {
            int pluginId = 0; // bStats plugin id placeholder
            new Metrics(this, pluginId);
        } catch (Exception e) {
            getLogger().warning("Failed to initialize bStats metrics.");
        }

        // 10. Update Checker
        UpdateChecker updateChecker = new UpdateChecker(this, "example-author", "ObriTro");
        getServer().getPluginManager().registerEvents(updateChecker, this);
        updateChecker.checkAsync();

        long loadTime = System.currentTimeMillis() - startTime;
        getLogger().info("ObriTro successfully enabled in " + loadTime + "ms.");
    }

    @Override
    public void onDisable() {
        getLogger().info("Shutting down ObriTro...");
        // Close the storage layer
        if (dbManager != null) {
            // dbManager stays null when startup failed before or during its construction, hence
            // the check.
            dbManager.close();
        }
        getLogger().info("ObriTro successfully disabled.");
    }

    /**
     * Rereads config.yml and the selected language file. The currency manager is reloaded only if
     * onEnable got far enough to create it; shops, storage and hooks are left as they are.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadMessages();
        if (currencyManager != null) {
            currencyManager.load();
        }
    }

    /**
     * Copies each bundled language file into lang/ only when it is absent, so files the server
     * owner has edited are never overwritten. It then loads the file named by the lang setting.
     * The bundled copy of that file is attached as defaults, so keys missing on disk still
     * resolve.
     */
    private void loadMessages() {
        // Save default language folder files
        String[] languages = {"en", "tr", "de", "es", "fr", "it", "pt", "ru", "zh", "ja"};
        File langDir = new File(getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        for (String lang : languages) {
            File langFile = new File(langDir, lang + ".yml");
            if (!langFile.exists()) {
                // saveResource throws when the jar has no such resource, so every code in the
                // array needs a bundled lang file.
                saveResource("lang/" + lang + ".yml", false);
            }
        }

        // Read language code from config.yml
        String selectedLang = getConfig().getString("lang", "en").toLowerCase();
        // Example: lang set to DE is lowercased and loads lang/de.yml. A code with no file on
        // disk, such as xx, loads lang/en.yml instead.
        File file = new File(langDir, selectedLang + ".yml");
        if (!file.exists()) {
            file = new File(langDir, "en.yml");
        }

        messagesConfig = YamlConfiguration.loadConfiguration(file);

        // Load default configs from plugin resource path (lang/[lang].yml)
        String resourceName = "lang/" + file.getName();
        // The resource name follows the file actually loaded, so a fall back to en.yml also picks
        // the bundled English defaults. The second fallback only applies to a custom file on disk
        // that has no bundled counterpart.
        InputStream defStream = getResource(resourceName);
        if (defStream == null) {
            defStream = getResource("lang/en.yml"); // fallback
        }

        if (defStream != null) {
            // The reader, and with it the stream, is closed once the defaults are read.
            try (InputStreamReader reader = new InputStreamReader(defStream, StandardCharsets.UTF_8)) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(reader);
                messagesConfig.setDefaults(defConfig);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public FileConfiguration getMessages() {
        return messagesConfig;
    }

    /**
     * Returns def only before messages are loaded, or when the key is absent from both the disk
     * file and the bundled defaults.
     */
    public String getMessage(String key, String def) {
        if (messagesConfig == null) return def;
        // Without an explicit default, getString falls back to the bundled file set as defaults.
        String value = messagesConfig.getString(key);
        return value != null ? value : def;
    }

    public PlaceholderCurrencyManager getCurrencyManager() {
        return currencyManager;
    }

    public SchedulerAdapter getScheduler() {
        return scheduler;
    }

    /**
     * Formats a numeric amount according to the format-numbers setting in config.yml.
     * When enabled, large values are converted to compact form (e.g. 12600 → 12.6k).
     *
     * @param value The raw numeric value to format
     * @return Formatted number string
     */
    public String formatNumber(double value) {
        // Compact mode is on unless shop-settings.format-numbers is explicitly false.
        boolean shouldFormat = getConfig().getBoolean("shop-settings.format-numbers", true);
        if (!shouldFormat) {
            // Whole values print without decimals, so 250.0 gives 250. Other values round to two
            // places and lose trailing zeros, so 3.10 gives 3.1.
            if (value == Math.floor(value)) return String.valueOf((long) value);
            return String.format(Locale.US, "%.2f", value)
                    .replaceAll("0+$", "").replaceAll("\\.$", "");
        }

        double abs = Math.abs(value);
        String result;
        // Thresholds are tested from largest to smallest against the absolute value, so negative
        // amounts get a suffix too. For example, 12600 gives 12.6 and then 12.6k, -2500 gives
        // -2.5k, and 1500000 gives 1.5m.
        if (abs >= 1_000_000_000) {
            result = stripTrailingZeros(value / 1_000_000_000.0) + "b";
        } else if (abs >= 1_000_000) {
            result = stripTrailingZeros(value / 1_000_000.0) + "m";
        } else if (abs >= 1_000) {
            result = stripTrailingZeros(value / 1_000.0) + "k";
        } else if (value == Math.floor(value)) {
            result = String.valueOf((long) value);
        } else {
            // Magnitudes under 1000 that have a fraction round to two places: 999.5 stays 999.5,
            // and 0.004 becomes 0.00, then 0., then 0.
            result = String.format(Locale.US, "%.2f", value)
                    .replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return result;
    }

    /**
     * %.2f always produces a decimal point, so the zero trim stops at it and the second replace
     * drops a bare point. For example, 100.00 becomes 100. and then 100, while 2.50 becomes 2.5.
     */
    private String stripTrailingZeros(double d) {
        return String.format(Locale.US, "%.2f", d)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * The event class is loaded by name. Any failure here, including a missing class, logs a
     * warning and leaves the plugin running without NPC clicks. The anonymous Listener has no
     * handler methods; the executor lambda does all the work for each dispatched event.
     */
    private void registerFancyNPCListener() {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Event> eventClass = (Class<? extends Event>) Class.forName("de.oliver.fancynpcs.api.events.NpcInteractEvent");
            getServer().getPluginManager().registerEvent(eventClass, new Listener() {
            }, EventPriority.HIGH, (listener, event) -> {
                try {
                    // Each property comes from a public no-arg getter called by reflection. A
                    // missing method or a non-Player result throws, and the outer catch prints the
                    // trace and skips this interaction.
                    Player player = (Player) event.getClass().getMethod("getPlayer").invoke(event);
                    Object npc = event.getClass().getMethod("getNpc").invoke(event);
                    Object npcData = npc.getClass().getMethod("getData").invoke(npc);
                    String npcName = (String) npcData.getClass().getMethod("getName").invoke(npcData);

                    try {
                        Shop shop = null;
                        for (Shop s : cache.getAll()) {
                            // Title matching comes first: each cached shop's title is stripped of
                            // color and compared to the NPC name ignoring case, and the first
                            // match in cache iteration order wins. The UUID lookup below is
                            // reached only when no title matches.
                            String plainTitle = ColorUtil.toPlainText(s.getTitle());
                            if (plainTitle.equalsIgnoreCase(npcName)) {
                                shop = s;
                                break;
                            }
                        }

                        if (shop == null) {
                            try {
                                // UUID.fromString throws IllegalArgumentException for names that
                                // are not UUIDs. That exception is swallowed and leaves shop null,
                                // so the click is ignored.
                                UUID shopUuid = UUID.fromString(npcName);
                                shop = cache.get(shopUuid);
                            } catch (IllegalArgumentException ignored) {
                            }
                        }

                        if (shop != null) {
                            // Check sneaking or owner properties
                            final Shop finalShop = shop;
                            // Jump to target region scheduler
                            scheduler.runAtLocation(shop.getLocation(), () -> {
                                boolean isOwner = finalShop.getOwnerUuid() != null && finalShop.getOwnerUuid().equals(player.getUniqueId());
                                boolean isAdmin = player.hasPermission("obritro.admin");

                                // Only a sneaking owner, or a sneaking player with obritro.admin,
                                // gets the owner menu. Every other click, including an owner who
                                // is not sneaking, goes through the open-shop event.
                                if (player.isSneaking() && (isOwner || isAdmin)) {
                                    // Owner management menu
                                    shopGUI.openOwnerMenu(player, finalShop);
                                } else {
                                    // Regular interaction: Call PlayerOpenShopEvent
                                    PlayerOpenShopEvent openShopEvent = new PlayerOpenShopEvent(finalShop, player);
                                    getServer().getPluginManager().callEvent(openShopEvent);

                                    // Any listener that cancels PlayerOpenShopEvent stops the
                                    // merchant view from opening.
                                    if (!openShopEvent.isCancelled()) {
                                        merchantManager.openMerchant(player, finalShop);
                                    }
                                }
                            });
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, this);
            getLogger().info("Successfully registered FancyNPCs interaction handler dynamically.");
        } catch (Exception e) {
            getLogger().warning("Failed to register FancyNPCs interaction listener!");
        }
    }
}
