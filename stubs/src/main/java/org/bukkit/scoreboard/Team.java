/*
 * Keeps a team's prefix and entries; unlike Paper, calls after unregister still work instead of
 * throwing.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Team {

    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }
    public Component prefix() { return prefix; }
    public void prefix(Component prefix) { this.prefix = prefix; }
    public void addEntry(String entry) {
        // An entry is on one team of a board at a time, as in the game.
        board.teams.values().forEach(t -> t.entries.remove(entry));
        entries.add(entry);
    }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
    public void unregister() { board.teams.remove(name); }
}
