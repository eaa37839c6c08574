package com.obritro.util;

import com.obritro.core.ObriTroPlugin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Asks a GitHub-style releases API for the latest release once, and tells admins who join when it
 * is newer than the running version. The API base is update-checker.api-url in config.yml.
 */
public class UpdateChecker implements Listener {
    private static final Pattern TAG_NAME = Pattern.compile("\"tag_name\"\\s*:\\s*\"([^\"]+)\"");

    private final ObriTroPlugin plugin;
    private final String author;
    private final String repo;
    // Set only when a newer release was found; read on the main thread when players join.
    private volatile String latestVersion;

    public UpdateChecker(ObriTroPlugin plugin, String author, String repo) {
        this.plugin = plugin;
        this.author = author;
        this.repo = repo;
    }

    public void checkAsync() {
        plugin.getScheduler().runAsync(this::check);
    }

    private void check() {
        String apiUrl = plugin.getConfig().getString("update-checker.api-url", "https://api.github.com");
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "/repos/" + author + "/" + repo + "/releases/latest"))
                    .header("Accept", "application/vnd.github+json")
                    .GET()
                    .build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            Matcher matcher = TAG_NAME.matcher(response.body());
            if (response.statusCode() != 200 || !matcher.find()) {
                throw new IOException("HTTP " + response.statusCode() + " without a release tag");
            }
            // "v1.2.0" and "1.2.0" name the same version.
            String latest = matcher.group(1).replaceFirst("^[vV]", "");
            String current = plugin.getDescription().getVersion();
            if (isNewer(latest, current)) {
                latestVersion = latest;
                plugin.getLogger().info("A new version of ObriTro is available: " + latest + " (current " + current + ")");
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
        }
    }

    /**
     * Compares dotted numbers part by part, a missing part counting as 0. Only a part's leading
     * digits count, so "1.0.0-SNAPSHOT" reads as 1.0.0.
     */
    private static boolean isNewer(String latest, String current) {
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int l = i < latestParts.length ? leadingNumber(latestParts[i]) : 0;
            int c = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
            if (l != c) return l > c;
        }
        return false;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (latestVersion != null && player.hasPermission("obritro.admin")) {
            player.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<#ffe082>A new version of ObriTro is available: <#ffb300>" + latestVersion + "</#ffb300> (current "
                            + plugin.getDescription().getVersion() + ")</#ffe082>"));
        }
    }
}
