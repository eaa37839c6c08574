package com.obritro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritro.gui.MerchantTradeManager;
import com.obritro.gui.ShopGUI;
import com.obritro.listener.TradeListener;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.util.InventoryUtil;

import io.papermc.paper.event.player.PlayerPurchaseEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerShopTest {
    @TempDir
    File dir;

    /** J21, J22, J23: a player without obritro.admin links a chest, sells from it and guards it. */
    @Test
    void playerShopLinksChestSellsFromItAndGuardsIt() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.run("join seller", "perm seller obritro.create", "setblock 8 64 0 CHEST", "setblock 9 64 0 CHEST");
            // Each click ends the session: a block that is no container, a chest 9 blocks away, an expired session.
            h.run("@seller /lvt create Tools").expect("Right-click a chest within 30 seconds");
            h.run("@seller useblock 1 64 0").expect("Selected block is not a chest or container.");
            h.run("@seller /lvt create Tools", "@seller useblock 9 64 0").expect("The chest is too far from the NPC (max distance is 8 blocks).");
            Player seller = Bukkit.getPlayerExact("seller");
            TradeListener.LinkSession late = new TradeListener.LinkSession(seller.getLocation(), "Late", "VILLAGER", "");
            Field expiry = TradeListener.LinkSession.class.getField("expiryTime");
            expiry.setAccessible(true);
            expiry.set(late, System.currentTimeMillis() - 1);
            TradeListener.getLinkSessions().put(seller.getUniqueId(), late);
            h.run("@seller useblock 8 64 0").expect("Linking timed out. Shop creation cancelled.");
            h.run("entities");
            assertFalse(h.printed().contains("VILLAGER"), h.printed());
            // Exactly 8 blocks away is still allowed.
            h.run("@seller /lvt create Tools", "@seller useblock 8 64 0").expect("Successfully created Player Shop linked to the chest!");
            String npc = h.entity("\"Tools\"");

            // The owner adds a trade: 1 emerald and $30 for 1 diamond.
            h.run("@seller sneak on", "@seller rightclick " + npc).expect("[seller] opened \"Shop Management\"");
            h.run("@seller click 10", "@seller click 53").expect("opened \"Edit Recipe #1\"");
            h.run("@seller put 10 EMERALD 1", "@seller put 16 DIAMOND 1", "@seller click 13").expect("Type the money cost");
            h.run("@seller chat 30").expect("opened \"Edit Recipe #1\"");
            // And 3 gold and 2 iron for 4 apples.
            h.run("@seller click 21").expect("opened \"Trade Recipes List\"");
            h.run("@seller click 53").expect("opened \"Edit Recipe #2\"");
            h.run("@seller put 10 GOLD_INGOT 3", "@seller put 11 IRON_INGOT 2", "@seller put 16 APPLE 4", "@seller click 21")
                    .expect("opened \"Trade Recipes List\"");
            h.run("@seller sneak off", "@seller close");
            npc = h.entity("\"Tools\"");

            h.run("join buyer", "join buyer2", "eco give buyer 100", "eco give buyer2 100", "@buyer give EMERALD 5",
                    "@buyer2 give EMERALD 5", "chest 8 64 0 DIAMOND 1", "@buyer rightclick " + npc, "@buyer2 rightclick " + npc);
            h.run("@buyer trade 0").expect("[buyer] received DIAMOND x1");
            h.run("wait 2", "chest 8 64 0").expect("0: EMERALD x1");
            assertFalse(h.printed().contains("DIAMOND"), h.printed());
            // buyer2's screen still offers the diamond the chest no longer holds.
            h.run("@buyer2 trade 0").expect("This item is out of stock!").expect("trade 0 was refused");
            // No room for the payment: the emerald stack is full, and taking 1 of 2 diamonds frees no slot.
            h.run("chest 8 64 0 EMERALD 63", "chest 8 64 0 DIAMOND 2", "chest 8 64 0 DIRT 1600", "@buyer rightclick " + npc);
            h.run("@buyer trade 0").expect("Storage is full.").expect("trade 0 was refused");
            h.run("setblock 8 64 0 AIR", "@buyer trade 0").expect("Linked chest not found or broken!").expect("trade 0 was refused");
            // Gold and iron are counted together: the one free slot takes the gold but not the iron.
            h.run("setblock 8 64 0 CHEST", "chest 8 64 0 APPLE 8", "chest 8 64 0 DIRT 1600",
                    "@buyer give GOLD_INGOT 3", "@buyer give IRON_INGOT 2", "@buyer rightclick " + npc);
            h.run("@buyer trade 1").expect("Storage is full.").expect("trade 1 was refused");
            h.run("chest 8 64 0").expect("0: APPLE x8");
            assertFalse(h.printed().contains("INGOT"), h.printed());
            // The stock leaves first, so the slot the last diamond frees takes the emerald.
            h.run("setblock 8 64 0 AIR", "setblock 8 64 0 CHEST", "chest 8 64 0 DIAMOND 1", "chest 8 64 0 DIRT 1664",
                    "@buyer rightclick " + npc, "@buyer trade 0").expect("[buyer] received DIAMOND x1");
            h.run("wait 2", "chest 8 64 0").expect("0: EMERALD x1");
            // Only the two diamond trades moved money: the buyer paid 60 and the owner was credited 60.
            h.run("eco buyer", "eco buyer2", "eco seller").expect("buyer has 40.00").expect("buyer2 has 100.00").expect("seller has 60.00");

            h.run("setblock 8 64 0 CHEST", "@buyer break 8 64 0").expect("This chest is linked to a shop NPC and is protected!")
                    .expect("Block 8 64 0 was not broken");
            h.run("@seller break 8 64 0").expect("Linked chest broken. Shop removed.");
            h.run("entities");
            assertFalse(h.printed().contains("\"Tools\""), h.printed());
            h.run("perm seller obritro.edit", "@seller /lvt edit Tools").expect("No shop found with that name.");
        }
    }

    /** J24, J25, J26: shop NPCs stay put and follow chunks; closing and quitting end sessions. */
    @Test
    void npcIsProtectedFollowsChunksAndSessionsEnd() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.run("join admin op", "@admin /lvt create Stall").expect("Successfully created Admin Shop NPC!");
            String npc = h.entity("\"Stall\"");
            h.run("damage " + npc).expect("Damage to #" + npc + " was cancelled");
            h.run("push " + npc + " 5 64 5").expect("#" + npc + " is at 0.0 64.0 0.0 yaw 90.0");
            h.run("career " + npc + " farmer").expect("#" + npc + " profession: none");

            h.run("unload 0 0", "wait 2", "entities");
            assertFalse(h.printed().contains("\"Stall\""), h.printed());
            h.run("load 0 0", "wait 2");
            h.entity("\"Stall\"");

            // A purchase after the screen closed is not the shop's: the plugin leaves it alone
            // (with the session still open this unknown trade would be refused).
            h.run("@admin rightclick " + h.entity("\"Stall\"")).expect("[admin] opened \"Stall\"");
            Player admin = Bukkit.getPlayerExact("admin");
            assertTrue(MerchantTradeManager.getActiveTradingSessions().containsKey(admin.getUniqueId()));
            h.run("@admin close");
            MerchantRecipe other = new MerchantRecipe(new ItemStack(Material.STONE), 10);
            other.addIngredient(new ItemStack(Material.DIRT));
            PlayerPurchaseEvent purchase = new PlayerPurchaseEvent(admin, other, false, true);
            Bukkit.getPluginManager().callEvent(purchase);
            assertFalse(purchase.isCancelled());

            h.run("join seller", "perm seller obritro.create", "@seller /lvt create Later").expect("Right-click a chest");
            UUID id = Bukkit.getPlayerExact("seller").getUniqueId();
            Shop shop = new Shop(UUID.randomUUID(), id, ShopType.PLAYER, null, null);
            ShopGUI.getNamingSessions().put(id, shop);
            ShopGUI.getPricingSessions().put(id, new ShopGUI.TradeIndex(shop, 0));
            ShopGUI.getSkinSessions().put(id, shop);
            h.run("quit seller").expect("seller left the game");
            assertFalse(TradeListener.getLinkSessions().containsKey(id));
            assertFalse(ShopGUI.getNamingSessions().containsKey(id));
            assertFalse(ShopGUI.getPricingSessions().containsKey(id));
            assertFalse(ShopGUI.getSkinSessions().containsKey(id));
        }
    }

    /** J27: a FancyNPCs shop is registered with its skin, opens by interaction and goes with the shop; shops sharing a title keep their own NPCs. */
    @Test
    void fancyNpcShopOpensAndIsRemoved() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.run("join owner op", "join buyer", "@owner /lvt create npc Herobrine Fish Stall").expect("Successfully created Admin Shop NPC!");
            h.run("wait 2", "npc list").expect("| display name: Fish Stall | skin: Herobrine | shown: true");
            String stall = h.fancyNpc("Fish Stall");
            assertTrue(Files.readString(new File(dir, "plugins/FancyNPCs/npcs.yml").toPath()).contains("Herobrine"));
            h.run("npc interact buyer " + stall).expect("[buyer] opened \"Fish Stall\"");
            h.run("@owner sneak on", "npc interact owner " + stall).expect("[owner] opened \"Shop Management\"");
            // J18: a rename leaves one NPC, shown under the new name.
            h.run("@owner click 12", "@owner click 10").expect("Type the new shop title");
            h.run("@owner chat Fish Market").expect("Shop title updated successfully.");
            h.run("npc list").expect(stall + " | display name: Fish Market");
            assertFalse(h.printed().contains("Fish Stall"), h.printed());
            // A second shop whose title reads the same leaves the first one's NPC in place.
            h.run("@owner tp 20 64 0", "@owner /lvt create npc Steve <red>Fish Market").expect("Successfully created Admin Shop NPC!");
            h.run("wait 2", "npc list").expect(stall + " | display name: Fish Market | skin: Herobrine").expect("display name: <red>Fish Market | skin: Steve");
            h.run("@owner /lvt remove Fish Market").expect("Shop successfully removed.");
            h.run("npc list");
            assertEquals(1, h.printed().split("Fish Market", -1).length - 1, h.printed());
            h.run("@owner /lvt remove Fish Market").expect("Shop successfully removed.");
            h.run("npc list", "entities");
            assertFalse(h.printed().contains("Fish "), h.printed());
            assertFalse(Files.readString(new File(dir, "plugins/FancyNPCs/npcs.yml").toPath()).contains("Herobrine"));
        }
    }

    /** The chest rules player shops rest on: similar items only, partial stacks first, stack sizes kept. */
    @Test
    void inventoryUtilCountsChecksSpaceRemovesAndAdds() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir, null, List.of())) {
            Inventory inv = Bukkit.createInventory(null, 27, Component.text("t"));
            for (int i = 0; i < 24; i++) inv.setItem(i, new ItemStack(Material.DIRT, 64));
            inv.setItem(24, new ItemStack(Material.ENDER_PEARL, 10));
            inv.setItem(26, new ItemStack(Material.ENDER_PEARL, 3));
            // The given item's own amount plays no part; pearls stack to 16.
            ItemStack pearl = new ItemStack(Material.ENDER_PEARL, 5);
            assertEquals(13, InventoryUtil.countItems(inv, pearl));
            assertTrue(InventoryUtil.hasSpace(inv, pearl, 16 + 6 + 13));
            assertFalse(InventoryUtil.hasSpace(inv, pearl, 16 + 6 + 13 + 1));
            assertTrue(InventoryUtil.hasSpace(inv, new ItemStack(Material.DIRT), 64));
            assertFalse(InventoryUtil.hasSpace(inv, new ItemStack(Material.DIRT), 65));

            // Partial stacks are topped up before the empty slot 25 is used.
            InventoryUtil.addItems(inv, pearl, 20);
            assertEquals(16, inv.getItem(24).getAmount());
            assertEquals(1, inv.getItem(25).getAmount());
            assertEquals(16, inv.getItem(26).getAmount());

            // Taken from the first matching slots; emptied slots are cleared.
            InventoryUtil.removeItems(inv, pearl, 20);
            assertNull(inv.getItem(24));
            assertNull(inv.getItem(25));
            assertEquals(13, inv.getItem(26).getAmount());
            assertEquals(64 * 24, InventoryUtil.countItems(inv, new ItemStack(Material.DIRT)));

            // New stacks never pass 16; what does not fit is dropped.
            InventoryUtil.addItems(inv, pearl, 40);
            assertEquals(16, inv.getItem(24).getAmount());
            assertEquals(16, inv.getItem(25).getAmount());
            assertEquals(48, InventoryUtil.countItems(inv, pearl));
        }
    }
}
