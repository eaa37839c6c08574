// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : Bukkit.getItemFactory().getItemMeta(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !Bukkit.getItemFactory().equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Stores a copy of any meta and always returns true, while Bukkit returns false when the
        // meta cannot be applied to the material.
        this.meta = itemMeta != null ? itemMeta.clone() : null;
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.type && Bukkit.getItemFactory().equals(meta, stack.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    /**
     * Meta is left out of the hash here, while Bukkit also mixes in the meta's hash.
     */
    @Override
    public int hashCode() { return type.hashCode() * 31 + amount; }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }

    /** Material, amount, name, lore and string PDC entries; names and lore kept as MiniMessage. */
    public byte[] serializeAsBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // An air stack is written like any other here, while Paper refuses to serialize an
            // empty stack with IllegalArgumentException.
            out.writeUTF(type.name());
            out.writeInt(amount);
            ItemMeta m = hasItemMeta() ? meta : null;
            out.writeBoolean(m != null);
            if (m != null) {
                out.writeUTF(m.hasDisplayName() ? MiniMessage.miniMessage().serialize(m.displayName()) : "");
                List<Component> lore = m.hasLore() ? m.lore() : List.of();
                out.writeInt(lore.size());
                for (Component line : lore) out.writeUTF(MiniMessage.miniMessage().serialize(line));
                PersistentDataContainer pdc = m.getPersistentDataContainer();
                out.writeInt(pdc.getKeys().size());
                for (NamespacedKey key : pdc.getKeys()) {
                    out.writeUTF(key.toString());
                    out.writeUTF(pdc.get(key, PersistentDataType.STRING));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            if (in.readBoolean()) {
                ItemMeta m = item.getItemMeta();
                String name = in.readUTF();
                if (!name.isEmpty()) m.displayName(MiniMessage.miniMessage().deserialize(name));
                int loreSize = in.readInt();
                if (loreSize > 0) {
                    List<Component> lore = new ArrayList<>();
                    for (int i = 0; i < loreSize; i++) lore.add(MiniMessage.miniMessage().deserialize(in.readUTF()));
                    m.lore(lore);
                }
                for (int i = in.readInt(); i > 0; i--) {
                    m.getPersistentDataContainer().set(NamespacedKey.fromString(in.readUTF()), PersistentDataType.STRING, in.readUTF());
                }
                item.setItemMeta(m);
            }
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
