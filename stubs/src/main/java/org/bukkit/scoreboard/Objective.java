// Stand-in for the Paper API's org.bukkit.scoreboard.Objective: a titled set of scores in a display slot.
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {

    private final Scoreboard board;
    private final String name;
    private Component displayName;
    private DisplaySlot slot;
    private NumberFormat numberFormat;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name, Component displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public NumberFormat numberFormat() { return numberFormat; }
    public void numberFormat(NumberFormat format) { this.numberFormat = format; }
    public Map<String, Integer> scores() { return scores; }
    public Score getScore(String entry) { return score -> scores.put(entry, score); }
    /**
     * Removes it from its board only; later calls still work, whereas Paper throws
     * IllegalStateException once an objective is unregistered.
     */
    public void unregister() { board.objectives.remove(name); }
}
