/*
 * Stores shops and their trades in two SQL tables. Each public method does its work inside a
 * CompletableFuture whose Executor is the scheduler's runAsync. init creates the tables and adds
 * late columns, and the other methods assume those tables exist. loadAllShops rebuilds Shop
 * objects with their trades in saved order. saveShop and deleteShop each use one transaction on
 * one connection. SQLExceptions are printed and swallowed, so the future still completes normally,
 * while unchecked exceptions complete it exceptionally.
 */
package com.obritro.storage;

import com.obritro.folia.SchedulerAdapter;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.model.TradeRecipe;
import com.obritro.serialization.ItemSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class SQLStorage {
    /**
     * Each operation takes a new Connection from here and closes it through try-with-resources.
     */
    private final DatabaseManager dbManager;
    /**
     * Passed as scheduler::runAsync, so every future's body is handed to this adapter to run.
     */
    private final SchedulerAdapter scheduler;

    public SQLStorage(DatabaseManager dbManager, SchedulerAdapter scheduler) {
        this.dbManager = dbManager;
        this.scheduler = scheduler;
    }

    /**
     * Creates both tables if they are missing, then tries to add columns that older tables may
     * lack.
     */
    public CompletableFuture<Void> init() {
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = dbManager.getConnection();
                 PreparedStatement stmt1 = conn.prepareStatement(
                         "CREATE TABLE IF NOT EXISTS lvt_shops (" +
                                 "uuid VARCHAR(36) PRIMARY KEY, " +
                                 "owner_uuid VARCHAR(36), " +
                                 "type VARCHAR(10), " +
                                 "world VARCHAR(64), " +
                                 "x DOUBLE, " +
                                 "y DOUBLE, " +
                                 "z DOUBLE, " +
                                 "yaw FLOAT, " +
                                 "pitch FLOAT, " +
                                 "chest_world VARCHAR(64), " +
                                 "chest_x INT, " +
                                 "chest_y INT, " +
                                 "chest_z INT, " +
                                 "title VARCHAR(128), " +
                                 "npc_type VARCHAR(32), " +
                                 "profession VARCHAR(32), " +
                                 "biome_type VARCHAR(32), " +
                                 "level INT, " +
                                 "ai_enabled INT DEFAULT 1, " +
                                 "created_at BIGINT" +
                         ")");
                 PreparedStatement stmt2 = conn.prepareStatement(
                         "CREATE TABLE IF NOT EXISTS lvt_trades (" +
                                 "shop_uuid VARCHAR(36), " +
                                 "recipe_index INT, " +
                                 "input1 TEXT, " +
                                 "input2 TEXT, " +
                                 "output TEXT, " +
                                 "money_cost DOUBLE, " +
                                 "currency_name VARCHAR(64) DEFAULT 'vault', " +
                                 "max_uses INT, " +
                                 "times_used INT, " +
                                 "reward_exp INT, " +
                                 "villager_exp INT, " +
                                 "demand INT, " +
                                 "special_price INT, " +
                                 "locked INT, " +
                                 "PRIMARY KEY (shop_uuid, recipe_index)" +
                         ")")) {
                // The tables must exist before the ALTERs below run.
                stmt1.execute();
                stmt2.execute();

                // Safe migration for existing installs
                try (PreparedStatement alterStmt = conn.prepareStatement("ALTER TABLE lvt_trades ADD COLUMN currency_name VARCHAR(64) DEFAULT 'vault'")) {
                    alterStmt.execute();
                } catch (SQLException ignored) {
                    // Column already exists
                }

                // Same migration for ai_enabled, defaulting to 1, which loadAllShops reads as AI
                // enabled.
                try (PreparedStatement alterStmt = conn.prepareStatement("ALTER TABLE lvt_shops ADD COLUMN ai_enabled INT DEFAULT 1")) {
                    alterStmt.execute();
                } catch (SQLException ignored) {
                    // Column already exists
                }
            } catch (SQLException e) {
                // Failure is only printed, so the returned future completes normally even if no
                // tables were created.
                e.printStackTrace();
            }
        }, scheduler::runAsync);
    }

    /**
     * Reads every shop row, then runs a second query per shop to load its trades.
     */
    public CompletableFuture<List<Shop>> loadAllShops() {
        return CompletableFuture.supplyAsync(() -> {
            List<Shop> shops = new ArrayList<>();
            try (Connection conn = dbManager.getConnection();
                 PreparedStatement stmtShops = conn.prepareStatement("SELECT * FROM lvt_shops");
                 ResultSet rsShops = stmtShops.executeQuery()) {

                while (rsShops.next()) {
                    // UUID.fromString and ShopType.valueOf throw unchecked exceptions on malformed
                    // or null values; these are not caught here, so one bad row fails the whole
                    // future.
                    UUID uuid = UUID.fromString(rsShops.getString("uuid"));
                    String ownerStr = rsShops.getString("owner_uuid");
                    // A null owner column stays null rather than failing.
                    UUID ownerUuid = ownerStr != null ? UUID.fromString(ownerStr) : null;
                    ShopType type = ShopType.valueOf(rsShops.getString("type"));
                    
                    String worldName = rsShops.getString("world");
                    // Bukkit.getWorld returns null for a world that is not loaded, and the
                    // Location is then built with a null world.
                    World world = Bukkit.getWorld(worldName);
                    Location loc = new Location(world,
                            rsShops.getDouble("x"),
                            rsShops.getDouble("y"),
                            rsShops.getDouble("z"),
                            rsShops.getFloat("yaw"),
                            rsShops.getFloat("pitch"));

                    Location chestLoc = null;
                    String chestWorldName = rsShops.getString("chest_world");
                    // saveShop writes a null chest_world when a shop has no chest, so a null here
                    // leaves chestLoc null.
                    if (chestWorldName != null) {
                        World chestWorld = Bukkit.getWorld(chestWorldName);
                        // Stored block integers are widened to doubles, so a chest saved at block
                        // 10 loads at exactly 10.0.
                        chestLoc = new Location(chestWorld,
                                rsShops.getInt("chest_x"),
                                rsShops.getInt("chest_y"),
                                rsShops.getInt("chest_z"));
                    }

                    Shop shop = new Shop(uuid, ownerUuid, type, loc, chestLoc);
                    shop.setTitle(rsShops.getString("title"));
                    shop.setNpcType(rsShops.getString("npc_type"));
                    shop.setProfession(rsShops.getString("profession"));
                    shop.setBiomeType(rsShops.getString("biome_type"));
                    // JDBC getInt returns 0 for SQL NULL, so a missing level loads as 0.
                    shop.setLevel(rsShops.getInt("level"));
                    boolean aiVal = true;
                    // Defaults to enabled if the column cannot be read; any stored value other
                    // than 1 means disabled.
                    try { aiVal = rsShops.getInt("ai_enabled") == 1; } catch (SQLException ignored) {}
                    shop.setAiEnabled(aiVal);

                    // Load trades
                    try (PreparedStatement stmtTrades = conn.prepareStatement(
                            "SELECT * FROM lvt_trades WHERE shop_uuid = ? ORDER BY recipe_index ASC")) {
                        stmtTrades.setString(1, uuid.toString());
                        try (ResultSet rsTrades = stmtTrades.executeQuery()) {
                            while (rsTrades.next()) {
                                // Empty or null columns give a null item, so an absent second
                                // input loads as null.
                                ItemStack in1 = ItemSerializer.deserialize(rsTrades.getString("input1"));
                                ItemStack in2 = ItemSerializer.deserialize(rsTrades.getString("input2"));
                                ItemStack out = ItemSerializer.deserialize(rsTrades.getString("output"));

                                TradeRecipe recipe = new TradeRecipe(in1, in2, out);
                                recipe.setMoneyCost(rsTrades.getDouble("money_cost"));
                                // A null currency falls back to "vault", matching the column
                                // default.
                                String currencyName = "vault";
                                try {
                                    currencyName = rsTrades.getString("currency_name");
                                    if (currencyName == null) currencyName = "vault";
                                } catch (SQLException ignored) {
                                    // Column not yet present
                                }
                                recipe.setCurrencyName(currencyName);
                                recipe.setMaxUses(rsTrades.getInt("max_uses"));
                                recipe.setTimesUsed(rsTrades.getInt("times_used"));
                                // Booleans are stored as 0/1 integers, and only 1 reads as true.
                                recipe.setRewardExp(rsTrades.getInt("reward_exp") == 1);
                                recipe.setVillagerExp(rsTrades.getInt("villager_exp"));
                                recipe.setDemand(rsTrades.getInt("demand"));
                                recipe.setSpecialPrice(rsTrades.getInt("special_price"));
                                recipe.setLocked(rsTrades.getInt("locked") == 1);

                                shop.addRecipe(recipe);
                            }
                        }
                    }
                    shops.add(shop);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return shops;
        }, scheduler::runAsync);
    }

    /**
     * Replaces the stored shop and all its trades: delete, insert, then rewrite trades, committed
     * together.
     */
    public CompletableFuture<Void> saveShop(Shop shop) {
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = dbManager.getConnection()) {
                // With auto-commit off, the delete, insert and trade writes become visible only
                // together at commit.
                conn.setAutoCommit(false);
                try {
                    // Delete old shop record
                    try (PreparedStatement delStmt = conn.prepareStatement("DELETE FROM lvt_shops WHERE uuid = ?")) {
                        delStmt.setString(1, shop.getUuid().toString());
                        delStmt.executeUpdate();
                    }

                    // Insert shop
                    try (PreparedStatement insStmt = conn.prepareStatement(
                            "INSERT INTO lvt_shops (uuid, owner_uuid, type, world, x, y, z, yaw, pitch, " +
                                    "chest_world, chest_x, chest_y, chest_z, title, npc_type, profession, biome_type, level, ai_enabled, created_at) " +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                        insStmt.setString(1, shop.getUuid().toString());
                        // A null owner is written as SQL NULL, which loadAllShops reads back as a
                        // null owner.
                        insStmt.setString(2, shop.getOwnerUuid() != null ? shop.getOwnerUuid().toString() : null);
                        insStmt.setString(3, shop.getType().name());
                        // A location with a null world throws NullPointerException here; it
                        // triggers the rollback below, is rethrown, and fails the future because
                        // the outer catch handles only SQLException.
                        insStmt.setString(4, shop.getLocation().getWorld().getName());
                        insStmt.setDouble(5, shop.getLocation().getX());
                        insStmt.setDouble(6, shop.getLocation().getY());
                        insStmt.setDouble(7, shop.getLocation().getZ());
                        insStmt.setFloat(8, shop.getLocation().getYaw());
                        insStmt.setFloat(9, shop.getLocation().getPitch());

                        // With no chest, all four chest columns are NULL, and loadAllShops treats
                        // the null chest_world as meaning no chest.
                        if (shop.getChestLocation() != null) {
                            insStmt.setString(10, shop.getChestLocation().getWorld().getName());
                            // getBlockX floors the coordinate, so x = 10.7 is stored as 10 and x =
                            // -0.5 as -1.
                            insStmt.setInt(11, shop.getChestLocation().getBlockX());
                            insStmt.setInt(12, shop.getChestLocation().getBlockY());
                            insStmt.setInt(13, shop.getChestLocation().getBlockZ());
                        } else {
                            insStmt.setString(10, null);
                            insStmt.setNull(11, java.sql.Types.INTEGER);
                            insStmt.setNull(12, java.sql.Types.INTEGER);
                            insStmt.setNull(13, java.sql.Types.INTEGER);
                        }

                        insStmt.setString(14, shop.getTitle());
                        insStmt.setString(15, shop.getNpcType());
                        insStmt.setString(16, shop.getProfession());
                        insStmt.setString(17, shop.getBiomeType());
                        insStmt.setInt(18, shop.getLevel());
                        insStmt.setInt(19, shop.isAiEnabled() ? 1 : 0);
                        // created_at is written here, but loadAllShops does not read it back.
                        insStmt.setLong(20, shop.getCreatedAt());
                        insStmt.executeUpdate();
                    }

                    // Write trades
                    saveTradesInternal(conn, shop.getUuid(), shop.getRecipes());

                    conn.commit();
                } catch (Exception e) {
                    // Undoes any partial delete or insert, then rethrows; an SQLException reaches
                    // the outer catch and is printed.
                    conn.rollback();
                    throw e;
                } finally {
                    // Auto-commit is restored on every path before the connection is closed.
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, scheduler::runAsync);
    }

    /**
     * Removes the shop row and its trades in one transaction.
     */
    public CompletableFuture<Void> deleteShop(UUID uuid) {
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = dbManager.getConnection()) {
                conn.setAutoCommit(false);
                try {
                    try (PreparedStatement stmt1 = conn.prepareStatement("DELETE FROM lvt_shops WHERE uuid = ?")) {
                        stmt1.setString(1, uuid.toString());
                        stmt1.executeUpdate();
                    }
                    // The schema has no foreign key between the tables, so this explicit delete is
                    // what removes the shop's trades.
                    try (PreparedStatement stmt2 = conn.prepareStatement("DELETE FROM lvt_trades WHERE shop_uuid = ?")) {
                        stmt2.setString(1, uuid.toString());
                        stmt2.executeUpdate();
                    }
                    conn.commit();
                } catch (Exception e) {
                    conn.rollback();
                    throw e;
                } finally {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, scheduler::runAsync);
    }

    /**
     * Must run inside the caller's transaction on the caller's connection; it deletes every trade
     * of the shop, then reinserts the list.
     */
    private void saveTradesInternal(Connection conn, UUID shopUuid, List<TradeRecipe> recipes) throws SQLException {
        // Delete old trades
        try (PreparedStatement delTrades = conn.prepareStatement("DELETE FROM lvt_trades WHERE shop_uuid = ?")) {
            delTrades.setString(1, shopUuid.toString());
            delTrades.executeUpdate();
        }

        // An empty list leaves the shop with no trades, and no insert statement is prepared.
        if (recipes.isEmpty()) return;

        try (PreparedStatement insTrades = conn.prepareStatement(
                "INSERT INTO lvt_trades (shop_uuid, recipe_index, input1, input2, output, money_cost, currency_name, " +
                        "max_uses, times_used, reward_exp, villager_exp, demand, special_price, locked) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            
            // The slot index is the list position, so three recipes get 0, 1 and 2 regardless of
            // which indexes were stored before.
            for (int i = 0; i < recipes.size(); i++) {
                TradeRecipe recipe = recipes.get(i);
                insTrades.setString(1, shopUuid.toString());
                insTrades.setInt(2, i);
                // Null or air items serialize to the empty string, which loads back as null.
                insTrades.setString(3, ItemSerializer.serialize(recipe.getInput1()));
                insTrades.setString(4, ItemSerializer.serialize(recipe.getInput2()));
                insTrades.setString(5, ItemSerializer.serialize(recipe.getOutput()));
                insTrades.setDouble(6, recipe.getMoneyCost());
                insTrades.setString(7, recipe.getCurrencyName());
                insTrades.setInt(8, recipe.getMaxUses());
                insTrades.setInt(9, recipe.getTimesUsed());
                insTrades.setInt(10, recipe.isRewardExp() ? 1 : 0);
                insTrades.setInt(11, recipe.getVillagerExp());
                insTrades.setInt(12, recipe.getDemand());
                insTrades.setInt(13, recipe.getSpecialPrice());
                insTrades.setInt(14, recipe.isLocked() ? 1 : 0);
                // Rows are queued and sent together by executeBatch, still inside the caller's
                // transaction.
                insTrades.addBatch();
            }
            insTrades.executeBatch();
        }
    }
}
