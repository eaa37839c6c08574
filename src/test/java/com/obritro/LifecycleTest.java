/*
 * Starts one server and checks the plugin's startup log, the config and ten language files it
 * writes, its command under both `/obritro` and the namespaced `obritro:lvt`, and its shutdown
 * log. After the harness closes, it checks that the database file is not empty.
 */
package com.obritro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    @TempDir
    File dir;

    @Test
    void startWritesFilesRegistersCommandAndStopClosesPool() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.expect("Initializing ObriTro on Paper scheduler backend").expect("Successfully hooked into Vault Economy!")
                    .expect("FancyNPCs provider detected").expect("Loaded 0 shops").expect("registered FancyNPCs interaction handler")
                    .expect("ObriTro successfully enabled");
            assertFalse(h.printed().contains("Failed to initialize bStats metrics"), h.printed());
            assertTrue(new File(dir, "plugins/ObriTro/config.yml").isFile());
            for (String lang : new String[] {"en", "tr", "de", "es", "fr", "it", "pt", "ru", "zh", "ja"}) {
                assertTrue(new File(dir, "plugins/ObriTro/lang/" + lang + ".yml").isFile(), lang);
            }
            // A bare `/obritro` answers with help, and the namespaced label reaches the same
            // command.
            h.run("join owner op", "@owner /obritro", "@owner /obritro:lvt version").expect("[owner] /lvt help").expect("ObriTro Version: 1.0.0");
            h.run("lvt nonsense").expect("Unknown subcommand. Use /lvt help");
            // Stopping inside the block lets the shutdown messages be checked before the harness
            // closes.
            h.server.stop();
            h.expect("Shutting down ObriTro...").expect("ObriTro successfully disabled");
        }
        assertTrue(Files.size(new File(dir, "plugins/ObriTro/database.db").toPath()) > 0);
    }
}
