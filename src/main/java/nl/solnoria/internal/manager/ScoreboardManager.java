/*
 * Keeps a per-player sidebar scoreboard and tab-list header and footer filled from config, and
 * groups every online player into tab-list sorting teams by rank weight on each tracked board. The
 * repeating task from startTask calls updateAll, which refreshes each tracked board's lines and
 * each player's tab text, then the sorting teams. Rendered strings are stored per player and key
 * in cache, and hasChanged lets an update reach the client only when the text differs from the
 * last stored one, so removing cache entries forces a resend. boards holds the scoreboard that
 * setupBoard created for each player until removeBoard or clearAll drops it.
 */
package nl.solnoria.internal.manager;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.types.InheritanceNode;

import nl.solnoria.Boardy;
import nl.solnoria.internal.util.FontUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager {

    private final Boardy plugin;
    /**
     * Only boards created by setupBoard, keyed by player UUID; updateAllSorting mirrors every
     * sorting team onto each of them.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    /**
     * Per player, the last rendered text under the keys "line_<i>", "tab_header", "tab_footer" and
     * "sorting_data".
     */
    private final Map<UUID, Map<String, String>> cache = new HashMap<>();
    private final MiniMessage mm = MiniMessage.miniMessage();
    private BukkitTask updateTask = null;

    public ScoreboardManager(Boardy plugin) {
        this.plugin = plugin;
    }

    public void startTask() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        // Any earlier timer is cancelled first so repeated calls never leave two update loops
        // running; the first run has no delay and the period in ticks comes from
        // settings.update-interval, default 20.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 0L, plugin.getConfig().getLong("settings.update-interval", 20L));
    }

    public void forceReload() {
        // Clearing every player's cache makes all lines, tab text and sorting teams count as
        // changed, so the rebuilt boards are filled completely.
        cache.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            setupBoard(p);
        }
    }

    public void setupBoard(Player player) {
        // With settings.scoreboard false nothing runs, not even the tab or sorting refresh, and
        // the player keeps their current scoreboard.
        if (!plugin.getConfig().getBoolean("settings.scoreboard", true)) return;

        // Drops cached values so every line and tab part counts as changed on the new board, and
        // every player's sorting, so their teams are added to it too.
        cache.remove(player.getUniqueId());
        cache.values().forEach(c -> c.remove("sorting_data"));
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        // The objective name "boardy" is the key updateBoard and clearAll look it up by;
        // updateBoard replaces this title at once with the configured one.
        Objective objective = scoreboard.registerNewObjective("boardy", Criteria.DUMMY, Component.text("ʙᴏᴀʀᴅʏ"));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        player.setScoreboard(scoreboard);
        boards.put(player.getUniqueId(), scoreboard);

        updateBoard(player, scoreboard);
        updateTab(player);
        // Because sorting_data was dropped for everyone above, this re-adds every player's team to
        // all boards, including the new one.
        updateAllSorting();
    }

    public void removeBoard(Player player) {
        boards.remove(player.getUniqueId());
        cache.remove(player.getUniqueId());
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        // Players whose sorting_data is still cached are skipped, so only changed team data is
        // written to the remaining boards.
        updateAllSorting();
    }

    public void forceUpdatePlayer(UUID uuid) {
        Map<String, String> pCache = cache.get(uuid);
        if (pCache != null) {
            // Dropping only this key makes the next pass re-apply this player's team and prefix on
            // every board even if unchanged; other players stay skipped.
            pCache.remove("sorting_data");
        }
        updateAllSorting();
    }

    public void clearAll() {
        // Only players who still have a tracked board and are online get the main scoreboard back;
        // cached values are kept.
        boards.keySet().forEach(uuid -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        });
        boards.values().forEach(sb -> {
            Objective obj = sb.getObjective("boardy");
            if (obj != null) obj.unregister();
        });
        boards.clear();
    }

    private void updateAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Scoreboard board = boards.get(player.getUniqueId());
            if (board != null) updateBoard(player, board);
            // The tab text is refreshed for every online player when settings.tab is on, even one
            // without a tracked board.
            if (plugin.getConfig().getBoolean("settings.tab", true)) updateTab(player);
        }
        updateAllSorting();
    }

    public String parsePlaceholders(Player player, String text) {
        String result = text;
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // PlaceholderAPI is applied only while that plugin is enabled; the mini-font pass runs
            // afterwards, so it also changes placeholder output.
            result = PlaceholderAPI.setPlaceholders(player, text);
        }
        if (plugin.getConfig().getBoolean("settings.mini-font", true)) {
            result = FontUtil.toMiniFont(result);
        }
        return result;
    }

    private void updateBoard(Player player, Scoreboard scoreboard) {
        Objective objective = scoreboard.getObjective("boardy");
        if (objective == null) return;

        String titleStr = plugin.getConfigManager().getScoreboard().getString("title", "<bold>ʙᴏᴀʀᴅʏ</bold>");
        objective.displayName(mm.deserialize(parsePlaceholders(player, titleStr)));

        List<String> lines = new ArrayList<>(plugin.getConfigManager().getScoreboard().getStringList("lines"));
        
        // Reset scores of line entries left over when the line list is shortened
        for (String entry : new HashSet<>(scoreboard.getEntries())) {
            // Entries without the leading "§" are not line entries and are left alone.
            if (!entry.startsWith("§")) continue;
            // Line entries are "§" followed by one space per line index
            int index = entry.length() - 1;
            // For example the entry "§" plus three spaces has index 3; after the list shrinks to
            // three lines (indices 0 to 2), 3 >= 3 resets its score.
            if (index >= lines.size()) {
                scoreboard.resetScores(entry);
            }
        }
        
        boolean showNumbers = plugin.getConfig().getBoolean("settings.show-numbers", false);
        
        if (!showNumbers) {
            // Assign a blank format to hide the score numbers
            objective.numberFormat(NumberFormat.blank());
        } else {
            // Reset to default number representation
            objective.numberFormat(null);
        }

        for (int i = 0; i < lines.size(); i++) {
            // Each index gets a distinct invisible entry, for example i = 2 gives "§" plus two
            // spaces, while the visible text lives in the team prefix.
            String entryName = "§" + " ".repeat(i);
            Team team = scoreboard.getTeam("line_" + i);
            // The team and its entry are created once per index and reused on later passes.
            if (team == null) {
                team = scoreboard.registerNewTeam("line_" + i);
                team.addEntry(entryName);
            }

            String line = lines.get(i);
            line = stripQuotes(line);

            // An empty line is replaced with a space before parsing.
            String processed = parsePlaceholders(player, line.isEmpty() ? " " : line);
            if (hasChanged(player.getUniqueId(), "line_" + i, processed)) {
                team.prefix(mm.deserialize(processed));
            }
            objective.getScore(entryName).setScore(lines.size() - i);
        }
    }

    private void updateTab(Player player) {
        List<String> headerLines = plugin.getConfigManager().getTab().getStringList("header").stream()
                .map(this::stripQuotes).collect(Collectors.toList());
        List<String> footerLines = plugin.getConfigManager().getTab().getStringList("footer").stream()
                .map(this::stripQuotes).collect(Collectors.toList());

        String headerStr = String.join("\n", headerLines);
        String footerStr = String.join("\n", footerLines);

        String pHeader = parsePlaceholders(player, headerStr);
        String pFooter = parsePlaceholders(player, footerStr);

        // Both checks run before the OR, so each cache entry is updated even when the other part
        // already changed; the client then gets both parts together.
        boolean hChanged = hasChanged(player.getUniqueId(), "tab_header", pHeader);
        boolean fChanged = hasChanged(player.getUniqueId(), "tab_footer", pFooter);

        if (hChanged || fChanged) {
            player.sendPlayerListHeaderAndFooter(mm.deserialize(pHeader), mm.deserialize(pFooter));
        }
    }

    public void updateAllSorting() {
        boolean sortingEnabled = plugin.getConfigManager().getTab().getBoolean("sorting.enabled", true);
        
        for (Player target : Bukkit.getOnlinePlayers()) {
            int weight = 0;
            String prefix = "";

            // With LuckPerms the weight comes from the primary group, or else the highest weight
            // among the user's own inherited groups, or 0; a user not loaded keeps weight 0 and an
            // empty prefix.
            if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
                LuckPerms lp = LuckPermsProvider.get();
                User user = lp.getUserManager().getUser(target.getUniqueId());
                if (user != null) {
                    prefix = user.getCachedData().getMetaData().getPrefix();
                    // A LuckPerms prefix can be null, so it is parsed only when present.
                    if (prefix != null) prefix = parsePlaceholders(target, prefix);
                    
                    // Resolve weight by reading the primary group's numeric weight
                    Group primaryGroup = lp.getGroupManager().getGroup(user.getPrimaryGroup());
                    if (primaryGroup != null && primaryGroup.getWeight().isPresent()) {
                        weight = primaryGroup.getWeight().getAsInt();
                    } else {
                        // Fallback: check inherited group weights and pick the highest
                        weight = user.getNodes().stream()
                            .filter(InheritanceNode.class::isInstance)
                            .map(InheritanceNode.class::cast)
                            .map(InheritanceNode::getGroupName)
                            .map(groupName -> lp.getGroupManager().getGroup(groupName))
                            .filter(Objects::nonNull)
                            .map(Group::getWeight)
                            .filter(OptionalInt::isPresent)
                            .mapToInt(OptionalInt::getAsInt)
                            .max()
                            .orElse(0);
                    }
                }
            } else {
                // Read without the mini font, which would change the name the weights are keyed by.
                String group = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? PlaceholderAPI.setPlaceholders(target, "%vault_group%") : null;
                // A missing PlaceholderAPI, or a placeholder left unresolved and still holding
                // "%", falls back to the group "default".
                if (group == null || group.contains("%")) {
                    group = "default";
                }
                // The weight is read from sorting.groups.<lowercased group> in the tab config,
                // defaulting to "999"; a value that is not a number leaves the weight at 0.
                String weightStr = plugin.getConfigManager().getTab().getString("sorting.groups." + group.toLowerCase(), "999");
                try { 
                    weight = Integer.parseInt(weightStr); 
                } catch (NumberFormatException ignored) {
                }
                prefix = parsePlaceholders(target, "%vault_prefix%");
            }

            if (prefix == null) prefix = "";
            
            String teamName;
            if (sortingEnabled) {
                // Higher weight = higher rank → should appear first (top).
                // Invert the weight into a fixed-width key so that team names sort ascending by it,
                // clamped at 0 for weights above 1_000_000.
                String inverted = String.format("%07d", Math.max(0, 1000000 - weight));
                // The first eight UUID characters keep names distinct per player, giving 7 + 1 + 8
                // = 16 characters.
                teamName = inverted + "_" + target.getUniqueId().toString().substring(0, 8);
            } else {
                teamName = "z_" + target.getName(); // Vanilla alphabetical
                // Names are cut to 16 characters, for example "z_" plus a 16-letter name loses its
                // last two letters.
                if (teamName.length() > 16) teamName = teamName.substring(0, 16);
            }

            // Only update if relevant data changed
            if (!hasChanged(target.getUniqueId(), "sorting_data", teamName + "|" + prefix)) {
                continue;
            }

            // Reached only when the team name or prefix differs from the cached "sorting_data";
            // the result is then written to every tracked board.
            for (Scoreboard sb : boards.values()) {
                // Remove player from any existing team whose name contains an underscore
                for (Team t : new HashSet<>(sb.getTeams())) {
                    // Both sorting name forms contain an underscore, while the line teams hold "§"
                    // entries rather than player names; teams without an underscore keep the
                    // player.
                    if (t.hasEntry(target.getName()) && t.getName().contains("_")) {
                        t.removeEntry(target.getName());
                        // Clean up empty teams
                        if (t.getEntries().isEmpty()) {
                            t.unregister();
                        }
                    }
                }
                Team team = sb.getTeam(teamName);
                if (team == null) team = sb.registerNewTeam(teamName);
                
                // Prefix formatting logic
                String cleanPrefix = prefix.trim();
                // The prefix is trimmed and, when not empty, followed by a white bullet, so
                // "[Admin] " becomes "[Admin] <white>• <reset>"; an empty prefix gives an empty
                // team prefix.
                team.prefix(mm.deserialize(cleanPrefix + (!cleanPrefix.isEmpty() ? " <white>• <reset>" : "")));
                
                if (!team.hasEntry(target.getName())) {
                    team.addEntry(target.getName());
                }
            }
        }
    }

    private boolean hasChanged(UUID uuid, String key, String value) {
        // The per-player map is created on first use, so the first value seen for any key always
        // counts as changed and is stored.
        Map<String, String> pCache = cache.computeIfAbsent(uuid, k -> new HashMap<>());
        String lastValue = pCache.get(key);
        // value is dereferenced here, so it must not be null.
        if (value.equals(lastValue)) return false;
        pCache.put(key, value);
        return true;
    }

    private String stripQuotes(String s) {
        // Removes a single pair of single quotes wrapping the whole string, so "'hi'" becomes
        // "hi"; a lone "'" is kept, and null becomes an empty string.
        if (s != null && s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) return s.substring(1, s.length() - 1);
        return s != null ? s : "";
    }
}
