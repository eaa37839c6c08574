/*
 * Runs a shop with two trade recipes through SQLStorage once per database type: a DatabaseManager
 * is built from an in-memory YAML section, the storage is initialised, and the shop is saved
 * twice, loaded back, compared field by field, then deleted and checked gone. The running server
 * from ServerHarness supplies the plugin, its scheduler and the world named "world". Every storage
 * call returns a future that is joined, so each step ends before the next begins.
 */
package com.obritro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritro.core.ObriTroPlugin;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.model.TradeRecipe;
import com.obritro.storage.DatabaseManager;
import com.obritro.storage.SQLStorage;

import java.io.File;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: shops and trades kept on SQLite, MariaDB and PostgreSQL (.ci/run starts both servers). */
class StorageTest {
    @TempDir
    File dir;

    @Test
    void shopWithTradesIsSavedLoadedAndDeletedOnEachBackEnd() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            // This works only after the server has loaded ObriTro, so it stays inside the try.
            ObriTroPlugin plugin = JavaPlugin.getPlugin(ObriTroPlugin.class);
            for (String type : List.of("sqlite", "mysql", "postgresql")) {
                YamlConfiguration config = new YamlConfiguration();
                // One string carries every key for every type, and only the port differs: 5432 for
                // postgresql, 3306 for sqlite and mysql.
                config.loadFromString("type: " + type + "\nfile: other.db\nhost: 127.0.0.1\n"
                        + "port: " + (type.equals("postgresql") ? 5432 : 3306) + "\ndatabase: obritro\nusername: obritro\npassword: obritro\n");
                DatabaseManager db = new DatabaseManager(plugin, config);
                try {
                    SQLStorage storage = new SQLStorage(db, plugin.getScheduler());
                    // join waits for initialisation to finish before the first save is sent.
                    storage.init().join();
                    // Random ids keep this shop apart from rows left by earlier runs, which is why
                    // the load below filters by id. Location.equals also compares yaw and pitch,
                    // so the decimals and the yaw of 90 must survive storage.
                    Shop shop = new Shop(UUID.randomUUID(), UUID.randomUUID(), ShopType.PLAYER,
                            new Location(Bukkit.getWorld("world"), 1.5, 64, -2.5, 90f, 0f), new Location(Bukkit.getWorld("world"), 3, 64, 0));
                    // The title is stored as this tagged text, and the load must give back the
                    // same string.
                    shop.setTitle("<#ffb300>Storage Shop</#ffb300>");
                    shop.setAiEnabled(false);
                    ItemStack named = new ItemStack(Material.IRON_SWORD);
                    ItemMeta meta = named.getItemMeta();
                    meta.displayName(Component.text("Blade"));
                    named.setItemMeta(meta);
                    // The output has a display name, so the isSimilar check below proves item meta
                    // is kept, not only the material.
                    TradeRecipe recipe = new TradeRecipe(new ItemStack(Material.EMERALD, 3), new ItemStack(Material.DIAMOND), named);
                    recipe.setMoneyCost(12.5);
                    recipe.setCurrencyName("tokens");
                    recipe.setMaxUses(9);
                    recipe.setTimesUsed(4);
                    recipe.setLocked(true);
                    shop.addRecipe(recipe);
                    // This recipe has no second input, and its null must load as null.
                    shop.addRecipe(new TradeRecipe(new ItemStack(Material.BREAD), null, new ItemStack(Material.APPLE, 2)));
                    storage.saveShop(shop).join();
                    // A second save replaces the rows rather than adding to them.
                    storage.saveShop(shop).join();

                    // loadAllShops returns every stored shop, and orElseThrow fails the test if
                    // this one is missing.
                    Shop loaded = storage.loadAllShops().join().stream().filter(s -> s.getUuid().equals(shop.getUuid())).findFirst().orElseThrow();
                    assertEquals(shop.getOwnerUuid(), loaded.getOwnerUuid(), type);
                    assertEquals(shop.getLocation(), loaded.getLocation(), type);
                    assertEquals(shop.getChestLocation(), loaded.getChestLocation(), type);
                    assertEquals(shop.getTitle(), loaded.getTitle(), type);
                    assertEquals(false, loaded.isAiEnabled(), type);
                    // 2, not 4, after the two saves.
                    assertEquals(2, loaded.getRecipes().size(), type);
                    TradeRecipe back = loaded.getRecipes().get(0);
                    // isSimilar ignores stack size, so the amount of 3 is checked separately.
                    assertTrue(back.getInput1().isSimilar(recipe.getInput1()) && back.getInput1().getAmount() == 3, type);
                    assertTrue(back.getInput2().isSimilar(recipe.getInput2()), type);
                    assertTrue(back.getOutput().isSimilar(named), type);
                    assertEquals(12.5, back.getMoneyCost(), type);
                    assertEquals("tokens", back.getCurrencyName(), type);
                    assertEquals(9, back.getMaxUses(), type);
                    assertEquals(4, back.getTimesUsed(), type);
                    assertTrue(back.isLocked(), type);
                    assertNull(loaded.getRecipes().get(1).getInput2(), type);

                    storage.deleteShop(shop.getUuid()).join();
                    assertTrue(storage.loadAllShops().join().stream().noneMatch(s -> s.getUuid().equals(shop.getUuid())), type);
                } finally {
                    // Closing in finally releases this round's database even when an assertion
                    // fails, before the next type opens its own.
                    db.close();
                }
            }
        }
    }
}
