/*
 * Handles the server events around villager-style shop NPCs. A right-click opens the trade window
 * or the owner menu. Purchases from that window are matched to the shop's stored recipes, checked
 * for money, stock and chest space, then settled. Chat input and block clicks complete the naming,
 * pricing, skin and chest-link sessions kept in static per-player maps, and shop NPCs and linked
 * chests are protected. A purchase is only handled while MerchantTradeManager holds an active
 * trading session for the player; closing the window or quitting removes it.
 */
package com.obritro.listener;

import com.obritro.api.event.PlayerOpenShopEvent;
import com.obritro.api.event.ShopCreateEvent;
import com.obritro.core.ObriTroPlugin;
import com.obritro.economy.EconomyService;
import com.obritro.folia.SchedulerAdapter;
import com.obritro.gui.MerchantTradeManager;
import com.obritro.gui.ShopGUI;
import com.obritro.manager.PlaceholderCurrencyManager;
import com.obritro.manager.ShopManager;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.model.TradeRecipe;

import io.papermc.paper.event.player.PlayerPurchaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class TradeListener implements Listener {

    private final ObriTroPlugin plugin;
    /**
     * Key "shop_uuid" in the plugin's namespace. Any entity whose persistent data holds a string
     * under this key is held in place and kept from changing career by the handlers below.
     */
    private final NamespacedKey shopKey;
    private final ShopManager shopManager;
    private final MerchantTradeManager merchantManager;
    private final ShopGUI shopGUI;
    private final EconomyService economy;
    private final SchedulerAdapter scheduler;

    /**
     * Pending chest-link request for one player. It holds what createShop needs once that player
     * right-clicks a container, and it expires 30 seconds after it is constructed.
     */
    public static class LinkSession {
        public final Location npcLoc;
        public final String title;
        public final String npcType;
        public final String skinName;
        public final long expiryTime;

        public LinkSession(Location npcLoc, String title, String npcType, String skinName) {
            this.npcLoc = npcLoc;
            this.title = title;
            this.npcType = npcType;
            this.skinName = skinName;
            this.expiryTime = System.currentTimeMillis() + 30000; // 30 seconds
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one pending link and a new put replaces the
     * old one. In this class an entry is removed only by the player's next right-click on a block
     * or by quitting.
     */
    private static final Map<UUID, LinkSession> linkSessions = new ConcurrentHashMap<>();

    /**
     * Returns the live map, so puts and removes made through it are seen by the block-click
     * handler.
     */
    public static Map<UUID, LinkSession> getLinkSessions() {
        return linkSessions;
    }

    public TradeListener(ObriTroPlugin plugin, ShopManager shopManager, MerchantTradeManager merchantManager,
                         ShopGUI shopGUI, EconomyService economy, SchedulerAdapter scheduler) {
        this.plugin = plugin;
        this.shopManager = shopManager;
        this.merchantManager = merchantManager;
        this.shopGUI = shopGUI;
        this.economy = economy;
        this.scheduler = scheduler;
        this.shopKey = new NamespacedKey(plugin, "shop_uuid");
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        Shop shop = shopManager.getShopByEntity(entity);
        if (shop == null) return;

        // The vanilla interaction is cancelled before PlayerOpenShopEvent is fired, so if a
        // listener cancels that event, nothing opens at all.
        event.setCancelled(true);
        Player player = event.getPlayer();

        PlayerOpenShopEvent openShopEvent = new PlayerOpenShopEvent(shop, player);
        Bukkit.getPluginManager().callEvent(openShopEvent);
        if (openShopEvent.isCancelled()) return;

        // A null owner UUID makes isOwner false, so for such a shop the sneak menu opens only for
        // holders of obritro.admin.
        boolean isOwner = shop.getOwnerUuid() != null && shop.getOwnerUuid().equals(player.getUniqueId());
        boolean isAdmin = player.hasPermission("obritro.admin");

        if (player.isSneaking() && (isOwner || isAdmin)) {
            shopGUI.openOwnerMenu(player, shop);
        } else {
            merchantManager.openMerchant(player, shop);
        }
    }

    /**
     * Any failed check cancels the event, so the vanilla trade does not go through. Money is only
     * checked at first and is taken after the chest has been updated, so a refused trade costs the
     * player nothing.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerPurchase(PlayerPurchaseEvent event) {
        Player player = event.getPlayer();
        // Without an active trading session the purchase is not a shop trade and is left to
        // vanilla.
        Shop shop = MerchantTradeManager.getActiveTradingSessions().get(player.getUniqueId());
        if (shop == null) return;

        MerchantRecipe merchantRecipe = event.getTrade();
        TradeRecipe matchedRecipe = null;
        // The displayed result carries price lore when the recipe costs money, so the output is
        // compared with that lore ignored. The first recipe whose output and both ingredients
        // match, amounts included, wins.
        List<ItemStack> ingredients = merchantRecipe.getIngredients();
        // An air second slot counts as no ingredient, which matches a recipe whose input2 is null.
        ItemStack ingredient2 = ingredients.size() > 1 && !ingredients.get(1).getType().isAir() ? ingredients.get(1) : null;
        for (TradeRecipe r : shop.getRecipes()) {
            // Example: a stored recipe of 3 emeralds for 1 diamond matches only when the result
            // amount is 1 and the first slot holds exactly 3 emeralds with no second ingredient.
            if (isSimilarIgnoreLore(r.getOutput(), merchantRecipe.getResult(), r.getMoneyCost() > 0) &&
                    r.getOutput().getAmount() == merchantRecipe.getResult().getAmount() &&
                    isSameStack(r.getInput1(), ingredients.get(0)) && isSameStack(r.getInput2(), ingredient2)) {
                matchedRecipe = r;
                break;
            }
        }

        // A trade with no stored counterpart is refused outright.
        if (matchedRecipe == null) {
            event.setCancelled(true);
            return;
        }

        if (matchedRecipe.getMoneyCost() > 0) {
            String currency = matchedRecipe.getCurrencyName();
            // A null name or "vault" in any case goes to the economy service. Any other name is a
            // custom currency looked up in the currency manager.
            if (currency != null && !currency.equalsIgnoreCase("vault")) {
                PlaceholderCurrencyManager pcm = plugin.getCurrencyManager();
                if (pcm.getCurrency(currency) == null) {
                    event.setCancelled(true);
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.currency-not-registered", "<red>Error: Custom currency %currency% is not registered.</red>").replace("%currency%", currency)));
                    return;
                }
                if (!pcm.hasEnough(player, currency, matchedRecipe.getMoneyCost())) {
                    event.setCancelled(true);
                    String rawDisplay = pcm.getCurrency(currency).getDisplayNameRaw();
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.no-custom-money", "<red>You do not have enough %currency% for this trade!</red>").replace("%currency%", rawDisplay)));
                    return;
                }
            } else {
                if (!economy.isEnabled()) {
                    event.setCancelled(true);
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.economy-disabled", "<red>Economy is currently disabled on this server.</red>")));
                    return;
                }
                if (!economy.has(player, matchedRecipe.getMoneyCost())) {
                    event.setCancelled(true);
                    player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.no-money", "<red>You do not have enough money for this trade!</red>")));
                    return;
                }
            }
        }

        // Only player shops draw from a linked chest. Other shop types skip the stock and storage
        // steps entirely.
        if (shop.getType() == ShopType.PLAYER) {
            Location chestLoc = shop.getChestLocation();
            if (chestLoc == null) {
                event.setCancelled(true);
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.chest-missing", "<red>Error: Linked chest not found or broken!</red>")));
                return;
            }
            Block block = chestLoc.getBlock();
            if (!(block.getState() instanceof Container container)) {
                event.setCancelled(true);
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.chest-missing", "<red>Error: Linked chest not found or broken!</red>")));
                return;
            }
            Inventory chestInv = container.getInventory();

            // Stock is counted in units of the recipe output. For example, an output of 16 arrows
            // needs at least 16 matching arrows in the chest.
            int stockQuantity = matchedRecipe.getOutput().getAmount();
            if (com.obritro.util.InventoryUtil.countItems(chestInv, matchedRecipe.getOutput()) < stockQuantity) {
                event.setCancelled(true);
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.out-of-stock", "<red>This item is out of stock!</red>")));
                // Re-reads the shop's recipes into the open window after the refusal.
                refreshMerchant(player, shop);
                return;
            }

            // Stock is removed before payment items are added, so freed slots can hold the
            // payment. The second ingredient is only checked when the first one fits, and the
            // chest is put back as it was when the payment does not fit.
            ItemStack[] before = chestInv.getStorageContents();
            // Each stack is cloned so the snapshot keeps its old amounts even if the chest's
            // stacks change afterwards.
            for (int i = 0; i < before.length; i++) {
                if (before[i] != null) before[i] = before[i].clone();
            }
            com.obritro.util.InventoryUtil.removeItems(chestInv, matchedRecipe.getOutput(), stockQuantity);
            // Space is checked after the stock was removed, so slots freed by the sale count
            // toward the payment.
            boolean hasSpace = com.obritro.util.InventoryUtil.hasSpace(chestInv, matchedRecipe.getInput1(), matchedRecipe.getInput1().getAmount());
            if (hasSpace) {
                com.obritro.util.InventoryUtil.addItems(chestInv, matchedRecipe.getInput1(), matchedRecipe.getInput1().getAmount());
                // input2 is checked after input1 was already added, so both payments must fit
                // together. For example, one free slot fits input1 and then fails input2, and the
                // rollback below also undoes input1.
                if (matchedRecipe.getInput2() != null) {
                    hasSpace = com.obritro.util.InventoryUtil.hasSpace(chestInv, matchedRecipe.getInput2(), matchedRecipe.getInput2().getAmount());
                }
            }
            if (!hasSpace) {
                // Writes every storage slot back from the snapshot, undoing both the stock removal
                // and any input1 that was added.
                for (int i = 0; i < before.length; i++) chestInv.setItem(i, before[i]);
                event.setCancelled(true);
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getMessage("trade.chest-full", "<red>This shop cannot accept any more payments. Storage is full.</red>")));
                refreshMerchant(player, shop);
                return;
            }

            // input2 is added only once both space checks have passed.
            if (matchedRecipe.getInput2() != null) {
                com.obritro.util.InventoryUtil.addItems(chestInv, matchedRecipe.getInput2(), matchedRecipe.getInput2().getAmount());
            }
        }

        // Money moves only after every earlier check has passed.
        if (matchedRecipe.getMoneyCost() > 0) {
            String currency = matchedRecipe.getCurrencyName();
            if (currency != null && !currency.equalsIgnoreCase("vault")) {
                PlaceholderCurrencyManager pcm = plugin.getCurrencyManager();
                pcm.withdraw(player, currency, matchedRecipe.getMoneyCost());
                // Only player shops with an owner pay out. For any other shop the withdrawn amount
                // is not deposited anywhere.
                if (shop.getType() == ShopType.PLAYER && shop.getOwnerUuid() != null) {
                    Player owner = Bukkit.getPlayer(shop.getOwnerUuid());
                    if (owner != null) {
                        pcm.deposit(owner, currency, matchedRecipe.getMoneyCost());
                    } else if (pcm.getCurrency(currency).isWorksOffline()) {
                        OfflinePlayer offlineOwner = Bukkit.getOfflinePlayer(shop.getOwnerUuid());
                        String ownerName = offlineOwner.getName();
                        // Without a known name for the owner, no command is dispatched.
                        if (ownerName != null) {
                            // %amount% gets two decimals when the currency uses doubles and a
                            // whole number otherwise. For example, a cost of 12.4 gives "12.40" or
                            // "12". Locale.US keeps the decimal separator a dot.
                            String cmd = pcm.getCurrency(currency).getGiveCommand()
                                    .replace("%player%", ownerName)
                                    .replace("%amount%", pcm.getCurrency(currency).isUsesDouble() ?
                                            String.format(java.util.Locale.US, "%.2f", matchedRecipe.getMoneyCost()) :
                                            String.format(java.util.Locale.US, "%.0f", matchedRecipe.getMoneyCost()));
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                        }
                    }
                }
            } else {
                economy.withdraw(player, matchedRecipe.getMoneyCost());
                if (shop.getType() == ShopType.PLAYER && shop.getOwnerUuid() != null) {
                    economy.deposit(shop.getOwnerUuid(), matchedRecipe.getMoneyCost());
                }
            }
        }

        // The use is counted and the shop saved, but the save is not awaited before the delayed
        // cleanup.
        matchedRecipe.incrementUses();
        shopManager.saveShop(shop);

        boolean hasCost = matchedRecipe.getMoneyCost() > 0;
        // Runs one tick later so the traded item is already on the cursor or in the inventory when
        // its price lore is stripped. The online check covers a player who left during that tick.
        scheduler.runDelayed(() -> {
            if (player.isOnline()) {
                stripPriceLore(player.getItemOnCursor(), hasCost);
                for (ItemStack item : player.getInventory().getStorageContents()) {
                    stripPriceLore(item, hasCost);
                }
                if (player.getOpenInventory() != null && player.getOpenInventory().getType() == org.bukkit.event.inventory.InventoryType.MERCHANT) {
                    refreshMerchant(player, shop);
                }
            }
        }, 1L);
    }

    private void refreshMerchant(Player player, Shop shop) {
        // Does nothing unless the player's top open inventory is a merchant window.
        if (player.getOpenInventory().getTopInventory() instanceof MerchantInventory merchantInv) {
            merchantManager.refreshMerchantRecipes(shop, merchantInv.getMerchant());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Closing any merchant window ends the trading session, so later purchases are ignored
        // until a new session is recorded.
        if (event.getInventory().getType() == org.bukkit.event.inventory.InventoryType.MERCHANT) {
            MerchantTradeManager.getActiveTradingSessions().remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops every per-player session so that none of them survives the player's logout.
        UUID uuid = event.getPlayer().getUniqueId();
        ShopGUI.getNamingSessions().remove(uuid);
        ShopGUI.getPricingSessions().remove(uuid);
        ShopGUI.getSkinSessions().remove(uuid);
        linkSessions.remove(uuid);
        MerchantTradeManager.getActiveTradingSessions().remove(uuid);
    }

    /**
     * Protects containers linked to player shops. Only the owner or an admin may break one, and
     * doing so removes the shop. All cached shops are scanned linearly, and the loop stops at the
     * first shop linked to the block.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!(block.getState() instanceof Container)) return;

        Location loc = block.getLocation();
        for (Shop shop : shopManager.getCache().getAll()) {
            if (shop.getType() != ShopType.PLAYER) continue;

            // A shop with no chest location never matches, because equals on null is false.
            if (loc.equals(shop.getChestLocation())) {
                Player player = event.getPlayer();
                boolean isOwner = player.getUniqueId().equals(shop.getOwnerUuid());
                boolean isAdmin = player.hasPermission("obritro.admin");

                if (!isOwner && !isAdmin) {
                    event.setCancelled(true);
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>This chest is linked to a shop NPC and is protected!</#ef5350>"));
                } else {
                    // The event is left uncancelled so the block still breaks. The message is sent
                    // once the removal's future completes.
                    shopManager.removeShop(shop).thenRun(() -> {
                        player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Linked chest broken. Shop removed.</#ef5350>"));
                    });
                }
                break;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        // Shop NPCs take no damage of any kind.
        Shop shop = shopManager.getShopByEntity(entity);
        if (shop != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onChunkLoad(org.bukkit.event.world.ChunkLoadEvent event) {
        // Passes only the world and chunk coordinates; the handling itself is done by the shop
        // manager.
        shopManager.handleChunkLoad(event.getWorld(), event.getChunk().getX(), event.getChunk().getZ());
    }

    @EventHandler
    public void onChunkUnload(org.bukkit.event.world.ChunkUnloadEvent event) {
        shopManager.handleChunkUnload(event.getWorld(), event.getChunk().getX(), event.getChunk().getZ());
    }

    /**
     * LOWEST priority runs before other listeners, so session input is cancelled and never
     * broadcast. The event is asynchronous, so GUI and NPC work is scheduled at the shop's
     * location. Only one session kind is served per message, checked in the order naming, pricing,
     * skin.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    @SuppressWarnings("deprecation")
    public void onPlayerChat(org.bukkit.event.player.AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Input is trimmed, and "cancel" is matched case-insensitively in every session.
        String message = event.getMessage().trim();

        if (ShopGUI.getNamingSessions().containsKey(uuid)) {
            event.setCancelled(true);
            // The session is removed before processing, so the next chat message is ordinary chat
            // again.
            Shop shop = ShopGUI.getNamingSessions().remove(uuid);
            if ("cancel".equalsIgnoreCase(message)) {
                scheduler.runAtLocation(shop.getLocation(), () -> shopGUI.openCustomizeMenu(player, shop));
                return;
            }
            // The trimmed message becomes the title as is. After the save, the NPC is respawned so
            // the new title shows.
            shop.setTitle(message);
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    shopManager.spawnNPCForShop(shop);
                    shopGUI.openCustomizeMenu(player, shop);
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#66bb6a>Shop title updated successfully.</#66bb6a>"));
                });
            });
            return;
        }

        if (ShopGUI.getPricingSessions().containsKey(uuid)) {
            event.setCancelled(true);
            ShopGUI.TradeIndex session = ShopGUI.getPricingSessions().remove(uuid);
            Shop shop = session.shop;
            int recipeIndex = session.recipeIndex;

            if ("cancel".equalsIgnoreCase(message)) {
                scheduler.runAtLocation(shop.getLocation(), () -> shopGUI.openTradeRecipeEditor(player, shop, recipeIndex));
                return;
            }

            double price;
            try {
                // Anything Double.parseDouble accepts passes, for example "2.5" or "1e3". A
                // negative value is sent into the same catch block.
                price = Double.parseDouble(message);
                if (price < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Invalid price amount. Please input a positive number.</#ef5350>"));
                // The session is put back so the player can type another price.
                ShopGUI.getPricingSessions().put(uuid, session);
                return;
            }

            List<TradeRecipe> recipes = shop.getRecipes();
            // An index equal to the recipe count appends a new recipe holding only the price. For
            // example, index 3 on a shop with 3 recipes adds a fourth, and the editor reopens at
            // that same index.
            if (recipeIndex < recipes.size()) {
                recipes.get(recipeIndex).setMoneyCost(price);
            } else {
                TradeRecipe newRecipe = new TradeRecipe();
                newRecipe.setMoneyCost(price);
                shop.addRecipe(newRecipe);
            }

            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> shopGUI.openTradeRecipeEditor(player, shop, recipeIndex));
            });
            return;
        }

        if (ShopGUI.getSkinSessions().containsKey(uuid)) {
            event.setCancelled(true);
            Shop shop = ShopGUI.getSkinSessions().remove(uuid);
            if ("cancel".equalsIgnoreCase(message)) {
                scheduler.runAtLocation(shop.getLocation(), () -> shopGUI.openCustomizeMenu(player, shop));
                return;
            }
            // The skin input is stored with setProfession. After the save, the NPC is respawned to
            // apply it.
            shop.setProfession(message);
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    shopManager.spawnNPCForShop(shop);
                    shopGUI.openCustomizeMenu(player, shop);
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#66bb6a>NPC skin name updated successfully.</#66bb6a>"));
                });
            });
        }
    }

    /**
     * LOWEST priority runs first, so the cancellation below is already set for every later
     * listener of this click.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractBlock(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (!linkSessions.containsKey(uuid)) return;
        // Left clicks and clicks on air leave the session waiting.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        event.setCancelled(true);
        // The session is used up by the first right-click on a block whatever the outcome, so any
        // failure below means starting over.
        LinkSession session = linkSessions.remove(uuid);

        // Expiry is only checked here, against the 30-second deadline set when the session was
        // created.
        if (System.currentTimeMillis() > session.expiryTime) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Linking timed out. Shop creation cancelled.</#ef5350>"));
            return;
        }

        if (!(block.getState() instanceof Container)) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Selected block is not a chest or container.</#ef5350>"));
            return;
        }

        Location chestLoc = block.getLocation();
        // Straight-line distance from the NPC location to the block's corner. For example, 6
        // blocks east and 6 up gives about 8.49, which is over the limit.
        double dist = session.npcLoc.distance(chestLoc);
        if (dist > 8.0) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>The chest is too far from the NPC (max distance is 8 blocks).</#ef5350>"));
            return;
        }

        // The clicking player becomes the owner. ShopCreateEvent is fired through the global
        // scheduler once creation completes.
        shopManager.createShop(uuid, ShopType.PLAYER, session.npcLoc, chestLoc, session.title, session.npcType, session.skinName)
                .thenAccept(shop -> {
                    scheduler.runGlobal(() -> {
                        ShopCreateEvent createEvent = new ShopCreateEvent(shop, player);
                        Bukkit.getPluginManager().callEvent(createEvent);
                    });
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#66bb6a>Successfully created Player Shop linked to the chest!</#66bb6a>"));
                });
    }

    @EventHandler
    public void onEntityMove(io.papermc.paper.event.entity.EntityMoveEvent event) {
        Entity entity = event.getEntity();
        if (entity.getPersistentDataContainer().has(shopKey, PersistentDataType.STRING)) {
            Location from = event.getFrom();
            Location to = event.getTo();
            // Any change of x, y or z is replaced by the start position carrying the new yaw and
            // pitch, so the NPC can still turn but cannot move.
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                Location newTo = from.clone();
                newTo.setYaw(to.getYaw());
                newTo.setPitch(to.getPitch());
                event.setTo(newTo);
            }
        }
    }

    @EventHandler
    public void onVillagerCareerChange(org.bukkit.event.entity.VillagerCareerChangeEvent event) {
        // Cancelling keeps marked villagers from losing or changing their profession.
        if (event.getEntity().getPersistentDataContainer().has(shopKey, PersistentDataType.STRING)) {
            event.setCancelled(true);
        }
    }

    /**
     * Similar items of the same amount, or none on both sides.
     */
    private boolean isSameStack(ItemStack stored, ItemStack traded) {
        // A non-null stored stack against a null traded one is false through isSimilar, so
        // getAmount is never called on null.
        return stored == null ? traded == null : stored.isSimilar(traded) && stored.getAmount() == traded.getAmount();
    }

    @SuppressWarnings("deprecation")
    private boolean isSimilarIgnoreLore(ItemStack item1, ItemStack item2, boolean hasCost) {
        if (item1 == null || item2 == null) {
            return item1 == item2;
        }
        ItemStack cleaned2 = item2.clone();
        if (hasCost) {
            ItemMeta meta2 = cleaned2.getItemMeta();
            if (meta2 != null) {
                List<Component> lore = meta2.lore();
                if (lore != null && !lore.isEmpty()) {
                    int size = lore.size();
                    // Example: lore lines [A, B, C, D] become [A, B]. A single line is cleared.
                    if (size >= 2) {
                        lore.remove(size - 1);
                        lore.remove(size - 2);
                    } else {
                        lore.clear();
                    }
                    // An emptied list is stored as no lore, so the result can match a stored item
                    // that never had any.
                    if (lore.isEmpty()) {
                        meta2.lore(null);
                    } else {
                        meta2.lore(lore);
                    }
                }
                NamespacedKey costKey = new NamespacedKey(plugin, "has_cost_lore");
                NamespacedKey loreKey = new NamespacedKey(plugin, "original_lore");
                meta2.getPersistentDataContainer().remove(costKey);
                meta2.getPersistentDataContainer().remove(loreKey);
                cleaned2.setItemMeta(meta2);
            }
        }
        if (!item1.hasItemMeta()) {
            ItemMeta cleanedMeta = cleaned2.getItemMeta();
            if (cleanedMeta != null) {
                boolean hasCustom = cleanedMeta.hasDisplayName() || cleanedMeta.hasLore() || 
                                    cleanedMeta.hasEnchants() || cleanedMeta.hasCustomModelData();
                if (!hasCustom) {
                    cleaned2.setItemMeta(null);
                }
            }
        }
        return item1.isSimilar(cleaned2);
    }

    private void stripPriceLore(ItemStack item, boolean hasCost) {
        // Plain items and empty slots are left untouched.
        if (item == null || item.getType() == org.bukkit.Material.AIR || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        NamespacedKey costKey = new NamespacedKey(plugin, "has_cost_lore");
        NamespacedKey loreKey = new NamespacedKey(plugin, "original_lore");

        // Only items marked with has_cost_lore change. The saved original lore is restored, and
        // then both marker keys are removed.
        if (meta.getPersistentDataContainer().has(costKey, PersistentDataType.STRING)) {
            @SuppressWarnings("deprecation")
            String savedLore = meta.getPersistentDataContainer().get(loreKey, PersistentDataType.STRING);
            if (savedLore != null) {
                // "NO_LORE" marks an item that had no lore before the price was added.
                if ("NO_LORE".equals(savedLore)) {
                    meta.lore(null);
                } else {
                    // Limit -1 keeps trailing empty entries, so "a\0\0" restores three lines: "a"
                    // and two blank ones.
                    String[] split = savedLore.split("\0", -1);
                    List<Component> restoredLore = new ArrayList<>();
                    for (String s : split) {
                        restoredLore.add(MiniMessage.miniMessage().deserialize(s));
                    }
                    meta.lore(restoredLore);
                }
            }
            meta.getPersistentDataContainer().remove(costKey);
            meta.getPersistentDataContainer().remove(loreKey);
            // Writes the meta back, because getItemMeta returns a copy.
            item.setItemMeta(meta);
        }
    }
}
