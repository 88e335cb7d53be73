/*
 * Boots the plugin. On enable it builds each manager with a reference back to itself, wires the
 * listeners and commands to them, starts the scoreboard task and draws boards for players already
 * online, then registers usage charts. On disable it clears the boards. Other classes reach the
 * managers only through the getters at the bottom, so every field must be set before any listener
 * or command can fire, which is why construction comes first in onEnable. When LuckPerms is
 * enabled, its permission recalculations are routed back into the scoreboard manager.
 */
package nl.solnoria;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.event.user.UserDataRecalculateEvent;

import nl.solnoria.internal.listener.ChatListener;
import nl.solnoria.internal.listener.PlayerListener;
import nl.solnoria.internal.manager.CommandManager;
import nl.solnoria.internal.manager.ConfigManager;
import nl.solnoria.internal.manager.GUIManager;
import nl.solnoria.internal.manager.MessagingManager;
import nl.solnoria.internal.manager.ScoreboardManager;
import nl.solnoria.internal.util.UpdateChecker;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Boardy extends JavaPlugin {

    private ConfigManager configManager;
    private ScoreboardManager scoreboardManager;
    private MessagingManager messagingManager;
    private GUIManager guiManager;
    private CommandManager commandManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.scoreboardManager = new ScoreboardManager(this);
        this.messagingManager = new MessagingManager(this);
        this.guiManager = new GUIManager(this);
        this.commandManager = new CommandManager(this);
        this.updateChecker = new UpdateChecker(this);

        // Runs before the join listener is registered. PlayerListener later calls
        // isUpdateAvailable when an operator joins.
        this.updateChecker.checkForUpdates();

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(guiManager, this);

        // One CommandManager instance receives boardy, msg and reply, but only boardy gets a tab
        // completer.
        getCommand("boardy").setExecutor(commandManager);
        getCommand("boardy").setTabCompleter(commandManager);
        getCommand("msg").setExecutor(commandManager);
        getCommand("reply").setExecutor(commandManager);

        scoreboardManager.startTask();
        registerLuckPermsListener();

        // Players already online when the plugin enables, for example after a reload, never fire a
        // join event, so their boards are built here.
        for (Player player : getServer().getOnlinePlayers()) {
            scoreboardManager.setupBoard(player);
        }

        checkFirstStart();

        int pluginId = 31305;
        Metrics metrics = new Metrics(this, pluginId);

        // The suppliers read the config each time a chart value is collected, and a missing key is
        // reported as enabled.
        metrics.addCustomChart(new SimplePie("scoreboard_enabled", () -> String.valueOf(getConfig().getBoolean("settings.scoreboard", true))));
        metrics.addCustomChart(new SimplePie("tablist_enabled", () -> String.valueOf(getConfig().getBoolean("settings.tab", true))));

        getLogger().info("Boardy plugin enabled successfully!");
    }

    private void checkFirstStart() {
        // The default is true, so a config without this key counts as a first start.
        if (getConfig().getBoolean("settings.first-start", true)) {
            // The console thank-you lines print 40 ticks later, after onEnable has returned.
            getServer().getScheduler().runTaskLater(this, () -> {
                MiniMessage mm = MiniMessage.miniMessage();

                getServer().getConsoleSender().sendMessage(mm.deserialize(""));
                getServer().getConsoleSender().sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>🌟 ᴛʜᴀɴᴋ ʏᴏᴜ ғᴏʀ ᴄʜᴏᴏsɪɴɢ ʙᴏᴀʀᴅʏ! 🌟</bold></gradient>"));
                getServer().getConsoleSender().sendMessage(mm.deserialize("<gray>ᴡᴇ ʜᴏᴘᴇ ʏᴏᴜ ᴇɴᴊᴏʏ ᴛʜɪs ᴘʟᴜɢɪɴ. ɪғ ʏᴏᴜ ᴅᴏ, ᴘʟᴇᴀsᴇ ᴄᴏɴsɪᴅᴇʀ sᴜᴘᴘᴏʀᴛɪɴɢ ᴜs!</gray>"));
                getServer().getConsoleSender().sendMessage(mm.deserialize("<dark_gray>» <white><click:open_url:'https://modrinth.com/plugin/boardy'><hover:show_text:'<gray>ᴄʟɪᴄᴋ ᴛᴏ sᴜᴘᴘᴏʀᴛ ᴜs'>ʟɪᴋᴇ ᴜs ᴏɴ ᴍᴏᴅʀɪɴᴛʜ</hover></click></white>"));
                getServer().getConsoleSender().sendMessage(mm.deserialize(""));
            }, 40L);

            // The flag is cleared and saved right away, before the delayed message runs, so a
            // restart within those 40 ticks still won't show it again.
            getConfig().set("settings.first-start", false);
            saveConfig();
        }
    }

    private void registerLuckPermsListener() {
        if (getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
            LuckPerms lp = LuckPermsProvider.get();
            // Each user-data recalculation schedules forceUpdatePlayer for that user's UUID, and
            // runTask moves the refresh onto the server's main thread.
            lp.getEventBus().subscribe(this, UserDataRecalculateEvent.class, e ->
                getServer().getScheduler().runTask(this, () -> scoreboardManager.forceUpdatePlayer(e.getUser().getUniqueId()))
            );
        }
    }

    @Override
    public void onDisable() {
        // The manager is still null if onEnable failed before creating it.
        if (scoreboardManager != null) {
            scoreboardManager.clearAll();
        }
        getLogger().info("Boardy plugin disabled.");
    }

    public ConfigManager getConfigManager() { return configManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public MessagingManager getMessagingManager() { return messagingManager; }
    public GUIManager getGuiManager() { return guiManager; }
    public CommandManager getCommandManager() { return commandManager; }
    public UpdateChecker getUpdateChecker() { return updateChecker; }
}
