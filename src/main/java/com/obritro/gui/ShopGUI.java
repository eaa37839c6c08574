/*
 * Builds the chest menus a shop owner uses to manage a shop: an owner menu, a trade list, a
 * per-recipe editor and an NPC customization menu. Each menu gets a new LVTInventoryHolder bound
 * to the shop, a glass-pane background, and per-slot click lambdas. A lambda either opens another
 * menu, or changes the Shop, saves it through ShopManager, and then respawns the NPC and reopens a
 * menu through the scheduler at the shop's location. Buttons that need typed input close the menu
 * and record the player in one of three static maps keyed by UUID, which are exposed through
 * static getters. Menus reach each other only by opening a new inventory, so there is no
 * navigation stack.
 */
package com.obritro.gui;

import com.obritro.core.ObriTroPlugin;
import com.obritro.folia.SchedulerAdapter;
import com.obritro.manager.ShopManager;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.model.TradeRecipe;
import com.obritro.util.ColorUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopGUI {

    private final ShopManager shopManager;
    private final SchedulerAdapter scheduler;
    /**
     * Static, so every ShopGUI instance shares this map. An entry maps a player who was prompted
     * for a new title to the shop being renamed; the Change Name button adds it.
     */
    private static final Map<UUID, Shop> namingSessions = new ConcurrentHashMap<>();
    
    /**
     * Pairs a shop with a recipe position for a pending chat price entry. The index is a position
     * in shop.getRecipes() at the moment the session is created.
     */
    public static class TradeIndex {
        public final Shop shop;
        public final int recipeIndex;
        public TradeIndex(Shop shop, int recipeIndex) {
            this.shop = shop;
            this.recipeIndex = recipeIndex;
        }
    }
    
    /**
     * Filled by the money cost button in the recipe editor, after the shop has been saved.
     */
    private static final Map<UUID, TradeIndex> pricingSessions = new ConcurrentHashMap<>();
    /**
     * Filled by the FancyNPC skin button in the customize menu.
     */
    private static final Map<UUID, Shop> skinSessions = new ConcurrentHashMap<>();
    /**
     * Returns the live static map itself, so callers can add and remove entries.
     */
    public static Map<UUID, Shop> getSkinSessions() { return skinSessions; }

    public ShopGUI(ShopManager shopManager, SchedulerAdapter scheduler) {
        this.shopManager = shopManager;
        this.scheduler = scheduler;
    }

    public static Map<UUID, Shop> getNamingSessions() { return namingSessions; }
    public static Map<UUID, TradeIndex> getPricingSessions() { return pricingSessions; }

    // Helper to create custom items
    private ItemStack createItem(Material material, String name, String... lore) {
        // Name and each lore line pass through ColorUtil.toMiniMessage and then MiniMessage, with
        // italic forced off because custom names and lore otherwise render in italics. With no
        // lore arguments, no lore is set. If the stack yields no meta, it is returned without a
        // name.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage(name))
                    .decoration(TextDecoration.ITALIC, false));
            if (lore.length > 0) {
                List<Component> loreList = new java.util.ArrayList<>();
                for (String line : lore) {
                    loreList.add(MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage(line))
                            .decoration(TextDecoration.ITALIC, false));
                }
                meta.lore(loreList);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Works like the Material overload but writes onto the given stack and returns that same
     * instance, so an icon built elsewhere, such as by createProfessionItem, keeps its type. When
     * no lore lines are passed, any existing lore is kept.
     */
    private ItemStack createItem(ItemStack item, String name, String... lore) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage(name))
                    .decoration(TextDecoration.ITALIC, false));
            if (lore.length > 0) {
                List<Component> loreList = new java.util.ArrayList<>();
                for (String line : lore) {
                    loreList.add(MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage(line))
                            .decoration(TextDecoration.ITALIC, false));
                }
                meta.lore(loreList);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    // 1. Owner Management Menu
    public void openOwnerMenu(Player player, Shop shop) {
        // Three-row menu with edit trades at 10, customize at 12, storage at 14 (player shops
        // only) and delete at 16. The holder is created before the inventory, so the inventory is
        // handed back to it through setInventory.
        net.kyori.adventure.text.Component title = MiniMessage.miniMessage().deserialize("<dark_gray>Shop Management</dark_gray>");
        LVTInventoryHolder holder = new LVTInventoryHolder(shop);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        // Background filler
        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Fills all 27 slots so unused slots show panes; the buttons placed below overwrite their
        // slots.
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, pane);
        }

        // Edit Trades button
        inv.setItem(10, createItem(Material.WRITABLE_BOOK, "<#ffb300>Edit Trades</#ffb300>",
                "<#aaaaaa>Configure input/output items</#aaaaaa>",
                "<#aaaaaa>and transaction prices.</#aaaaaa>"));
        holder.setClickHandler(10, e -> openTradeList(player, shop));

        // Customize NPC
        inv.setItem(12, createItem(Material.NAME_TAG, "<#ffe082>Customize NPC</#ffe082>",
                "<#aaaaaa>Modify name, profession, and skin.</#aaaaaa>"));
        holder.setClickHandler(12, e -> openCustomizeMenu(player, shop));

        // Open Storage (Only for player shops)
        if (shop.getType() == ShopType.PLAYER) {
            inv.setItem(14, createItem(Material.CHEST, "<#66bb6a>Open Storage</#66bb6a>",
                    "<#aaaaaa>Directly access linked chest stock.</#aaaaaa>"));
            // The linked location can be unset, or the block there can be replaced. Only a block
            // state that is a Container has an inventory to open; any other block just produces
            // the error message.
            holder.setClickHandler(14, e -> {
                if (shop.getChestLocation() == null) {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Linked chest is missing!</#ef5350>"));
                    return;
                }
                org.bukkit.block.Block block = shop.getChestLocation().getBlock();
                org.bukkit.block.BlockState blockState = block.getState();
                if (blockState instanceof org.bukkit.block.Container container) {
                    player.openInventory(container.getInventory());
                } else {
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ef5350>Linked container could not be found or is broken!</#ef5350>"));
                }
            });
        }

        // Remove/Delete NPC
        inv.setItem(16, createItem(Material.TNT, "<#ef5350>Delete Shop</#ef5350>",
                "<#ef5350>Click to permanently delete this NPC.</#ef5350>"));
        // Closes the menu first, then sends the message once the stage returned by removeShop
        // completes. The text comes from getMessage with the key shop.removed and a default
        // string.
        holder.setClickHandler(16, e -> {
            player.closeInventory();
            shopManager.removeShop(shop).thenRun(() -> {
                ObriTroPlugin pluginInstance = JavaPlugin.getPlugin(ObriTroPlugin.class);
                player.sendMessage(MiniMessage.miniMessage().deserialize(pluginInstance.getMessage("shop.removed", "<#66bb6a>Shop successfully removed.</#66bb6a>")));
            });
        });

        player.openInventory(inv);
    }

    // 2. Trade List Menu
    public void openTradeList(Player player, Shop shop) {
        // Six-row list: rows 0 and 5 are borders, and rows 1 to 4 (slots 9 to 44) hold recipes in
        // list order. Slot 45 goes back and slot 53 adds a recipe.
        net.kyori.adventure.text.Component title = MiniMessage.miniMessage().deserialize("<dark_gray>Trade Recipes List</dark_gray>");
        LVTInventoryHolder holder = new LVTInventoryHolder(shop);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        // Fill top and bottom with glass panes
        ItemStack border = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 9; i++) inv.setItem(i, border);
        for (int i = 45; i < 54; i++) inv.setItem(i, border);

        // Render recipes
        List<TradeRecipe> recipes = shop.getRecipes();
        // Only the first 36 recipes are drawn. Recipe i goes to slot i + 9, so recipe 0 lands at 9
        // and recipe 35 at 44; any recipe past 36 gets no slot and no handler.
        for (int i = 0; i < Math.min(recipes.size(), 36); i++) {
            TradeRecipe recipe = recipes.get(i);
            int slot = i + 9; // Start at second row

            // Copied into a final local so each lambda keeps its own recipe position instead of
            // the loop counter.
            final int index = i;
            holder.setClickHandler(slot, e -> openTradeRecipeEditor(player, shop, index));

            // A recipe without input 1 or an output gets a plain placeholder, so the owner can
            // open it to complete or delete it.
            if (recipe.getInput1() == null || recipe.getOutput() == null) {
                inv.setItem(slot, createItem(Material.BARRIER, "<#ef5350>Incomplete Trade</#ef5350>",
                        "<#ffe082>Click to Edit Trade</#ffe082>"));
                continue;
            }

            // Clones the output so the detail lore added below decorates only the displayed icon,
            // not the stored output item.
            ItemStack outputItem = recipe.getOutput().clone();
            ItemMeta meta = outputItem.getItemMeta();
            if (meta != null) {
                // Keeps the output's own lore and appends the trade details after a blank spacer
                // line.
                List<net.kyori.adventure.text.Component> lore = meta.hasLore() ? meta.lore() : new java.util.ArrayList<>();
                lore.add(net.kyori.adventure.text.Component.text(" "));
                lore.add(net.kyori.adventure.text.Component.text("--- Trade Details ---", net.kyori.adventure.text.format.TextColor.fromHexString("#ffb300")));
                lore.add(net.kyori.adventure.text.Component.text("Input 1: " + recipe.getInput1().getType().name() + " x" + recipe.getInput1().getAmount(), net.kyori.adventure.text.format.TextColor.fromHexString("#aaaaaa")));
                if (recipe.getInput2() != null) {
                    lore.add(net.kyori.adventure.text.Component.text("Input 2: " + recipe.getInput2().getType().name() + " x" + recipe.getInput2().getAmount(), net.kyori.adventure.text.format.TextColor.fromHexString("#aaaaaa")));
                }
                // The cost line appears only for a positive cost; a cost of zero adds no line.
                if (recipe.getMoneyCost() > 0) {
                    com.obritro.core.ObriTroPlugin pluginInst = JavaPlugin.getPlugin(ObriTroPlugin.class);
                    lore.add(net.kyori.adventure.text.Component.text("Vault Cost: $" + pluginInst.formatNumber(recipe.getMoneyCost()), net.kyori.adventure.text.format.TextColor.fromHexString("#66bb6a")));
                }
                lore.add(net.kyori.adventure.text.Component.text("Locked: " + recipe.isLocked(), net.kyori.adventure.text.format.TextColor.fromHexString("#ef5350")));
                lore.add(net.kyori.adventure.text.Component.text("Click to Edit Trade", net.kyori.adventure.text.format.TextColor.fromHexString("#ffe082")));
                meta.lore(lore);
                outputItem.setItemMeta(meta);
            }
            inv.setItem(slot, outputItem);
        }

        // Back and Add Trade Recipe buttons
        inv.setItem(45, createItem(Material.ARROW, "<#ef5350>Back</#ef5350>"));
        holder.setClickHandler(45, e -> openOwnerMenu(player, shop));

        // The add button appears only while fewer than 36 recipes exist, matching the 36 drawable
        // slots. It opens the editor at recipes.size() read at click time, one past the end. With
        // 3 recipes this opens index 3, titled Edit Recipe #4, which the editor treats as a new
        // recipe.
        if (recipes.size() < 36) {
            inv.setItem(53, createItem(Material.EMERALD, "<#66bb6a>Add New Trade</#66bb6a>",
                    "<#aaaaaa>Click to setup a new trade recipe.</#aaaaaa>"));
            holder.setClickHandler(53, e -> openTradeRecipeEditor(player, shop, recipes.size()));
        }

        player.openInventory(inv);
    }

    // 3. Trade Recipe Setup / Editor Menu (normal container layout)
    public void openTradeRecipeEditor(Player player, Shop shop, int index) {
        // The title shows index + 1, so index 0 reads as #1. Layout: inputs at 10 and 11, price at
        // 13, currency at 14, output at 16, save at 21 and delete at 22.
        net.kyori.adventure.text.Component title = MiniMessage.miniMessage().deserialize("<dark_gray>Edit Recipe #" + (index + 1) + "</dark_gray>");
        LVTInventoryHolder holder = new LVTInventoryHolder(shop);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, pane);
        }

        // Load existing recipe
        TradeRecipe recipe = index < shop.getRecipes().size() ? shop.getRecipes().get(index) : null;

        // An index at or past the end of the list yields a null recipe. The three item slots are
        // then set to null, which empties them over the background pane.
        inv.setItem(10, recipe != null ? recipe.getInput1() : null);
        inv.setItem(11, recipe != null ? recipe.getInput2() : null);
        inv.setItem(16, recipe != null ? recipe.getOutput() : null);

        // Handles clicks with no registered handler. The input slots 10 and 11 and the output
        // slot 16 hold copies: a click there puts a copy of the cursor item in the slot, or empties
        // it, and hands no item out. The player's own inventory stays interactive. Every other
        // slot is locked.
        holder.setFallbackHandler(event -> {
            int slot = event.getSlot();
            // The check compares against inv, not only the slot number, because the player's own
            // inventory also has slots numbered 10, 11 and 16.
            if (inv.equals(event.getClickedInventory()) && (slot == 10 || slot == 11 || slot == 16)) {
                event.setCancelled(true);
                ItemStack cursor = player.getItemOnCursor();
                inv.setItem(slot, cursor == null || cursor.getType().isAir() ? null : cursor.clone());
            } else if (event.getClickedInventory().equals(player.getInventory())) {
                event.setCancelled(false);
            } else {
                event.setCancelled(true);
            }
        });

        // A new recipe shows a cost of 0.0 until a price is entered.
        double currentCost = recipe != null ? recipe.getMoneyCost() : 0.0;
        com.obritro.core.ObriTroPlugin pluginRef = JavaPlugin.getPlugin(ObriTroPlugin.class);
        inv.setItem(13, createItem(Material.GOLD_NUGGET, "<#ffb300>Vault Money Cost</#ffb300>",
                "<#aaaaaa>Current Cost: <#66bb6a>$" + pluginRef.formatNumber(currentCost) + "</#66bb6a></#aaaaaa>",
                "<#aaaaaa>Click to set a Vault money price</#aaaaaa>",
                "<#aaaaaa>in chat.</#aaaaaa>"));
        // Before the chat prompt, the current slot contents are written into the recipe, because
        // closing the inventory would otherwise drop what the owner placed. For a new index a
        // fresh recipe is appended first, so indexOf then returns its position at the end of the
        // list. The pricing session is stored only after the save completes, through the scheduler
        // at the shop's location.
        holder.setClickHandler(13, event -> {
            ItemStack in1 = inv.getItem(10);
            ItemStack in2 = inv.getItem(11);
            ItemStack out = inv.getItem(16);

            TradeRecipe targetRecipe = recipe;
            if (targetRecipe == null) {
                targetRecipe = new TradeRecipe();
                shop.addRecipe(targetRecipe);
            }
            targetRecipe.setInput1(in1 != null ? in1.clone() : null);
            targetRecipe.setInput2(in2 != null ? in2.clone() : null);
            targetRecipe.setOutput(out != null ? out.clone() : null);

            // indexOf locates the recipe by equals. The resulting position is what TradeIndex
            // carries to the later price entry.
            int finalIndex = shop.getRecipes().indexOf(targetRecipe);
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    player.closeInventory();
                    pricingSessions.put(player.getUniqueId(), new TradeIndex(shop, finalIndex));
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<#ffe082>Type the money cost for this trade in chat (or type <#ffb300>cancel</#ffb300>):</#ffe082>"));
                });
            });
        });

        // Currency selection placeholder button
        com.obritro.manager.PlaceholderCurrencyManager pcm = pluginRef.getCurrencyManager();
        
        // A null recipe defaults to vault. For any other name, the icon material and display name
        // come from the currency manager. A material name that valueOf rejects leaves the gold
        // ingot, and an unknown currency keeps both defaults. Ampersands in the display name
        // become section signs before createItem processes it.
        String currentCurrency = recipe != null ? recipe.getCurrencyName() : "vault";
        org.bukkit.Material currencyMaterial = org.bukkit.Material.GOLD_INGOT;
        String currencyDisplayName = "<#ffe082>Currency: Vault</#ffe082>";
        
        if (!currentCurrency.equalsIgnoreCase("vault")) {
            com.obritro.model.PlaceholderCurrency pc = pcm.getCurrency(currentCurrency);
            if (pc != null) {
                try {
                    currencyMaterial = org.bukkit.Material.valueOf(pc.getItemMaterial().toUpperCase());
                } catch (Exception ignored) {}
                currencyDisplayName = pc.getItemName().replace("&", "§");
            }
        }
        
        inv.setItem(14, createItem(currencyMaterial, currencyDisplayName,
                "<#aaaaaa>Current: <#ffffff>" + currentCurrency + "</#ffffff></#aaaaaa>",
                "<#aaaaaa>Click to cycle currencies.</#aaaaaa>"));
        // Like the price button, this copies the slot contents into the recipe (appending a new
        // one if needed) before saving. The editor is reopened from the stored recipe, so unsaved
        // items would otherwise be lost.
        holder.setClickHandler(14, event -> {
            ItemStack in1 = inv.getItem(10);
            ItemStack in2 = inv.getItem(11);
            ItemStack out = inv.getItem(16);

            TradeRecipe targetRecipe = recipe;
            if (targetRecipe == null) {
                targetRecipe = new TradeRecipe();
                shop.addRecipe(targetRecipe);
            }
            targetRecipe.setInput1(in1 != null ? in1.clone() : null);
            targetRecipe.setInput2(in2 != null ? in2.clone() : null);
            targetRecipe.setOutput(out != null ? out.clone() : null);

            // The cycle list is vault followed by the manager's currency keys in that map's
            // iteration order. The entry after the current one is chosen, with wraparound. With
            // keys gems and tokens: vault goes to gems, gems to tokens, and tokens (index 2) to (2
            // + 1) % 3 = 0, which is vault. A current name that is not in the list leaves
            // nextIndex at 0, so it resets to vault.
            java.util.List<String> options = new java.util.ArrayList<>();
            options.add("vault");
            options.addAll(pcm.getCurrencies().keySet());
            
            int nextIndex = 0;
            for (int j = 0; j < options.size(); j++) {
                if (options.get(j).equalsIgnoreCase(currentCurrency)) {
                    nextIndex = (j + 1) % options.size();
                    break;
                }
            }
            
            String nextCurrency = options.get(nextIndex);
            targetRecipe.setCurrencyName(nextCurrency);

            // Reopens the editor at the recipe's actual position. A newly appended recipe is at
            // the end of the list, so it then loads as an existing recipe.
            int finalIndex = shop.getRecipes().indexOf(targetRecipe);
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    openTradeRecipeEditor(player, shop, finalIndex);
                });
            });
        });

        // Save button
        inv.setItem(21, createItem(Material.GREEN_STAINED_GLASS_PANE, "<green>Save</green>", 
                "<gray>Apply changes and return.</gray>"));
        holder.setClickHandler(21, event -> {
            ItemStack in1 = inv.getItem(10);
            ItemStack in2 = inv.getItem(11);
            ItemStack out = inv.getItem(16);

            // Input 1 and the output are required. An empty slot reads as null, air also counts as
            // empty, and the editor stays open when the check fails.
            if (in1 == null || in1.getType().isAir() || out == null || out.getType().isAir()) {
                player.sendMessage(MiniMessage.miniMessage().deserialize("<red>Error: Input 1 and Output items are required!</red>"));
                return;
            }

            // Edits the existing recipe in place or builds a new one. A new recipe is appended to
            // the shop only after the check above passes.
            TradeRecipe newRecipe = recipe != null ? recipe : new TradeRecipe();
            newRecipe.setInput1(in1.clone());
            // An empty or air second input is stored as null, which makes this a single-input
            // trade.
            newRecipe.setInput2(in2 != null && !in2.getType().isAir() ? in2.clone() : null);
            newRecipe.setOutput(out.clone());

            if (recipe == null) {
                shop.addRecipe(newRecipe);
            }

            // After the save, the NPC is respawned so its trades reflect the change, and then the
            // trade list is reopened. Both steps run through the scheduler at the shop's location
            // rather than directly in the save's completion callback.
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    shopManager.spawnNPCForShop(shop); // Update merchant recipes instantly
                    openTradeList(player, shop);
                });
            });
        });

        // Delete button (if recipe already exists)
        inv.setItem(22, createItem(Material.RED_STAINED_GLASS_PANE, "<red>Delete Recipe</red>",
                "<gray>Delete this trade recipe.</gray>"));
        // Removes the recipe by the position this editor was opened with. For a new index nothing
        // is stored, so it only returns to the list without saving.
        holder.setClickHandler(22, event -> {
            if (recipe != null) {
                shop.removeRecipe(index);
                shopManager.saveShop(shop).thenRun(() -> {
                    scheduler.runAtLocation(shop.getLocation(), () -> {
                        shopManager.spawnNPCForShop(shop);
                        openTradeList(player, shop);
                    });
                });
            } else {
                openTradeList(player, shop);
            }
        });

        player.openInventory(inv);
    }

    // 4. Customize Menu
    public void openCustomizeMenu(Player player, Shop shop) {
        // Name at 10, type at 12 and Back at 18 are always present. Slots 14 to 16 depend on the
        // NPC type: profession, outfit and movement for VILLAGER; skin and look toggle for
        // FANCY_NPC; nothing for any other type, such as WANDERING_TRADER.
        net.kyori.adventure.text.Component title = MiniMessage.miniMessage().deserialize("<dark_gray>Customize Shop NPC</dark_gray>");
        LVTInventoryHolder holder = new LVTInventoryHolder(shop);
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) inv.setItem(i, pane);

        // Name change button
        inv.setItem(10, createItem(Material.NAME_TAG, "<#ffe082>Change Name</#ffe082>",
                "<#aaaaaa>Current: <#ffffff>" + shop.getTitle() + "</#ffffff></#aaaaaa>",
                "<#aaaaaa>Click to set new title in chat.</#aaaaaa>"));
        // Nothing in this handler changes the shop; it only closes the menu, records the naming
        // session and prompts.
        holder.setClickHandler(10, e -> {
            player.closeInventory();
            namingSessions.put(player.getUniqueId(), shop);
            player.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<#ffe082>Type the new shop title in chat (MiniMessage is supported) or <#ffb300>cancel</#ffb300>:</#ffe082>"));
        });

        // NPC Type toggle button
        inv.setItem(12, createItem(Material.SPAWNER, "<#ffe082>NPC Type</#ffe082>",
                "<#aaaaaa>Current: <#ffffff>" + shop.getNpcType() + "</#ffffff></#aaaaaa>",
                "<#aaaaaa>Click to toggle type.</#aaaaaa>"));
        // Cycles VILLAGER to WANDERING_TRADER, then to FANCY_NPC when FancyNPCsHook reports
        // enabled, or back to VILLAGER otherwise. Any other value, including FANCY_NPC, goes to
        // VILLAGER. All comparisons ignore case.
        holder.setClickHandler(12, e -> {
            String currentType = shop.getNpcType();
            String nextType;
            if ("VILLAGER".equalsIgnoreCase(currentType)) {
                nextType = "WANDERING_TRADER";
            } else if ("WANDERING_TRADER".equalsIgnoreCase(currentType)) {
                if (com.obritro.compatibility.FancyNPCsHook.isEnabled()) {
                    nextType = "FANCY_NPC";
                } else {
                    nextType = "VILLAGER";
                }
            } else { // FANCY_NPC
                nextType = "VILLAGER";
            }
            shop.setNpcType(nextType);
            shopManager.saveShop(shop).thenRun(() -> {
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    shopManager.spawnNPCForShop(shop);
                    openCustomizeMenu(player, shop); // Refresh type display
                });
            });
        });

        // The match ignores case, so a type stored in lowercase still gets the villager buttons.
        if ("VILLAGER".equalsIgnoreCase(shop.getNpcType())) {
            // Profession selector
            inv.setItem(14, createItem(createProfessionItem(shop.getProfession()), "<#ffe082>Profession</#ffe082>",
                    "<#aaaaaa>Current: <#ffffff>" + shop.getProfession() + "</#ffffff></#aaaaaa>",
                    "<#aaaaaa>Click to cycle professions.</#aaaaaa>"));
            // The next profession follows registry order. The shop is saved, the NPC respawned and
            // the menu reopened, so the icon and label show the new value.
            holder.setClickHandler(14, e -> {
                String nextProf = cycleProfession(shop.getProfession());
                shop.setProfession(nextProf);
                shopManager.saveShop(shop).thenRun(() -> {
                    scheduler.runAtLocation(shop.getLocation(), () -> {
                        shopManager.spawnNPCForShop(shop);
                        openCustomizeMenu(player, shop); // Update GUI display
                    });
                });
            });

            // Biome type toggle (clothing color)
            inv.setItem(15, createItem(getOutfitMaterial(shop.getBiomeType()), "<#ffe082>Villager Outfit (Color)</#ffe082>",
                    "<#aaaaaa>Current: <#ffffff>" + shop.getBiomeType() + "</#ffffff></#aaaaaa>",
                    "<#aaaaaa>Click to cycle clothing colors.</#aaaaaa>"));
            // The villager type key both drives the NPC's clothing and selects this button's icon
            // through getOutfitMaterial. The same save, respawn and reopen sequence applies.
            holder.setClickHandler(15, e -> {
                String nextType = cycleBiome(shop.getBiomeType());
                shop.setBiomeType(nextType);
                shopManager.saveShop(shop).thenRun(() -> {
                    scheduler.runAtLocation(shop.getLocation(), () -> {
                        shopManager.spawnNPCForShop(shop);
                        openCustomizeMenu(player, shop);
                    });
                });
            });

            // AI Status button
            Material aiMaterial = shop.isAiEnabled() ? Material.MINECART : Material.BARRIER;
            String aiStatus = shop.isAiEnabled() ? "<#66bb6a>Enabled</#66bb6a>" : "<#ef5350>Disabled</#ef5350>";
            inv.setItem(16, createItem(aiMaterial, "<#ffe082>Villager Movement</#ffe082>",
                    "<#aaaaaa>Status: " + aiStatus + "</#aaaaaa>",
                    "<#aaaaaa>Click to toggle movement/AI.</#aaaaaa>"));
            // Flips the shop's aiEnabled flag, which this menu labels as villager movement, then
            // saves, respawns and reopens.
            holder.setClickHandler(16, e -> {
                shop.setAiEnabled(!shop.isAiEnabled());
                shopManager.saveShop(shop).thenRun(() -> {
                    scheduler.runAtLocation(shop.getLocation(), () -> {
                        shopManager.spawnNPCForShop(shop);
                        openCustomizeMenu(player, shop);
                    });
                });
            });
        } else if ("FANCY_NPC".equalsIgnoreCase(shop.getNpcType())) {
            // FancyNPC skin config
            inv.setItem(14, createItem(Material.PLAYER_HEAD, "<#ffe082>NPC Skin</#ffe082>",
                    "<#aaaaaa>Current: <#ffffff>" + (shop.getProfession() != null && !shop.getProfession().isEmpty() ? shop.getProfession() : "None") + "</#ffffff></#aaaaaa>",
                    "<#aaaaaa>Click to set NPC skin name.</#aaaaaa>"));
            // The skin label reads the shop's profession field, so for FancyNPC shops that field
            // holds the skin name; null or empty shows None. Like renaming, this click only closes
            // the menu, records a skin session and prompts.
            holder.setClickHandler(14, e -> {
                player.closeInventory();
                skinSessions.put(player.getUniqueId(), shop);
                player.sendMessage(MiniMessage.miniMessage().deserialize(
                        "<#ffe082>Enter the skin name in chat (e.g. SampleSkin, Herobrine, or player name), or type <#ffb300>cancel</#ffb300> to abort.</#ffe082>"));
            });

            // NPC Look AI Status button
            Material aiMaterial = shop.isAiEnabled() ? Material.MINECART : Material.BARRIER;
            String aiStatus = shop.isAiEnabled() ? "<#66bb6a>Enabled</#66bb6a>" : "<#ef5350>Disabled</#ef5350>";
            inv.setItem(16, createItem(aiMaterial, "<#ffe082>NPC Turn to Player</#ffe082>",
                    "<#aaaaaa>Status: " + aiStatus + "</#aaaaaa>",
                    "<#aaaaaa>Click to toggle looking at player.</#aaaaaa>"));
            // Toggles the same aiEnabled flag used for villager movement; for FancyNPC shops the
            // menu presents it as turning toward the player.
            holder.setClickHandler(16, e -> {
                shop.setAiEnabled(!shop.isAiEnabled());
                shopManager.saveShop(shop).thenRun(() -> {
                    scheduler.runAtLocation(shop.getLocation(), () -> {
                        shopManager.spawnNPCForShop(shop);
                        openCustomizeMenu(player, shop);
                    });
                });
            });
        }

        // Back button
        inv.setItem(18, createItem(Material.ARROW, "<#ef5350>Back</#ef5350>"));
        holder.setClickHandler(18, e -> openOwnerMenu(player, shop));

        player.openInventory(inv);
    }

    /**
     * Collects the key of every villager profession from the registry, in iteration order, and
     * returns the one after current, wrapping from last to first. The match ignores case. A null
     * or unknown value falls through to none.
     */
    private String cycleProfession(String current) {
        List<String> professions = new java.util.ArrayList<>();
        for (org.bukkit.Keyed profession : org.bukkit.Registry.VILLAGER_PROFESSION) {
            professions.add(profession.getKey().getKey());
        }
        for (int i = 0; i < professions.size(); i++) {
            if (professions.get(i).equalsIgnoreCase(current)) {
                return professions.get((i + 1) % professions.size());
            }
        }
        return "none";
    }

    /**
     * Same scheme over the villager type registry: the next key with wraparound, or plains when
     * current is null or not found.
     */
    private String cycleBiome(String current) {
        List<String> biomes = new java.util.ArrayList<>();
        for (org.bukkit.Keyed type : org.bukkit.Registry.VILLAGER_TYPE) {
            biomes.add(type.getKey().getKey());
        }
        for (int i = 0; i < biomes.size(); i++) {
            if (biomes.get(i).equalsIgnoreCase(current)) {
                return biomes.get((i + 1) % biomes.size());
            }
        }
        return "plains";
    }

    /**
     * Maps a villager type key to an icon after lowercasing it. Null and any key not listed fall
     * back to grass block.
     */
    private Material getOutfitMaterial(String biomeType) {
        if (biomeType == null) return Material.GRASS_BLOCK;
        switch (biomeType.toLowerCase()) {
            case "plains": return Material.GRASS_BLOCK;
            case "desert": return Material.SAND;
            case "jungle": return Material.JUNGLE_LOG;
            case "savanna": return Material.ACACIA_LOG;
            case "snow": return Material.SNOW_BLOCK;
            case "swamp": return Material.LILY_PAD;
            case "taiga": return Material.SPRUCE_LOG;
            default: return Material.GRASS_BLOCK;
        }
    }

    /**
     * Maps a profession key to a plain icon stack with no name yet; the ItemStack overload of
     * createItem then names that same stack. Null, none, nitwit and unlisted keys all give
     * leather.
     */
    private ItemStack createProfessionItem(String profession) {
        if (profession == null) return new ItemStack(Material.LEATHER);
        Material mat;
        switch (profession.toLowerCase()) {
            case "armorer": mat = Material.IRON_CHESTPLATE; break;
            case "butcher": mat = Material.COOKED_BEEF; break;
            case "cartographer": mat = Material.MAP; break;
            case "cleric": mat = Material.EXPERIENCE_BOTTLE; break;
            case "farmer": mat = Material.WHEAT; break;
            case "fisherman": mat = Material.FISHING_ROD; break;
            case "fletcher": mat = Material.BOW; break;
            case "leatherworker": mat = Material.LEATHER_BOOTS; break;
            case "librarian": mat = Material.BOOK; break;
            case "mason": mat = Material.BRICK; break;
            case "nitwit": mat = Material.LEATHER; break;
            case "none": mat = Material.LEATHER; break;
            case "shepherd": mat = Material.WHITE_WOOL; break;
            case "toolsmith": mat = Material.IRON_PICKAXE; break;
            case "weaponsmith": mat = Material.IRON_SWORD; break;
            default: mat = Material.LEATHER; break;
        }
        return new ItemStack(mat);
    }
}
