/*
 * Handles the /lvt command and its tab completion. onCommand dispatches on the first argument to
 * subcommands that check the sender type and permissions, then create, find, edit, move or remove
 * shops through the shop manager, its cache and the GUI. Name lookups join the remaining arguments
 * with single spaces and compare the result, ignoring case, with the plain text of each cached
 * shop title. Events and world changes go through the scheduler adapter, either globally or at a
 * location, and follow-up messages wait on the manager's futures. Every path returns true, so the
 * server never prints its own usage text for the command.
 */
package com.obritro.commands;

import com.obritro.api.event.ShopCreateEvent;
import com.obritro.api.event.ShopDeleteEvent;
import com.obritro.compatibility.FancyNPCsHook;
import com.obritro.core.ObriTroPlugin;
import com.obritro.folia.SchedulerAdapter;
import com.obritro.gui.ShopGUI;
import com.obritro.listener.TradeListener;
import com.obritro.manager.ShopManager;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer, and keeps no state beyond the four collaborators
 * given to its constructor.
 */
public class CommandManager implements CommandExecutor, TabCompleter {
    private final ObriTroPlugin plugin;
    private final ShopManager shopManager;
    private final ShopGUI shopGUI;
    private final SchedulerAdapter scheduler;

    public CommandManager(ObriTroPlugin plugin, ShopManager shopManager, ShopGUI shopGUI, SchedulerAdapter scheduler) {
        this.plugin = plugin;
        this.shopManager = shopManager;
        this.shopGUI = shopGUI;
        this.scheduler = scheduler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /lvt shows help instead of an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only the subcommand is lowercased; later arguments keep their case for titles, skins and
        // name searches.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "help" -> sendHelp(sender);
            case "version" -> {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<#aaaaaa>ObriTro Version: <#ffb300>" + plugin.getDescription().getVersion() + "</#ffb300></#aaaaaa>\n" +
                    "<#aaaaaa>Author: <#ffb300>examplemaker</#ffb300></#aaaaaa>\n" +
                    "<#aaaaaa>GitHub: <#ffb300>https://code.example/examplemaker/obritro</#ffb300></#aaaaaa>"
                ));
            }
            case "reload" -> {
                if (!sender.hasPermission("obritro.reload")) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }
                // The confirmation is fetched only after reloadPlugin returns.
                plugin.reloadPlugin();
                String reloadMsg = plugin.getMessage("plugin-reloaded", "<#66bb6a>Configuration and language files successfully reloaded.</#66bb6a>");
                sender.sendMessage(MiniMessage.miniMessage().deserialize(reloadMsg));
            }
            case "create" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("player-only", "<#ef5350>This command can only be executed by players.</#ef5350>")));
                    return true;
                }
                if (!player.hasPermission("obritro.create")) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }

                // Defaults give a villager NPC with no skin, and the title is made from the words
                // after the type word, if any.
                String npcType = "VILLAGER";
                String skinName = "";
                String title = "";

                // Marks where the title words begin. "/lvt create My Shop" starts at 1, "/lvt
                // create villager My Shop" at 2, and "/lvt create npc Steve My Shop" at 3 with
                // skin "Steve". Any other second word is read as part of the title.
                int titleStartIndex = 1;

                if (args.length > 1) {
                    if (args[1].equalsIgnoreCase("npc")) {
                        // The npc type is refused as soon as the NPC hook reports it is disabled,
                        // before the skin argument is checked.
                        if (!FancyNPCsHook.isEnabled()) {
                            player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>FancyNPCs plugin is not enabled on this server!</#ef5350>"));
                            return true;
                        }
                        npcType = "FANCY_NPC";
                        if (args.length < 3) {
                            player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Usage: /lvt create npc <skinName> [title]</#ef5350>"));
                            return true;
                        }
                        skinName = args[2];
                        titleStartIndex = 3;
                    } else if (args[1].equalsIgnoreCase("villager")) {
                        npcType = "VILLAGER";
                        titleStartIndex = 2;
                    }
                }
                
                StringBuilder titleBuilder = new StringBuilder();
                for (int i = titleStartIndex; i < args.length; i++) {
                    titleBuilder.append(args[i]).append(" ");
                }
                // trim drops the trailing space the loop appends. With no title words, the title
                // is empty.
                title = titleBuilder.toString().trim();

                Location spawnLoc = player.getLocation();
                // Without admin permission a player shop is made: the session waits for the
                // player's right-click on a chest. An empty title gets createShop's default.
                if (!player.hasPermission("obritro.admin")) {
                    TradeListener.getLinkSessions().put(player.getUniqueId(), new TradeListener.LinkSession(spawnLoc, title, npcType, skinName));
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ffe082>Right-click a chest within 30 seconds to link it to your shop.</#ffe082>"));
                    return true;
                }
                // Admin shops with no title are named "Admin Shop" and are created as
                // ShopType.ADMIN at the player's position.
                String finalTitle = title.isEmpty() ? "Admin Shop" : title;

                // thenAccept can run on whichever thread completes the future, so the create event
                // is handed to runGlobal. The success message is sent straight from the callback.
                // If the future completes exceptionally, the callback is skipped and nothing is
                // sent.
                shopManager.createShop(null, ShopType.ADMIN, spawnLoc, null, finalTitle, npcType, skinName)
                    .thenAccept(shop -> {
                        scheduler.runGlobal(() -> {
                            ShopCreateEvent createEvent = new ShopCreateEvent(shop, player);
                            Bukkit.getPluginManager().callEvent(createEvent);
                        });
                        player.sendMessage(MiniMessage.miniMessage().deserialize(
                                "<#66bb6a>Successfully created Admin Shop NPC!</#66bb6a>"
                        ));
                    });
            }
            case "remove" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("player-only", "<#ef5350>This command can only be executed by players.</#ef5350>")));
                    return true;
                }
                if (!player.hasPermission("obritro.remove")) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }

                // A name of at least one word is required.
                if (args.length < 2) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Usage: /lvt remove <shopName></#ef5350>"));
                    return true;
                }

                // Joining the arguments lets multi-word names match. "/lvt remove my shop" finds a
                // shop whose plain title is "My Shop".
                StringBuilder removeQueryBuilder = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    removeQueryBuilder.append(args[i]).append(" ");
                }
                String removeSearchQuery = removeQueryBuilder.toString().trim();

                Shop targetShop = null;
                // The first match wins. getAll copies hash-map values, so when plain titles
                // repeat, which shop is picked is not fixed.
                for (Shop shop : shopManager.getCache().getAll()) {
                    String plainTitle = ColorUtil.toPlainText(shop.getTitle());
                    if (plainTitle.equalsIgnoreCase(removeSearchQuery)) {
                        targetShop = shop;
                        break;
                    }
                }

                if (targetShop == null) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>No shop found with that name.</#ef5350>"));
                    return true;
                }

                if (shopManager.getCache().get(targetShop.getUuid()) == null) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>No shop found.</#ef5350>"));
                    return true;
                }

                // UUID.equals(null) is false, so a shop with no owner id matches no player and
                // only holders of obritro.admin pass.
                boolean isOwner = player.getUniqueId().equals(targetShop.getOwnerUuid());
                boolean isAdmin = player.hasPermission("obritro.admin");
                if (!isOwner && !isAdmin) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("shop.not-owner", "<#ef5350>You do not own this shop.</#ef5350>")));
                    return true;
                }

                Shop finalTargetShop = targetShop;
                // The delete event fires on the global scheduler, and removeShop runs only if no
                // listener cancelled it. The confirmation waits until removeShop's future
                // completes.
                scheduler.runGlobal(() -> {
                    ShopDeleteEvent deleteEvent = new ShopDeleteEvent(finalTargetShop, player);
                    Bukkit.getPluginManager().callEvent(deleteEvent);

                    if (!deleteEvent.isCancelled()) {
                        shopManager.removeShop(finalTargetShop).thenRun(() -> {
                            player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("shop.removed", "<#66bb6a>Shop successfully removed.</#66bb6a>")));
                        });
                    }
                });
            }
            // Uses the same name lookup and owner-or-admin rule as remove, but opens the owner
            // menu directly from the command handler.
            case "edit" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("player-only", "<#ef5350>This command can only be executed by players.</#ef5350>")));
                    return true;
                }
                if (!player.hasPermission("obritro.edit")) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Usage: /lvt edit <shopName></#ef5350>"));
                    return true;
                }

                StringBuilder editQueryBuilder = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    editQueryBuilder.append(args[i]).append(" ");
                }
                String editSearchQuery = editQueryBuilder.toString().trim();

                Shop editShop = null;
                for (Shop shop : shopManager.getCache().getAll()) {
                    String plainTitle = ColorUtil.toPlainText(shop.getTitle());
                    if (plainTitle.equalsIgnoreCase(editSearchQuery)) {
                        editShop = shop;
                        break;
                    }
                }

                if (editShop == null) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>No shop found with that name.</#ef5350>"));
                    return true;
                }

                boolean editOwner = player.getUniqueId().equals(editShop.getOwnerUuid());
                boolean editAdmin = player.hasPermission("obritro.admin");
                if (!editOwner && !editAdmin) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("shop.not-owner", "<#ef5350>You do not own this shop.</#ef5350>")));
                    return true;
                }

                shopGUI.openOwnerMenu(player, editShop);
            }
            // The three names share one branch and one permission, obritro.edit.
            case "move", "teleport", "tp" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("player-only", "<#ef5350>This command can only be executed by players.</#ef5350>")));
                    return true;
                }
                if (!player.hasPermission("obritro.edit")) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Usage: /lvt move <shopName></#ef5350>"));
                    return true;
                }

                StringBuilder queryBuilder = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    queryBuilder.append(args[i]).append(" ");
                }
                String searchQuery = queryBuilder.toString().trim();

                Shop foundShop = null;
                for (Shop shop : shopManager.getCache().getAll()) {
                    String plainTitle = ColorUtil.toPlainText(shop.getTitle());
                    if (plainTitle.equalsIgnoreCase(searchQuery)) {
                        foundShop = shop;
                        break;
                    }
                }

                if (foundShop == null) {
                    // escapeTags stops any tags the player typed in the search text from being
                    // read as formatting in the reply.
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>No shop found with name: " + MiniMessage.miniMessage().escapeTags(searchQuery) + "</#ef5350>"));
                    return true;
                }

                boolean isShopOwner = player.getUniqueId().equals(foundShop.getOwnerUuid());
                boolean isShopAdmin = player.hasPermission("obritro.admin");
                if (!isShopOwner && !isShopAdmin) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("shop.not-owner", "<#ef5350>You do not own this shop.</#ef5350>")));
                    return true;
                }

                // These final copies are captured by the lambdas below. The target is the player's
                // location when the command runs, not when the task executes.
                Shop shopToMove = foundShop;
                Location newLoc = player.getLocation();

                // The first steps run on the scheduler for the old location: despawn the NPC
                // there, refile the shop under its new chunk, and save. Spawning at the new
                // location is then scheduled for that location, and runs only after saveShop
                // completes normally. The player is told only once the spawn has run.
                scheduler.runAtLocation(shopToMove.getLocation(), () -> {
                    shopManager.despawnNPCForShop(shopToMove);
                    // The cache files shops by chunk, so the shop is refiled under its new one.
                    shopManager.getCache().remove(shopToMove);
                    shopToMove.setLocation(newLoc);
                    shopManager.getCache().add(shopToMove);
                    shopManager.saveShop(shopToMove).thenRun(() -> {
                        scheduler.runAtLocation(newLoc, () -> {
                            shopManager.spawnNPCForShop(shopToMove);
                            player.sendMessage(MiniMessage.miniMessage().deserialize("<#66bb6a>Successfully moved shop NPC to your location!</#66bb6a>"));
                        });
                    });
                });
            }
            case "debug" -> {
                if (!sender.hasPermission("obritro.admin")) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("no-permission", "<#ef5350>You do not have permission to execute this command.</#ef5350>")));
                    return true;
                }
                // Reads debug (default false), stores the opposite value and writes the config
                // file, so the setting stays after a restart. The message reflects the new value:
                // a false setting becomes true and reports enabled.
                boolean debugVal = plugin.getConfig().getBoolean("debug", false);
                plugin.getConfig().set("debug", !debugVal);
                plugin.saveConfig();
                sender.sendMessage(MiniMessage.miniMessage().deserialize(
                        !debugVal ? plugin.getMessage("admin.debug-on", "<#66bb6a>Debug mode enabled.</#66bb6a>") : plugin.getMessage("admin.debug-off", "<#ffe082>Debug mode disabled.</#ffe082>")
                ));
            }
            // Any other word, including a misspelt one, gets this reply and still returns true.
            default -> sender.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Unknown subcommand. Use /lvt help</#ef5350>"));
        }

        return true;
    }

    /**
     * The help text lists every subcommand, whatever permissions the sender has.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(MiniMessage.miniMessage().deserialize(
                "<#ffe082>/lvt help</#ffe082> <#aaaaaa>- Shows this help menu</#aaaaaa>\n" +
                "<#ffe082>/lvt create [title]</#ffe082> <#aaaaaa>- Spawns an Admin Shop NPC</#aaaaaa>\n" +
                "<#ffe082>/lvt remove <name></#ffe082> <#aaaaaa>- Removes the shop NPC by name</#aaaaaa>\n" +
                "<#ffe082>/lvt edit <name></#ffe082> <#aaaaaa>- Edits the shop NPC by name</#aaaaaa>\n" +
                "<#ffe082>/lvt move <name></#ffe082> <#aaaaaa>- Moves the shop NPC to your location</#aaaaaa>\n" +
                "<#ffe082>/lvt reload</#ffe082> <#aaaaaa>- Reloads configurations</#aaaaaa>\n" +
                "<#ffe082>/lvt debug</#ffe082> <#aaaaaa>- Toggles debug mode</#aaaaaa>\n" +
                "<#ffe082>/lvt version</#ffe082> <#aaaaaa>- Displays plugin version info</#aaaaaa>"
        ));
    }

    /**
     * Completes in three cases: the subcommand, a shop name for the name-taking subcommands, and
     * the type word for create. Anything else gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Subcommands are offered only for permissions the sender holds, then filtered by the
        // typed prefix in lowercase. For example, "re" yields reload and remove for a sender
        // allowed both.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            subs.add("help");
            subs.add("version");
            if (sender.hasPermission("obritro.reload")) subs.add("reload");
            if (sender.hasPermission("obritro.create")) subs.add("create");
            if (sender.hasPermission("obritro.remove")) subs.add("remove");
            if (sender.hasPermission("obritro.edit")) subs.add("edit");
            if (sender.hasPermission("obritro.edit")) {
                subs.add("move");
                subs.add("teleport");
            }
            if (sender.hasPermission("obritro.admin")) subs.add("debug");

            List<String> matched = new ArrayList<>();
            for (String sub : subs) {
                if (sub.startsWith(args[0].toLowerCase())) {
                    matched.add(sub);
                }
            }
            return matched;
        }

        // Suggests the plain titles of shops the player owns, or of all shops for admins, while
        // the console gets nothing. Only the second argument is completed, so once a space is
        // typed inside a name, nothing more is suggested. Matching ignores case, but suggestions
        // keep the title's case.
        if (args.length == 2 && (args[0].equalsIgnoreCase("move") || args[0].equalsIgnoreCase("teleport") || args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("edit"))) {
            List<String> names = new ArrayList<>();
            if (sender instanceof Player player) {
                boolean isAdmin = player.hasPermission("obritro.admin");
                for (Shop shop : shopManager.getCache().getAll()) {
                    if (isAdmin || player.getUniqueId().equals(shop.getOwnerUuid())) {
                        String plain = ColorUtil.toPlainText(shop.getTitle());
                        // Titles whose plain text is empty or null are left out, since they cannot
                        // be typed as a name.
                        if (plain != null && !plain.isEmpty()) {
                            names.add(plain);
                        }
                    }
                }
            }
            List<String> matched = new ArrayList<>();
            for (String name : names) {
                if (name.toLowerCase().startsWith(args[1].toLowerCase())) {
                    matched.add(name);
                }
            }
            return matched;
        }

        // Offers villager, plus npc only while the NPC hook is enabled. The list is returned
        // whole, without filtering by the typed prefix.
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            List<String> types = new ArrayList<>();
            types.add("villager");
            if (FancyNPCsHook.isEnabled()) {
                types.add("npc");
            }
            return types;
        }

        return Collections.emptyList();
    }
}
