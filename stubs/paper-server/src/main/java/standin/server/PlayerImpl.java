// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

/** A player: permissions (op has all), a place, sneaking, an inventory, a cursor and an open screen. */
class PlayerImpl extends EntityImpl implements Player {
    final StandinServer server;
    final String name;
    final Map<String, Boolean> permissions = new HashMap<>();
    final PlayerInventoryImpl inventory = new PlayerInventoryImpl(this);
    boolean op;
    boolean online;
    boolean sneaking;
    ItemStack cursor;
    ViewImpl view;

    PlayerImpl(StandinServer server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), location);
        this.server = server;
        this.name = name;
    }

    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isSneaking() { return sneaking; }

    @Override
    public boolean hasPermission(String permission) {
        // Falls back to op for any permission not set on this player and ignores defaults declared
        // in plugin.yml, unlike Paper, where a permission declared with default true is granted to
        // non-ops.
        Boolean set = permissions.get(permission);
        return set != null ? set : op;
    }

    @Override public void sendMessage(String message) { server.print(name, message); }
    @Override public void sendMessage(Component message) { server.print(name, ItemFactoryImpl.plain(message)); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemOnCursor() { return cursor; }

    @Override
    public InventoryView getOpenInventory() {
        return view != null ? view : new ViewImpl(new InventoryImpl(this, 5, "Crafting", InventoryType.CRAFTING), inventory, this, "Crafting");
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        return open(top, top instanceof InventoryImpl i ? i.title : "Inventory");
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        String title = ((MerchantImpl) merchant).title;
        return open(new MerchantInventoryImpl(merchant, title), title);
    }

    /**
     * Fires no InventoryOpenEvent, unlike Paper, where listeners can cancel the open.
     */
    private InventoryView open(Inventory top, String title) {
        closeInventory();
        view = new ViewImpl(top, inventory, this, title);
        top.getViewers().add(this);
        server.print(name, "opened \"" + title + "\"");
        return view;
    }

    @Override
    public void closeInventory() {
        ViewImpl closing = view;
        if (closing == null) return;
        view = null;
        closing.top.getViewers().remove(this);
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }
}
