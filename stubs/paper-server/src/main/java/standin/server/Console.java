// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import io.papermc.paper.event.entity.EntityMoveEvent;
import io.papermc.paper.event.player.PlayerPurchaseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

/** The console commands of shared/standin.md. */
class Console {
    private final StandinServer server;

    Console(StandinServer server) {
        this.server = server;
    }

    void run(String line) throws Exception {
        String[] w = line.trim().split(" +");
        if (w[0].isEmpty()) return;
        if (w[0].equals("wait")) {
            Thread.sleep(Long.parseLong(w[1]) * 50);
            server.onMain(() -> { });
            return;
        }
        if (w[0].startsWith("@") && w.length > 1 && w[1].equals("chat")) {
            PlayerImpl p = server.player(w[0].substring(1));
            String text = line.trim().split(" +", 3)[2];
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(true, p, text, new HashSet<>(server.getOnlinePlayers()));
            ((Scheduler) server.getScheduler()).async.submit(() -> call(chat)).get();
            // The event's format and recipients are ignored: the line always prints as <name>
            // message, while the server formats it with getFormat and sends it only to the
            // recipient set.
            if (!chat.isCancelled()) server.print(null, "<" + p.getName() + "> " + chat.getMessage());
            return;
        }
        server.onMain(() -> {
            try {
                if (w[0].startsWith("@")) player(server.player(w[0].substring(1)), w, line);
                else console(w, line);
            } catch (RuntimeException e) {
                server.print("Server", "Error: " + e);
            }
        });
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void console(String[] w, String line) {
        WorldImpl world = server.world;
        switch (w[0]) {
            case "join" -> {
                PlayerImpl p = server.players.computeIfAbsent(w[1].toLowerCase(), k -> new PlayerImpl(server, w[1], world.getSpawnLocation()));
                p.online = true;
                p.op = w.length > 2 && w[2].equals("op");
                call(new PlayerJoinEvent(p, Component.text(p.name + " joined the game")));
                // A fixed line is printed, so a join message changed or removed by a listener does
                // not show, unlike on the server.
                server.print("Server", p.name + " joined the game" + (p.op ? " (op)" : ""));
            }
            case "quit" -> {
                PlayerImpl p = server.player(w[1]);
                p.closeInventory();
                call(new PlayerQuitEvent(p, Component.text(p.name + " left the game")));
                p.online = false;
                // Likewise fixed, whatever quit message a listener sets.
                server.print("Server", p.name + " left the game");
            }
            case "perm" -> server.player(w[1]).permissions.put(w[2], w.length < 4 || !w[3].equals("false"));
            case "setblock" -> world.getBlockAt(i(w[1]), i(w[2]), i(w[3])).setType(Material.valueOf(w[4].toUpperCase(Locale.ROOT)));
            case "chest" -> {
                if (!(world.getBlockAt(i(w[1]), i(w[2]), i(w[3])).getState() instanceof Container chest)) {
                    server.print("Server", "No chest there");
                    return;
                }
                InventoryImpl inv = (InventoryImpl) chest.getInventory();
                if (w.length > 5) inv.add(new ItemStack(Material.valueOf(w[4].toUpperCase(Locale.ROOT)), i(w[5])));
                server.print("Server", "Chest " + w[1] + " " + w[2] + " " + w[3] + ":");
                for (int s = 0; s < inv.getSize(); s++) {
                    if (inv.getItem(s) != null) server.print("Server", "  " + s + ": " + ItemFactoryImpl.describe(inv.getItem(s)));
                }
            }
            case "entities" -> {
                server.print("Server", world.entities.size() + " entities");
                for (EntityImpl e : world.entities) server.print("Server", e.describe());
            }
            case "damage" -> {
                EntityImpl e = entity(w[1]);
                EntityDamageEvent event = new EntityDamageEvent(e, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1);
                call(event);
                // Only the event fires; an uncancelled hit takes no health here, unlike a real
                // attack.
                server.print("Server", "Damage to #" + e.number + (event.isCancelled() ? " was cancelled" : " was dealt"));
            }
            case "push" -> {
                EntityImpl e = entity(w[1]);
                Location from = e.getLocation();
                Location to = new Location(world, d(w[2]), d(w[3]), d(w[4]), from.getYaw() + 90, from.getPitch());
                EntityMoveEvent event = new EntityMoveEvent(e, from, to);
                call(event);
                if (!event.isCancelled()) e.teleport(event.getTo());
                server.print("Server", "#" + e.number + " is at " + e.location.getX() + " " + e.location.getY() + " " + e.location.getZ() + " yaw " + e.location.getYaw());
            }
            case "career" -> {
                VillagerImpl v = (VillagerImpl) entity(w[1]);
                Villager.Profession profession = Villager.Profession.valueOf(w[2].toUpperCase(Locale.ROOT));
                VillagerCareerChangeEvent event = new VillagerCareerChangeEvent(v, profession, VillagerCareerChangeEvent.ChangeReason.EMPLOYED);
                call(event);
                if (!event.isCancelled()) v.setProfession(profession);
                server.print("Server", "#" + v.number + " profession: " + v.profession.getKey().getKey());
            }
            case "unload", "load" -> {
                ChunkImpl chunk = new ChunkImpl(world, i(w[1]), i(w[2]));
                boolean load = w[0].equals("load");
                if (load) world.unloaded.remove(List.of(chunk.x(), chunk.z()));
                else world.unloaded.add(List.of(chunk.x(), chunk.z()));
                call(load ? new ChunkLoadEvent(chunk, false) : new ChunkUnloadEvent(chunk));
                server.print("Server", "Chunk " + chunk.x() + " " + chunk.z() + (load ? " loaded" : " unloaded"));
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
        }
    }

    private void player(PlayerImpl p, String[] w, String line) {
        String rest = line.stripLeading().split(" +", 2)[1];
        switch (w[1].startsWith("/") ? "/" : w[1]) {
            case "/" -> server.dispatchCommand(p, rest.substring(1));
            case "tab" -> server.print(p.name, "completions: " + server.commandMap.tabComplete(p, rest.split(" ", 2)[1].substring(1)));
            case "sneak" -> p.sneaking = w[2].equals("on");
            case "tp" -> p.location = new Location(server.world, d(w[2]), d(w[3]), d(w[4]));
            case "rightclick" -> call(new PlayerInteractEntityEvent(p, entity(w[2])));
            case "put" -> {
                p.cursor = new ItemStack(Material.valueOf(w[3].toUpperCase(Locale.ROOT)), w.length > 4 ? i(w[4]) : 1);
                click(p, i(w[2]));
            }
            case "click" -> click(p, i(w[2]));
            case "trade" -> trade(p, i(w[2]));
            case "give" -> p.inventory.add(new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? i(w[3]) : 1));
            case "inv" -> inventory(p);
            case "close" -> p.closeInventory();
            case "useblock" -> {
                Block block = server.world.getBlockAt(i(w[2]), i(w[3]), i(w[4]));
                // Always fired with no item and the UP face, whatever the player holds or looks
                // at.
                PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP);
                call(event);
                if (!event.isCancelled() && block.getState() instanceof Container chest) p.openInventory(chest.getInventory());
            }
            case "break" -> {
                Block block = server.world.getBlockAt(i(w[2]), i(w[3]), i(w[4]));
                BlockBreakEvent event = new BlockBreakEvent(block, p);
                call(event);
                // The block just turns to air; the server would also drop its items and experience
                // unless a listener turned that off.
                if (!event.isCancelled()) block.setType(Material.AIR);
                server.print("Server", "Block " + w[2] + " " + w[3] + " " + w[4] + (event.isCancelled() ? " was not broken" : " was broken"));
            }
            default -> server.print("Server", "Unknown player action " + w[1]);
        }
    }

    /** A click on a raw slot of the open screen; when not cancelled the cursor and the slot swap or merge. */
    private void click(PlayerImpl p, int raw) {
        ViewImpl view = (ViewImpl) p.getOpenInventory();
        // Every click is reported as a left click placing all in a container slot, whatever the
        // cursor, slot or part of the screen; the server derives these from the real click.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, raw, ClickType.LEFT, InventoryAction.PLACE_ALL);
        call(event);
        if (event.isCancelled()) return;
        InventoryImpl inv = (InventoryImpl) event.getClickedInventory();
        int slot = event.getSlot();
        ItemStack item = inv.getItem(slot);
        if (p.cursor != null && item != null && item.isSimilar(p.cursor)) {
            int move = Math.min(p.cursor.getAmount(), item.getMaxStackSize() - item.getAmount());
            item.setAmount(item.getAmount() + move);
            p.cursor.setAmount(p.cursor.getAmount() - move);
            if (p.cursor.getAmount() == 0) p.cursor = null;
        } else {
            inv.setItem(slot, p.cursor);
            p.cursor = item;
        }
    }

    private void trade(PlayerImpl p, int index) {
        if (!(p.getOpenInventory().getTopInventory() instanceof MerchantInventoryImpl merchant)) {
            server.print(p.name, "no trading screen is open");
            return;
        }
        MerchantRecipe recipe = merchant.getMerchant().getRecipe(index);
        if (recipe.getUses() >= recipe.getMaxUses()) {
            server.print(p.name, "trade " + index + " is used up");
            return;
        }
        // Counts are checked against the base ingredient amounts; the demand and special-price
        // changes a villager applies to the first ingredient are not used.
        for (ItemStack need : recipe.getIngredients()) {
            int have = 0;
            for (ItemStack own : p.inventory.items) if (own != null && own.isSimilar(need)) have += own.getAmount();
            if (have < need.getAmount()) {
                server.print(p.name, "not enough " + need.getType() + " for trade " + index);
                return;
            }
        }
        PlayerPurchaseEvent event = new PlayerPurchaseEvent(p, recipe, recipe.hasExperienceReward(), true);
        call(event);
        if (event.isCancelled()) {
            server.print(p.name, "trade " + index + " was refused");
            return;
        }
        // The recipe's own ingredients and result are used and a use is always added, so changes a
        // listener makes to the event's trade or to increaseTradeUses have no effect, and no
        // experience is given.
        for (ItemStack need : recipe.getIngredients()) p.inventory.take(need);
        p.inventory.add(recipe.getResult().clone());
        recipe.setUses(recipe.getUses() + 1);
        server.print(p.name, "received " + ItemFactoryImpl.describe(recipe.getResult()));
    }

    private void inventory(PlayerImpl p) {
        ViewImpl view = p.view;
        if (view != null) {
            server.print(p.name, "screen \"" + view.title + "\":");
            if (view.top instanceof MerchantInventoryImpl m) {
                List<MerchantRecipe> recipes = m.getMerchant().getRecipes();
                for (int r = 0; r < recipes.size(); r++) {
                    MerchantRecipe recipe = recipes.get(r);
                    StringBuilder sb = new StringBuilder("  recipe " + r + ": ");
                    for (ItemStack in : recipe.getIngredients()) sb.append(ItemFactoryImpl.describe(in)).append(" + ");
                    sb.setLength(sb.length() - 3);
                    sb.append(" -> ").append(ItemFactoryImpl.describe(recipe.getResult()));
                    sb.append(" (uses ").append(recipe.getUses()).append('/').append(recipe.getMaxUses()).append(')');
                    server.print(p.name, sb.toString());
                }
            }
            for (int s = 0; s < view.top.getSize(); s++) {
                ItemStack item = view.top.getItem(s);
                // Blank-named panes only fill a menu's background.
                boolean filler = item != null && " ".equals(ItemFactoryImpl.plain(item.getItemMeta().displayName()));
                if (item != null && !filler) server.print(p.name, "  " + s + ": " + ItemFactoryImpl.describe(item));
            }
        }
        server.print(p.name, "cursor: " + ItemFactoryImpl.describe(p.cursor));
        for (int s = 0; s < p.inventory.getSize(); s++) {
            if (p.inventory.getItem(s) != null) server.print(p.name, "  own " + s + ": " + ItemFactoryImpl.describe(p.inventory.getItem(s)));
        }
    }

    private EntityImpl entity(String ref) {
        String key = ref.startsWith("#") ? ref.substring(1) : ref;
        for (EntityImpl e : server.world.entities) {
            if (String.valueOf(e.number).equals(key)) return e;
        }
        for (EntityImpl e : server.world.entities) {
            if (e.uuid.toString().startsWith(key)) return e;
        }
        throw new IllegalArgumentException("No entity " + ref);
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }
}
