// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    org.bukkit.entity.Player getPlayer();
}
