// Stand-in for PlaceholderAPI, written for ObriTro's tests and runs.
package standin.papi;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin that makes PlaceholderAPI count as enabled; the work is in
 * {@link me.clip.placeholderapi.PlaceholderAPI}.
 */
public class PapiStandin extends JavaPlugin {
}
