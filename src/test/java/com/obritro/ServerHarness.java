package com.obritro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;

/**
 * Starts the stand-in server in a fresh folder with ObriTro from target/classes and the stand-in
 * plugins from the class path, and drives it through its console as a server owner would.
 */
public final class ServerHarness implements AutoCloseable {
    public final File folder;
    public final StandinServer server;
    private static final Pattern ENTITY = Pattern.compile("\\[Server\\] #(\\d+) (.*)");
    private int mark;

    private ServerHarness(File folder, StandinServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** config: the config.yml written before the start (null: the bundled one). */
    public static ServerHarness start(File folder, String config, Collection<String> plugins) throws Exception {
        // As in the run folder: bStats is told never to send anything.
        new File(folder, "plugins/bStats").mkdirs();
        Files.writeString(new File(folder, "plugins/bStats/config.yml").toPath(), "enabled: false\n");
        // Here bStats is not relocated, which it refuses unless told the check is off.
        System.setProperty("bstats.relocatecheck", "false");
        // Tests never ask the real release API: an address on this machine that nothing serves.
        File file = new File(folder, "plugins/ObriTro/config.yml");
        file.getParentFile().mkdirs();
        String offline = "\nupdate-checker:\n  api-url: http://127.0.0.1:9\n";
        if (config != null) {
            Files.writeString(file.toPath(), config.contains("update-checker") ? config : config + offline);
        } else if (!file.exists()) {
            String bundled = new String(ServerHarness.class.getResourceAsStream("/config.yml").readAllBytes(), "UTF-8");
            Files.writeString(file.toPath(), bundled.replace("https://api.github.com", "http://127.0.0.1:9"));
        }
        return new ServerHarness(folder, StandinServer.start(folder, plugins));
    }

    public static ServerHarness start(File folder) throws Exception {
        return start(folder, null, List.of("ObriTro", "Vault", "PlaceholderAPI", "FancyNPCs"));
    }

    /** Runs console lines; later expectations look only at what is printed from here on. */
    public ServerHarness run(String... lines) throws Exception {
        mark = server.output().size();
        for (String line : lines) server.console(line);
        return this;
    }

    /** Waits up to five seconds for a printed line containing text. */
    public ServerHarness expect(String text) throws Exception {
        assertTrue(server.waitFor(text, mark, 5000), "expected \"" + text + "\" in " + printed());
        return this;
    }

    /** Everything printed since the last run. */
    public String printed() {
        List<String> all = server.output();
        return String.join("\n", all.subList(Math.min(mark, all.size()), all.size()));
    }

    /** The number of the newest entity whose line contains text, as the entities command lists it. */
    public String entity(String text) throws Exception {
        run("entities");
        String found = null;
        for (String line : printed().split("\n")) {
            Matcher m = ENTITY.matcher(line);
            if (m.matches() && m.group(2).contains(text)) found = m.group(1);
        }
        assertTrue(found != null, "no entity with " + text + " in " + printed());
        return found;
    }

    /** The name of the newest FancyNPC whose display name is displayName, as `npc list` lists it. */
    public String fancyNpc(String displayName) throws Exception {
        run("npc list");
        String found = null;
        for (String line : printed().split("\n")) {
            if (line.contains(" | display name: " + displayName + " | ")) found = line.substring(0, line.indexOf(" | "));
        }
        assertTrue(found != null, "no FancyNPC shown as " + displayName + " in " + printed());
        return found;
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
