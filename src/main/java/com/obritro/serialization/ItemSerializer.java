/*
 * Converts an ItemStack to a tagged Base64 string and back. serialize tries a native byte form
 * first and tags it "P1:"; if that path throws, it writes Bukkit YAML tagged "Y1:". deserialize
 * reads the three-character tag to pick the matching decoder.
 */
package com.obritro.serialization;

import java.lang.reflect.Method;
import java.util.Base64;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ItemSerializer {

    /**
     * Null or air items become the empty string, which deserialize turns back into null.
     */
    public static String serialize(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "";
        }
        try {
            // Native byte format, looked up by reflection
            Method method = item.getClass().getMethod("serializeAsBytes");
            byte[] bytes = (byte[]) method.invoke(item);
            return "P1:" + Base64.getEncoder().encodeToString(bytes);
        } catch (Exception | LinkageError e) {
            // Fallback to Bukkit YAML serialization
            try {
                YamlConfiguration config = new YamlConfiguration();
                config.set("item", item);
                String yaml = config.saveToString();
                // The YAML text is stored under the key "item", which deserialize reads back with
                // getItemStack.
                return "Y1:" + Base64.getEncoder().encodeToString(yaml.getBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    public static ItemStack deserialize(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            if (base64.startsWith("P1:")) {
                // substring(3) strips the "P1:" tag before Base64 decoding.
                byte[] bytes = Base64.getDecoder().decode(base64.substring(3));
                Method method = ItemStack.class.getMethod("deserializeBytes", byte[].class);
                // The method is static, so invoke gets a null receiver.
                return (ItemStack) method.invoke(null, bytes);
            } else if (base64.startsWith("Y1:")) {
                byte[] bytes = Base64.getDecoder().decode(base64.substring(3));
                String yaml = new String(bytes);
                YamlConfiguration config = new YamlConfiguration();
                config.loadFromString(yaml);
                return config.getItemStack("item");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an unknown tag, after a printed exception, or when neither branch returns, so
        // callers must handle null.
        return null;
    }
}
