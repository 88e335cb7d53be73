// Stand-in for PlaceholderAPI with its player and Vault expansions: groups and prefixes are what the stand-in server's "group" line set.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");
    /** By player name; set by the stand-in server. */
    public static final Map<String, String> GROUPS = new ConcurrentHashMap<>();
    public static final Map<String, String> PREFIXES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Replaces the placeholders it knows; any other stays as it is, as for a missing expansion. */
    public static String setPlaceholders(Player player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = switch (m.group(1)) {
                case "player_name" -> player.getName();
                case "vault_group" -> GROUPS.getOrDefault(player.getName(), "default");
                case "vault_prefix" -> PREFIXES.getOrDefault(player.getName(), "");
                default -> m.group();
            };
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }
}
