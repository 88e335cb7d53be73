// Stand-in for the Paper API's org.bukkit.Server: the players, plug-ins, scheduler and boards of the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    /**
     * The live player list is returned, so callers can change it, unlike Paper, whose
     * online-player collection is an unmodifiable view.
     */
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BukkitScheduler scheduler;

    public Server(BukkitScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Collection<Player> getOnlinePlayers() { return players; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public BukkitScheduler getScheduler() { return scheduler; }
}
