package com.obritro.util;

import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Converts between the text formats shop titles and item names may use: legacy colour codes with
 * & or §, MiniMessage, and plain text.
 */
public class ColorUtil {

    private static final Pattern LEGACY_CODE = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");

    /**
     * Text containing a legacy code is converted as a whole, so MiniMessage tags mixed into it are
     * escaped. Text with no legacy code is returned unchanged. Null gives "".
     */
    public static String toMiniMessage(String text) {
        if (text == null) return "";
        if (!LEGACY_CODE.matcher(text).find()) return text;
        String sectionText = LEGACY_CODE.matcher(text).replaceAll("§$1");
        return MiniMessage.miniMessage().serialize(LegacyComponentSerializer.legacySection().deserialize(sectionText));
    }

    /**
     * "<#ffb300>Admin Shop</#ffb300>" and "&6Admin Shop" both give "Admin Shop". Null gives "".
     */
    public static String toPlainText(String text) {
        if (text == null) return "";
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(toMiniMessage(text)));
    }
}
