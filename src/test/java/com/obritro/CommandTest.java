package com.obritro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritro.api.event.ShopCreateEvent;
import com.obritro.api.event.ShopDeleteEvent;
import com.obritro.util.ColorUtil;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    File dir;

    /** Tells the player about each shop event; cancels deletes while cancel is set. */
    public static class Watcher implements Listener {
        boolean cancel;

        @EventHandler
        public void onCreate(ShopCreateEvent e) {
            e.getPlayer().sendMessage("created " + ColorUtil.toPlainText(e.getShop().getTitle()));
        }

        @EventHandler
        public void onDelete(ShopDeleteEvent e) {
            e.setCancelled(cancel);
            e.getPlayer().sendMessage("delete of " + ColorUtil.toPlainText(e.getShop().getTitle()) + " cancelled=" + cancel);
        }
    }

    private static Watcher watch() {
        Watcher w = new Watcher();
        Bukkit.getPluginManager().registerEvents(w, Bukkit.getPluginManager().getPlugin("ObriTro"));
        return w;
    }

    @Test
    void createMoveAndRemoveAdminShopsSurviveRestart() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            Watcher w = watch();
            h.run("join owner op", "@owner tp 5 64 7", "@owner /lvt create villager Fish Market")
                    .expect("[owner] Successfully created Admin Shop NPC!").expect("[owner] created Fish Market");
            h.entity("\"Fish Market\" at 5.0 64.0 7.0");
            assertTrue(h.printed().contains("VILLAGER"), h.printed());
            // No title: the default one.
            h.run("@owner /lvt create").expect("[owner] created Admin Shop");
            h.entity("\"Admin Shop\" at 5.0 64.0 7.0");

            // Each alias moves the NPC (matched by name regardless of case) to where the player stands.
            int x = 20;
            for (String alias : new String[] {"move", "tp", "teleport"}) {
                h.run("@owner tp " + x + " 64 30", "@owner /lvt " + alias + " fish market")
                        .expect("[owner] Successfully moved shop NPC to your location!");
                h.entity("\"Fish Market\" at " + x + ".0 64.0 30.0");
                assertEquals(2, h.printed().split("\"Fish Market\"", -1).length, h.printed());
                x += 10;
            }
            // The moved shop now belongs to its new chunk: unloading that chunk despawns it, loading respawns it.
            h.run("unload 2 1", "entities");
            assertFalse(h.printed().contains("\"Fish Market\""), h.printed());
            h.run("load 2 1");
            h.entity("\"Fish Market\" at 40.0 64.0 30.0");

            // A cancelled delete keeps the shop and its NPC; an uncancelled one removes both.
            w.cancel = true;
            h.run("@owner /lvt remove Admin Shop", "wait 4").expect("[owner] delete of Admin Shop cancelled=true");
            assertFalse(h.printed().contains("Shop successfully removed."), h.printed());
            h.entity("\"Admin Shop\"");
            w.cancel = false;
            h.run("@owner /lvt remove admin shop").expect("[owner] delete of Admin Shop cancelled=false")
                    .expect("[owner] Shop successfully removed.");
            h.run("entities");
            assertFalse(h.printed().contains("\"Admin Shop\""), h.printed());
        }
        // Rows: the moved shop is back where it was moved to, the removed one is gone.
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.expect("Loaded 1 shops");
            h.entity("\"Fish Market\" at 40.0 64.0 30.0");
            assertFalse(h.printed().contains("Admin Shop"), h.printed());
        }
    }

    @Test
    void errorsEditAndTabCompletion() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.run("join owner op", "join guest", "@owner /lvt create Fish Market").expect("Successfully created Admin Shop NPC!");
            // J3: help needs no permission and the subcommand ignores case.
            h.run("@guest /lvt HELP").expect("[guest] /lvt move <name> - Moves the shop NPC to your location");

            // J7 errors.
            h.run("lvt create").expect("This command can only be executed by players.");
            h.run("@guest /lvt create").expect("[guest] You do not have permission to execute this command.");
            h.run("@owner /lvt create npc").expect("[owner] Usage: /lvt create npc <skinName> [title]");

            // J8 and J9 errors; a player with the permission but not the owner is refused and the shop stays.
            h.run("perm guest obritro.remove", "perm guest obritro.edit");
            for (String sub : new String[] {"remove", "edit"}) {
                h.run("@owner /lvt " + sub).expect("[owner] Usage: /lvt " + sub + " <shopName>");
                h.run("@owner /lvt " + sub + " Nowhere").expect("[owner] No shop found with that name.");
                h.run("@guest /lvt " + sub + " Fish Market").expect("[guest] You do not own this shop.");
            }
            h.entity("\"Fish Market\"");

            // A non-admin seller's own player shop.
            h.run("join seller", "perm seller obritro.create", "perm seller obritro.edit", "perm seller obritro.remove",
                    "setblock 3 64 0 CHEST", "@seller /lvt create Tools", "@seller useblock 3 64 0")
                    .expect("[seller] Successfully created Player Shop linked to the chest!");

            // J9: the owner menu opens for an admin on any shop and for an owner on their own.
            h.run("@owner /lvt edit fish market").expect("[owner] opened \"Shop Management\"");
            h.run("@seller /lvt edit Tools").expect("[seller] opened \"Shop Management\"");
            h.run("@seller /lvt edit Fish Market").expect("[seller] You do not own this shop.");

            // J11: subcommands by permission and prefix, shop names (own only unless admin), create types.
            h.run("@guest tab /lvt ").expect("[guest] completions: [help, version, remove, edit, move, teleport]");
            h.run("@seller tab /lvt ").expect("[seller] completions: [help, version, create, remove, edit, move, teleport]");
            h.run("@owner tab /lvt r").expect("[owner] completions: [reload, remove]");
            h.run("@owner tab /lvt de").expect("[owner] completions: [debug]");
            h.run("@seller tab /lvt edit ").expect("[seller] completions: [Tools]");
            h.run("@owner tab /lvt tp t").expect("[owner] completions: [Tools]");
            h.run("@owner tab /lvt remove F").expect("[owner] completions: [Fish Market]");
            h.run("@owner tab /lvt create ").expect("[owner] completions: [villager, npc]");

            // J8: an owner without admin removes their own shop.
            h.run("@seller /lvt remove Tools").expect("[seller] Shop successfully removed.");
            h.run("@seller tab /lvt edit ").expect("[seller] completions: []");
        }
    }
}
