// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Item meta: a display name, lore lines and a data container. */
class MetaImpl implements ItemMeta {
    Component displayName;
    List<Component> lore;
    PdcImpl pdc = new PdcImpl();

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component displayName) { this.displayName = displayName; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return hasLore() ? new ArrayList<>(lore) : null; }
    @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * Both always false in this stub, whereas Paper reports the item's enchantments and custom
     * model data.
     */
    @Override public boolean hasEnchants() { return false; }
    @Override public boolean hasCustomModelData() { return false; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    boolean isEmpty() { return displayName == null && !hasLore() && pdc.isEmpty(); }

    @Override
    public MetaImpl clone() {
        MetaImpl copy = new MetaImpl();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.pdc.values.putAll(pdc.values);
        return copy;
    }
}

class PdcImpl implements PersistentDataContainer, PersistentDataAdapterContext {
    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.getPrimitiveType().isInstance(value) ? type.fromPrimitive(type.getPrimitiveType().cast(value), this) : null;
    }

    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
    @Override public boolean isEmpty() { return values.isEmpty(); }
}

class ItemFactoryImpl implements ItemFactory {
    /**
     * Every non-air material gets the same plain meta here, unlike Paper, which returns a
     * material-specific subtype such as skull or book meta, so casts to those subtypes fail.
     */
    @Override
    public ItemMeta getItemMeta(Material material) { return material.isAir() ? null : new MetaImpl(); }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        MetaImpl a = meta1 == null ? new MetaImpl() : (MetaImpl) meta1;
        MetaImpl b = meta2 == null ? new MetaImpl() : (MetaImpl) meta2;
        return Objects.equals(a.displayName, b.displayName) && Objects.equals(a.lore(), b.lore()) && a.pdc.values.equals(b.pdc.values);
    }

    static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) return "empty";
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) sb.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (Component line : meta.lore()) lines.add(plain(line));
            sb.append(" lore=").append(lines);
        }
        return sb.toString();
    }

    static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }
}

class InventoryImpl implements Inventory {
    final ItemStack[] items;
    final InventoryHolder holder;
    final InventoryType type;
    final String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    InventoryImpl(InventoryHolder holder, int size, String title, InventoryType type) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
        this.type = type;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }


    @Override public ItemStack[] getStorageContents() { return items.clone(); }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public List<HumanEntity> getViewers() { return viewers; }
    @Override public void clear() { Arrays.fill(items, null); }

    /** Puts the items in, merging with similar stacks first; returns what did not fit. */
    int add(ItemStack item) {
        int left = item.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < items.length && left > 0; i++) {
                ItemStack slot = items[i];
                if (pass == 0 && slot != null && slot.isSimilar(item)) {
                    int move = Math.min(left, slot.getMaxStackSize() - slot.getAmount());
                    slot.setAmount(slot.getAmount() + Math.max(move, 0));
                    left -= Math.max(move, 0);
                } else if (pass == 1 && slot == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, item.getMaxStackSize()));
                    items[i] = put;
                    left -= put.getAmount();
                }
            }
        }
        return left;
    }

    /** Takes that many similar items out if they are all there. */
    boolean take(ItemStack item) {
        int have = 0;
        for (ItemStack slot : items) if (slot != null && slot.isSimilar(item)) have += slot.getAmount();
        if (have < item.getAmount()) return false;
        int left = item.getAmount();
        for (int i = 0; i < items.length && left > 0; i++) {
            if (items[i] != null && items[i].isSimilar(item)) {
                int move = Math.min(left, items[i].getAmount());
                items[i].setAmount(items[i].getAmount() - move);
                if (items[i].getAmount() == 0) items[i] = null;
                left -= move;
            }
        }
        return true;
    }
}

class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
    PlayerInventoryImpl(InventoryHolder holder) {
        // 36 slots with no armor or off-hand slots, unlike Paper, where a player inventory reports
        // a size of 41.
        super(holder, 36, "Inventory", InventoryType.PLAYER);
    }
}

class MerchantImpl implements Merchant {
    final String title;
    List<MerchantRecipe> recipes = new ArrayList<>();

    MerchantImpl(String title) {
        this.title = title;
    }

    @Override public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }
    @Override public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }
    @Override public MerchantRecipe getRecipe(int i) { return recipes.get(i); }
}

class MerchantInventoryImpl extends InventoryImpl implements MerchantInventory {
    final Merchant merchant;

    MerchantInventoryImpl(Merchant merchant, String title) {
        super(null, 3, title, InventoryType.MERCHANT);
        this.merchant = merchant;
    }

    @Override public Merchant getMerchant() { return merchant; }
}

class ViewImpl implements InventoryView {
    final Inventory top;
    final Inventory bottom;
    final HumanEntity player;
    final String title;

    ViewImpl(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    @Override public String getTitle() { return title; }
}
