/*
 * Starts a test server with ServerHarness in a temporary directory and checks how the running
 * plugin reacts to config.yml: reload and debug permissions, placeholder currencies, number
 * formatting, language files and the update check. Most tests change the config file on disk and
 * then run `lvt reload`, or start the server with config text passed in. They read the live plugin
 * through `plugin()` to inspect its managers directly. The update-check test runs a local HTTP
 * server whose answer is swapped between starts, and uses a semaphore so each start can wait until
 * its request has been answered.
 */
package com.obritro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritro.core.ObriTroPlugin;
import com.obritro.manager.PlaceholderCurrencyManager;
import com.obritro.model.PlaceholderCurrency;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.DoubleStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    /**
     * Root of the test server; `config()` and the per-start subdirectories used by `startAgainst`
     * sit under it.
     */
    @TempDir
    File dir;

    /**
     * Returns the plugin instance loaded by the running harness, so it is only meaningful while a
     * harness is open.
     */
    private static ObriTroPlugin plugin() {
        return JavaPlugin.getPlugin(ObriTroPlugin.class);
    }

    /**
     * The config file the plugin writes on first start; tests edit it in place and then reload.
     */
    private Path config() {
        return new File(dir, "plugins/ObriTro/config.yml").toPath();
    }

    @Test
    void reloadSwitchesLanguageAndCurrenciesOnlyWithPermission() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            // Editing the file alone changes nothing, so the guest's first refusal is still in
            // English and no `tokens` currency exists until the reload.
            Files.writeString(config(), Files.readString(config())
                    .replace("lang: en", "lang: de").replace("register: false", "register: true"));
            h.run("join guest", "@guest /lvt reload").expect("[guest] You do not have permission to execute this command.");
            assertNull(plugin().getCurrencyManager().getCurrency("tokens"));

            // An unprefixed command runs from the console, which may reload. The reply is already
            // in German, so the new `lang` takes effect during this same reload.
            h.run("lvt reload").expect("Konfiguration und Sprachdateien erfolgreich neu geladen.");
            h.run("@guest /lvt reload").expect("[guest] Du hast keine Berechtigung, diesen Befehl auszuführen.");
            assertEquals("%example_tokens%", plugin().getCurrencyManager().getCurrency("tokens").getRawPlaceholder());
        }
    }

    @Test
    void debugTogglesFlagInConfigForAdminsOnly() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            // The helper holds `obritro.reload` and is still refused, so that permission is not
            // enough for debug.
            h.run("join owner op", "join helper", "perm helper obritro.reload", "@helper /lvt debug")
                    .expect("[helper] You do not have permission");
            // `debugSaved` rereads the file from disk, so each check proves the toggle was written
            // out, not just held in memory.
            assertFalse(debugSaved());
            h.run("@owner /lvt debug").expect("[owner] Debug mode enabled.");
            assertTrue(debugSaved());
            h.run("@owner /lvt debug").expect("[owner] Debug mode disabled.");
            assertFalse(debugSaved());
        }
    }

    private boolean debugSaved() {
        return YamlConfiguration.loadConfiguration(config().toFile()).getBoolean("debug");
    }

    @Test
    void registeredCurrenciesLoadWithTheirSettingsAndUnregisteredAreSkipped() throws Exception {
        // Three cases: Gems sets every key, coins has only a placeholder and no `register` key yet
        // is still loaded, and shards has `register: false` and is skipped.
        String config = """
                placeholder-currencies:
                  Gems:
                    uses-double: true
                    works-offline: true
                    tax: 5.0
                    settings:
                      raw-placeholder: '%gems_balance%'
                      give-command: 'gems give %player% %amount%'
                      take-command: 'gems take %player% %amount%'
                    display:
                      raw: 'Gems'
                      gui: '<aqua>Gems</aqua>'
                      item:
                        material: DIAMOND
                        name: '<aqua>Gem</aqua>'
                  coins:
                    settings:
                      raw-placeholder: '%coins%'
                  shards:
                    register: false
                    settings:
                      raw-placeholder: '%shards%'
                """;
        // The given text is used as the config, so no default currency interferes with the key-set
        // check.
        try (ServerHarness h = ServerHarness.start(dir, config, List.of("ObriTro"))) {
            PlaceholderCurrencyManager currencies = plugin().getCurrencyManager();
            // Keys are stored lower-case: "Gems" becomes "gems", and the next lookup with "GEMS"
            // still finds it.
            assertEquals(Set.of("gems", "coins"), currencies.getCurrencies().keySet());
            PlaceholderCurrency gems = currencies.getCurrency("GEMS");
            assertEquals(List.of(true, true, 5.0, "%gems_balance%", "gems give %player% %amount%", "gems take %player% %amount%",
                            "Gems", "<aqua>Gems</aqua>", "DIAMOND", "<aqua>Gem</aqua>"),
                    List.of(gems.isUsesDouble(), gems.isWorksOffline(), gems.getTax(), gems.getRawPlaceholder(), gems.getGiveCommand(),
                            gems.getTakeCommand(), gems.getDisplayNameRaw(), gems.getDisplayNameGui(), gems.getItemMaterial(), gems.getItemName()));
            // Unset keys: not double, online only, no tax, named after its key, shown as an emerald.
            PlaceholderCurrency coins = currencies.getCurrency("coins");
            // The defaults traced for coins: false, false, 0.0, the display name taken from the
            // key "coins", and EMERALD as the item.
            assertEquals(List.of(false, false, 0.0, "%coins%", "coins", "EMERALD"), List.of(coins.isUsesDouble(), coins.isWorksOffline(),
                    coins.getTax(), coins.getRawPlaceholder(), coins.getDisplayNameRaw(), coins.getItemMaterial()));
        }
    }

    @Test
    void numbersCompactByDefaultAndPlainWhenFormattingIsOff() throws Exception {
        // Examples for compact form: 12600 gives 12.6k, 1234567 gives 1.23m, and 100000 gives 100k
        // with no trailing zeros. The sign is kept, as in -2.5k. Values under a thousand, such as
        // 999 and 2.5, are unchanged.
        double[] values = {12600, 1234567, -2500, 100000, 2_500_000_000.0, 999, 2.5};
        try (ServerHarness h = ServerHarness.start(dir)) {
            assertEquals(List.of("12.6k", "1.23m", "-2.5k", "100k", "2.5b", "999", "2.5"),
                    DoubleStream.of(values).mapToObj(plugin()::formatNumber).toList());

            // This replaces the whole file with one key; after the reload, whole numbers print
            // without ".0" or grouping, while 2.5 keeps its fraction.
            Files.writeString(config(), "shop-settings:\n  format-numbers: false\n");
            h.run("lvt reload").expect("successfully reloaded");
            assertEquals(List.of("12600", "1234567", "-2500", "100000", "2500000000", "999", "2.5"),
                    DoubleStream.of(values).mapToObj(plugin()::formatNumber).toList());
        }
    }

    @Test
    void everyLanguageHoldsEveryEnglishKeyAndKeysMissingOnDiskComeFromTheBundledFile() throws Exception {
        // `getKeys(true)` includes nested keys, so every dotted path in English must exist in each
        // bundled translation. Extra keys are allowed, and the failure message lists the missing
        // ones.
        Set<String> english = bundled("en").getKeys(true);
        for (String lang : List.of("tr", "de", "es", "fr", "it", "pt", "ru", "zh", "ja")) {
            Set<String> keys = bundled(lang).getKeys(true);
            assertEquals(List.of(), english.stream().filter(k -> !keys.contains(k)).toList(), lang + " lacks keys");
        }

        File de = new File(dir, "plugins/ObriTro/lang/de.yml");
        de.getParentFile().mkdirs();
        // The disk file defines only `plugin-reloaded`. The guest still gets the German permission
        // message, so keys absent on disk fall back to the bundled German file, while the disk
        // value wins for the key it defines.
        Files.writeString(de.toPath(), "plugin-reloaded: \"<green>Aus der eigenen Datei</green>\"\n");
        try (ServerHarness h = ServerHarness.start(dir, "lang: de\n", List.of("ObriTro"))) {
            h.run("join guest", "@guest /lvt reload").expect("[guest] Du hast keine Berechtigung, diesen Befehl auszuführen.");
            h.run("lvt reload").expect("Aus der eigenen Datei");
        }
    }

    /**
     * Reads a language file from the test classpath rather than from the server directory.
     */
    private static YamlConfiguration bundled(String lang) {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(
                ConfigTest.class.getResourceAsStream("/lang/" + lang + ".yml"), StandardCharsets.UTF_8));
    }

    @Test
    void updateCheckTellsANewerReleaseSaysNothingOnAnEqualOneAndWarnsOnceOnFailure() throws Exception {
        // The tag served as the latest release; it changes between starts to give newer, equal and
        // failing cases.
        AtomicReference<String> tag = new AtomicReference<>("v9.9.9");
        // Each answered request adds one permit, which lets a start wait for its own update check.
        Semaphore served = new Semaphore(0);
        // Port 0 lets the system pick a free port, which the url below then reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Only this path answers 200. Any other path, such as the one under `/gone`, gets 404
            // with the same body, which must be reported as a failed check.
            boolean release = ex.getRequestURI().getPath().equals("/repos/example-author/ObriTro/releases/latest");
            byte[] body = ("{\"tag_name\":\"" + tag.get() + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(release ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The permit is released only after the response is closed, so a waiter knows the
            // answer was fully sent.
            served.release();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            try (ServerHarness h = startAgainst("newer", url)) {
                // The leading "v" of "v9.9.9" is dropped in the message. An op is told on joining
                // and the guest is not.
                h.expect("[ObriTro] A new version of ObriTro is available: 9.9.9 (current 1.0.0)");
                h.run("join admin op", "join guest").expect("[admin] A new version of ObriTro is available: 9.9.9");
                assertFalse(h.printed().contains("[guest] A new version"), h.printed());
            }

            tag.set("v1.0.0");
            // With an equal tag, neither the update notice nor the failure warning may appear.
            String equal = String.join("\n", outputOf("equal", url, served));
            assertFalse(equal.contains("A new version") || equal.contains("Could not check"), equal);

            // The warning must appear exactly once across the start, the wait, an admin's join and
            // the stop, so joining does not repeat it.
            List<String> failed = outputOf("failed", url + "/gone", served);
            assertEquals(1, failed.stream().filter(l -> l.contains("[ObriTro] WARNING: Could not check for updates")).count(), failed.toString());
            assertFalse(failed.stream().anyMatch(l -> l.contains("A new version")), failed.toString());
        } finally {
            http.stop(0);
        }
    }

    /**
     * Each call gets its own server directory and sets only the update-check address.
     */
    private ServerHarness startAgainst(String name, String url) throws Exception {
        return ServerHarness.start(new File(dir, name), "update-checker:\n  api-url: \"" + url + "\"\n", List.of("ObriTro"));
    }

    /** Everything printed by a start against url whose check was answered, an admin joining, and a stop. */
    private List<String> outputOf(String name, String url, Semaphore served) throws Exception {
        // Clears permits left by earlier starts, so `tryAcquire` waits for this start's own
        // request.
        served.drainPermits();
        ServerHarness h = startAgainst(name, url);
        try (h) {
            // The test fails if the update check sends no request within 5 seconds.
            assertTrue(served.tryAcquire(5, TimeUnit.SECONDS), "no request in " + h.printed());
            h.run("wait 10", "join admin op");
        }
        // Read after the harness closed, so the output includes what was printed while stopping.
        return h.server.output();
    }
}
