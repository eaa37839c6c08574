package com.obritro.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One HikariCP pool for the back-end named by storage.type: sqlite (the default, also for a
 * missing section or an unknown type), mysql (MySQL and MariaDB) or postgresql.
 */
public class DatabaseManager {

    private final HikariDataSource dataSource;

    public DatabaseManager(JavaPlugin plugin, ConfigurationSection storage) {
        String type = storage != null ? storage.getString("type", "sqlite").toLowerCase() : "sqlite";
        HikariConfig config = new HikariConfig();
        config.setPoolName("ObriTro-Pool");

        String backend;
        switch (type) {
            case "mysql":
            case "postgresql":
                boolean postgres = type.equals("postgresql");
                backend = postgres ? "PostgreSQL" : "MySQL/MariaDB";
                String host = storage.getString("host", "localhost");
                int port = storage.getInt("port", postgres ? 5432 : 3306);
                String database = storage.getString("database", "obritro");
                config.setDriverClassName(postgres ? "org.postgresql.Driver" : "com.mysql.cj.jdbc.Driver");
                config.setJdbcUrl("jdbc:" + type + "://" + host + ":" + port + "/" + database);
                config.setUsername(storage.getString("username", "root"));
                config.setPassword(storage.getString("password", ""));
                config.setMaximumPoolSize(10);
                // InnoDB's default repeatable read takes gap locks on the delete-then-insert of
                // saveShop, so two shops saved at once deadlock; read committed takes none.
                config.setTransactionIsolation("TRANSACTION_READ_COMMITTED");
                break;
            default:
                backend = "SQLite";
                String fileName = storage != null ? storage.getString("file", "database.db") : "database.db";
                File file = new File(plugin.getDataFolder(), fileName);
                config.setDriverClassName("org.sqlite.JDBC");
                config.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
                // SQLite allows a single writer, so one shared connection avoids lock errors.
                config.setMaximumPoolSize(1);
                break;
        }

        dataSource = new HikariDataSource(config);
        if (type.equals("postgresql")) {
            // PostgreSQL has no type DOUBLE, which SQLStorage's tables use; a domain of that name adds it.
            try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
                stmt.execute("CREATE DOMAIN double AS DOUBLE PRECISION");
            } catch (SQLException e) {
                // 42710 (duplicate_object): the domain is there from an earlier start.
                if (!"42710".equals(e.getSQLState())) e.printStackTrace();
            }
        }
        plugin.getLogger().info("Opened " + backend + " database storage.");
    }

    /**
     * The caller closes the returned connection, which hands it back to the pool.
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void close() {
        dataSource.close();
    }
}
