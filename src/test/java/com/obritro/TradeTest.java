package com.obritro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritro.api.event.PlayerOpenShopEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shop screens, the owner's editors and purchases (J12 to J20). */
class TradeTest {
    @TempDir
    File dir;

    static final String CURRENCIES = """
            placeholder-currencies:
              coins:
                tax: 10
                settings:
                  raw-placeholder: '%vault_eco_balance%'
                  give-command: 'eco give %player% %amount%'
                  take-command: 'eco take %player% %amount%'
                display:
                  raw: Coins
              gems:
                display:
                  raw: Gems
            """;

    @Test
    void openManageEditPriceAndBuyWithVault() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            List<String> opens = new CopyOnWriteArrayList<>();
            Bukkit.getPluginManager().registerEvent(PlayerOpenShopEvent.class, new Listener() { }, EventPriority.NORMAL,
                    (l, e) -> opens.add(((PlayerOpenShopEvent) e).getPlayer().getName()), Bukkit.getPluginManager().getPlugin("ObriTro"));
            String npc = shop(h, "Bazaar");

            // J13, J14: sneaking owner gets the owner menu; trade list and its back button
            h.run("@owner sneak on", "@owner rightclick " + npc).expect("[owner] opened \"Shop Management\"");
            h.run("@owner click 10").expect("opened \"Trade Recipes List\"");
            h.run("@owner click 45").expect("opened \"Shop Management\"");
            // J15: a recipe from slots 10 and 16; output, then input 1, required
            h.run("@owner click 10", "@owner click 53").expect("opened \"Edit Recipe #1\"");
            h.run("@owner put 10 EMERALD 3", "@owner click 21").expect("Error: Input 1 and Output items are required!");
            h.run("@owner put 16 IRON_SWORD", "@owner click 21").expect("opened \"Trade Recipes List\"");
            h.run("@owner click 53").expect("opened \"Edit Recipe #2\"");
            h.run("@owner put 16 APPLE", "@owner click 21").expect("Error: Input 1 and Output items are required!");
            // J16: price by chat; bad text asks again, cancel keeps the price
            h.run("@owner put 10 DIAMOND", "@owner put 11 BREAD", "@owner click 13").expect("Type the money cost");
            h.run("@owner chat ten").expect("Invalid price amount");
            h.run("@owner chat 30").expect("opened \"Edit Recipe #2\"");
            h.run("@owner click 13").expect("Type the money cost");
            h.run("@owner chat cancel").expect("opened \"Edit Recipe #2\"");
            h.run("@owner inv").expect("Current Cost: $30").expect("11: BREAD x1");
            h.run("@owner click 21").expect("opened \"Trade Recipes List\"");
            h.run("@owner inv").expect("9: IRON_SWORD x1 lore=[ , --- Trade Details ---, Input 1: EMERALD x3")
                    .expect("Input 2: BREAD x1, Vault Cost: $30");

            // J12: open event, then the trading screen; the costed recipe carries price lore (saving respawned the NPC)
            npc = h.entity("Bazaar");
            h.run("@buyer sneak on", "@buyer rightclick " + npc, "@buyer inv").expect("[buyer] opened \"Bazaar\"")
                    .expect("recipe 0: EMERALD x3 -> IRON_SWORD x1 (uses 0/")
                    .expect("recipe 1: DIAMOND x1 + BREAD x1 -> APPLE x1 lore=[, Price: $30] (uses 0/");
            assertEquals(List.of("owner", "buyer"), opens);

            // J19: items-only trade; Vault money refused when short, then charged
            h.run("@buyer give EMERALD 3", "@buyer trade 0").expect("[buyer] received IRON_SWORD x1");
            h.run("eco give buyer 20", "@buyer give DIAMOND", "@buyer give BREAD", "@buyer trade 1")
                    .expect("You do not have enough money for this trade!").expect("trade 1 was refused");
            h.run("eco give buyer 20", "@buyer trade 1").expect("[buyer] received APPLE");
            h.run("wait 2", "eco buyer", "@buyer inv").expect("buyer has 10.00");
            assertTrue(line(h, ": APPLE").endsWith(": APPLE x1"), h.printed());

            // J15: delete the first recipe; the second moves up
            h.run("@owner rightclick " + npc, "@owner click 10", "@owner click 9").expect("opened \"Edit Recipe #1\"");
            // The editor shows copies: a click on the output keeps the bread on the cursor and hands out no sword.
            h.run("@owner click 16", "@owner inv").expect("[owner] cursor: BREAD x1");
            h.run("@owner click 22").expect("opened \"Trade Recipes List\"");
            h.run("@owner inv").expect("9: APPLE");
            assertFalse(h.printed().contains("IRON_SWORD"), h.printed());
        }
    }

    @Test
    void moneyTradeRefusedWithoutEconomy() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir, null, List.of("ObriTro", "PlaceholderAPI", "FancyNPCs"))) {
            String npc = shop(h, "Bazaar");
            editNew(h, npc, "EMERALD", "IRON_SWORD");
            h.run("@owner click 13").expect("Type the money cost");
            h.run("@owner chat 5").expect("opened \"Edit Recipe #1\"");
            h.run("@buyer rightclick " + npc, "@buyer give EMERALD", "@buyer trade 0")
                    .expect("Economy is currently disabled on this server.").expect("trade 0 was refused");
        }
    }

    @Test
    void currencyCyclesAndPlaceholderTradeTakesPriceWithTax() throws Exception {
        String npc;
        try (ServerHarness h = ServerHarness.start(dir, CURRENCIES, List.of("ObriTro", "Vault", "PlaceholderAPI", "FancyNPCs"))) {
            npc = shop(h, "Bazaar");
            editNew(h, npc, "EMERALD", "IRON_SWORD");
            // J17: vault, then each registered currency, then vault again
            List<String> cycle = new ArrayList<>();
            for (int i = 0; i < 3; i++) cycle.add(nextCurrency(h));
            assertEquals(Set.of("coins", "gems"), Set.copyOf(cycle.subList(0, 2)));
            assertEquals("vault", cycle.get(2));
            for (int i = 0; i < 2 && !nextCurrency(h).equals("coins"); i++) { }
            h.run("@owner click 13").expect("Type the money cost");
            h.run("@owner chat 20").expect("opened \"Edit Recipe #1\"");

            // J20: balance read through PlaceholderAPI; 20 with tax 10 takes 22
            h.run("@buyer rightclick " + npc, "@buyer inv").expect("recipe 0: EMERALD x1 -> IRON_SWORD x1 lore=[, Price: 20 Coins]");
            h.run("eco give buyer 21", "@buyer give EMERALD 2", "@buyer trade 0")
                    .expect("You do not have enough Coins for this trade!").expect("trade 0 was refused");
            h.run("eco give buyer 1", "@buyer trade 0").expect("[buyer] received IRON_SWORD").expect("buyer now has 0.00");
            h.run("wait 2", "@buyer inv");
            assertTrue(line(h, ": IRON_SWORD").endsWith(": IRON_SWORD x1"), h.printed());
        }
        // The currency was saved with the recipe; once coins is no longer registered the trade is refused.
        try (ServerHarness h = ServerHarness.start(dir, CURRENCIES.replace("tax: 10", "register: false"),
                List.of("ObriTro", "Vault", "PlaceholderAPI", "FancyNPCs"))) {
            h.run("join buyer", "wait 2");
            npc = h.entity("Bazaar");
            h.run("@buyer rightclick " + npc, "@buyer give EMERALD", "@buyer inv", "@buyer trade 0")
                    .expect("Price: 20 coins").expect("Error: Custom currency coins is not registered.").expect("trade 0 was refused");
        }
    }

    @Test
    void customizeMenuRespawnsNpcAndOwnerMenuDeletesShop() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            String npc = shop(h, "Stall");
            h.run("@owner sneak on", "@owner rightclick " + npc, "@owner click 12").expect("opened \"Customize Shop NPC\"");
            // J18: rename by chat, cancel first
            h.run("@owner click 10").expect("Type the new shop title");
            h.run("@owner chat cancel").expect("opened \"Customize Shop NPC\"");
            h.run("wait 2", "entities").expect("\"Stall\"");
            h.run("@owner click 10").expect("Type the new shop title");
            h.run("@owner chat Corner Store").expect("Shop title updated successfully.");
            // profession, outfit, AI
            for (String slot : new String[] {"14", "15", "16"}) h.run("@owner click " + slot).expect("opened \"Customize Shop NPC\"");
            h.run("entities").expect("1 entities");
            assertTrue(line(h, "Corner Store").matches(".*VILLAGER .*ai=false profession=armorer type=savanna"), h.printed());
            // type: wandering trader, FancyNPC, villager again
            h.run("@owner click 12").expect("opened \"Customize Shop NPC\"");
            h.run("entities").expect("1 entities").expect("WANDERING_TRADER");
            assertTrue(line(h, "WANDERING_TRADER").contains("\"Corner Store\""), h.printed());
            h.run("@owner click 12").expect("opened \"Customize Shop NPC\"");
            h.run("entities", "npc list").expect("0 entities").expect(" | display name: Corner Store");
            h.run("@owner click 12").expect("opened \"Customize Shop NPC\"");
            h.run("entities").expect("1 entities");
            assertTrue(line(h, "Corner Store").contains("VILLAGER"), h.printed());

            // J14: back to the owner menu, delete the shop
            h.run("@owner click 18").expect("opened \"Shop Management\"");
            h.run("@owner click 16").expect("Shop successfully removed.");
            h.run("entities").expect("0 entities");
        }
    }

    /** J15, J16, J19: a trade is its own recipe, amounts included; one chat line answers one prompt; incomplete recipes stay listed. */
    @Test
    void tradeMatchesItsOwnRecipeAndChatAnswersOnePrompt() throws Exception {
        try (ServerHarness h = ServerHarness.start(dir)) {
            h.run("join owner op", "join buyer", "@owner /lvt create npc Herobrine Tool Shop").expect("Successfully created Admin Shop NPC");
            String tool = h.run("wait 2").fancyNpc("Tool Shop");
            h.run("@owner sneak on", "npc interact owner " + tool, "@owner click 10", "@owner click 53").expect("opened \"Edit Recipe #1\"");
            h.run("@owner put 10 EMERALD", "@owner put 16 BREAD", "@owner click 13").expect("Type the money cost");
            h.run("@owner chat 40").expect("opened \"Edit Recipe #1\"");
            h.run("@owner click 21").expect("opened \"Trade Recipes List\"");
            h.run("@owner click 53").expect("opened \"Edit Recipe #2\"");
            h.run("@owner put 10 EMERALD", "@owner put 16 BREAD 16", "@owner click 13").expect("Type the money cost");
            // A skin prompt as well: the price takes the first line, the skin the next.
            h.run("npc interact owner " + tool, "@owner click 12", "@owner click 14").expect("Enter the skin name");
            h.run("@owner chat 500").expect("opened \"Edit Recipe #2\"");
            h.run("@owner chat Steve").expect("NPC skin name updated successfully.");
            h.run("npc list").expect("skin: Steve");

            // The 16 bread at $500 is charged and counted as itself, not as the first recipe.
            h.run("eco give buyer 540", "@buyer give EMERALD", "npc interact buyer " + tool, "@buyer trade 1").expect("[buyer] received BREAD x16");
            h.run("wait 2", "eco buyer", "@buyer inv").expect("buyer has 40.00")
                    .expect("recipe 0: EMERALD x1 -> BREAD x1 lore=[, Price: $40] (uses 0/")
                    .expect("recipe 1: EMERALD x1 -> BREAD x16 lore=[, Price: $500] (uses 1/");

            // The cost button with empty slots leaves a recipe with no items; the list shows it, and it can be deleted.
            h.run("npc interact owner " + tool, "@owner click 10", "@owner click 53").expect("opened \"Edit Recipe #3\"");
            h.run("@owner click 13").expect("Type the money cost");
            h.run("@owner chat cancel").expect("opened \"Edit Recipe #3\"");
            h.run("npc interact owner " + tool, "@owner click 10").expect("opened \"Trade Recipes List\"");
            h.run("@owner inv").expect("11: BARRIER x1 \"Incomplete Trade\"");
            h.run("@owner click 11").expect("opened \"Edit Recipe #3\"");
            h.run("@owner click 22").expect("opened \"Trade Recipes List\"");
            h.run("@owner inv").expect("10: BREAD x16");
            assertFalse(h.printed().contains("BARRIER"), h.printed());
        }
    }

    /** An admin shop made by op "owner", with "buyer" online; returns its NPC's number. */
    private static String shop(ServerHarness h, String title) throws Exception {
        h.run("join owner op", "join buyer", "@owner /lvt create " + title).expect("Successfully created Admin Shop NPC");
        h.run("wait 2");
        return h.entity(title);
    }

    /** Owner menu, trade list, add: the editor for a new recipe with input 1 and output put in. */
    private static void editNew(ServerHarness h, String npc, String input, String output) throws Exception {
        h.run("@owner sneak on", "@owner rightclick " + npc, "@owner click 10", "@owner click 53").expect("opened \"Edit Recipe #1\"");
        h.run("@owner put 10 " + input, "@owner put 16 " + output);
    }

    /** Clicks the currency button and reads the currency the reopened editor shows. */
    private static String nextCurrency(ServerHarness h) throws Exception {
        h.run("@owner click 14").expect("opened \"Edit Recipe #1\"");
        h.run("@owner inv");
        return line(h, "cycle currencies").replaceAll(".*Current: (\\w+).*", "$1");
    }

    /** The last line printed since the last run that contains text, or "". */
    private static String line(ServerHarness h, String text) {
        return h.printed().lines().filter(l -> l.contains(text)).reduce((a, b) -> b).orElse("");
    }
}
