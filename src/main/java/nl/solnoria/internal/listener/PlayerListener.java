/*
 * Keeps per-player state in step with joins and quits. A join builds the player's scoreboard and,
 * for operators, schedules notices about a missing PlaceholderAPI and an available update. A quit
 * drops the board and the player's reply mapping.
 */
package nl.solnoria.internal.listener;

import net.kyori.adventure.text.minimessage.MiniMessage;

import nl.solnoria.Boardy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final Boardy plugin;
    private static final String PAPI_URL = "https://www.spigotmc.org/resources/placeholderapi.6245/";
    private final MiniMessage mm = MiniMessage.miniMessage();

    public PlayerListener(Boardy plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getScoreboardManager().setupBoard(player);

        // Only operators get these notices. They run 60 and 80 ticks after the join, so the
        // missing-dependency notice arrives before the update notice.
        if (player.isOp()) {
            if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The player may have left during the delay, so the message is sent only if
                    // they are still online.
                    if (player.isOnline()) {
                        player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ᴘʟᴀᴄᴇʜᴏʟᴅᴇʀᴀᴘɪ ɪs ᴍɪssɪɴɢ. <white><click:open_url:'" + PAPI_URL + "'><underlined>ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ</underlined></click>"));
                    }
                }, 60L);
            }

            if (plugin.getUpdateChecker().isUpdateAvailable()) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Same online check as above, for the later update notice.
                    if (player.isOnline()) {
                        player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <yellow>ᴀ ɴᴇᴡ ᴜᴘᴅᴀᴛᴇ ɪs ᴀᴠᴀɪʟᴀʙʟᴇ! <white><click:open_url:'https://modrinth.com/plugin/boardy'><underlined>ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ</underlined></click>"));
                    }
                }, 80L);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // This removes only the leaving player's own reply target. Players whose last partner was
        // this player keep their entry, and a reply from them then gets player-not-found.
        plugin.getScoreboardManager().removeBoard(event.getPlayer());
        plugin.getMessagingManager().removeLastMessaged(event.getPlayer());
    }
}
