/*
 * Handles private messages between online players. handleMsg and handleReply check the sender and
 * arguments, then both call sendPrivateMessage. That method sends each side a formatted copy and
 * records each player as the other's reply target in a shared map, whose entries
 * removeLastMessaged drops on quit.
 */
package nl.solnoria.internal.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import nl.solnoria.Boardy;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessagingManager {

    private final Boardy plugin;
    /**
     * Maps a player's UUID to the UUID of the last player they messaged or were messaged by. Each
     * message writes it in both directions.
     */
    private final Map<UUID, UUID> lastMessaged = new HashMap<>();
    private final MiniMessage mm = MiniMessage.miniMessage();

    public MessagingManager(Boardy plugin) {
        this.plugin = plugin;
    }

    public void removeLastMessaged(Player player) {
        lastMessaged.remove(player.getUniqueId());
    }

    /**
     * The configured prefix (empty if unset) is prepended before MiniMessage parsing, so tags
     * opened in the prefix can style the text after it.
     */
    private void send(CommandSender sender, String text) {
        String prefix = plugin.getConfigManager().getMessages().getString("prefix", "");
        sender.sendMessage(mm.deserialize(prefix + text));
    }

    public boolean handleMsg(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            // Needs a target name plus at least one word. For example, args ["name", "hi",
            // "there"] sends "hi there" to that player.
            if (args.length < 2) {
                send(player, "<red>ᴜsᴀɢᴇ: /ᴍsɢ <ᴘʟᴀʏᴇʀ> <ᴍᴇssᴀɢᴇ>");
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                send(player, plugin.getConfigManager().getMessage("messaging.player-not-found"));
                return true;
            }

            if (target.equals(player)) {
                send(player, plugin.getConfigManager().getMessage("messaging.cannot-msg-self"));
                return true;
            }

            String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            sendPrivateMessage(player, target, message);
            return true;
        }
        // Non-player senders get false, which Bukkit treats as a failed command.
        return false;
    }

    public boolean handleReply(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (args.length < 1) {
                send(player, "<red>ᴜsᴀɢᴇ: /ʀ <ᴍᴇssᴀɢᴇ>");
                return true;
            }

            // A missing entry means this player has neither sent nor received a message since the
            // map last held an entry for them.
            UUID targetUUID = lastMessaged.get(player.getUniqueId());
            if (targetUUID == null) {
                send(player, plugin.getConfigManager().getMessage("messaging.no-reply"));
                return true;
            }

            // The stored partner may have gone offline, in which case the lookup returns null.
            Player target = Bukkit.getPlayer(targetUUID);
            if (target == null) {
                send(player, plugin.getConfigManager().getMessage("messaging.player-not-found"));
                return true;
            }

            // Unlike msg, every argument belongs to the message, because the target comes from the
            // map.
            String message = String.join(" ", args);
            sendPrivateMessage(player, target, message);
            return true;
        }
        return false;
    }

    private void sendPrivateMessage(Player sender, Player target, String message) {
        String sentFormat = plugin.getConfigManager().getMessages().getString("messaging.sent", "ᴛᴏ %player_name% » %message%");
        String receivedFormat = plugin.getConfigManager().getMessages().getString("messaging.received", "ғʀᴏᴍ %player_name% » %message%");

        // Placeholders are resolved for the other party before %message% is filled in, so the
        // typed text never goes through placeholder parsing. escapeTags stops player text from
        // being read as MiniMessage tags.
        sender.sendMessage(mm.deserialize(plugin.getScoreboardManager().parsePlaceholders(target, sentFormat).replace("%message%", mm.escapeTags(message))));
        target.sendMessage(mm.deserialize(plugin.getScoreboardManager().parsePlaceholders(sender, receivedFormat).replace("%message%", mm.escapeTags(message))));

        // Both directions are written, so either player can use reply next.
        lastMessaged.put(sender.getUniqueId(), target.getUniqueId());
        lastMessaged.put(target.getUniqueId(), sender.getUniqueId());

        // Only the recipient hears the bell, played at volume 0.5 and pitch 1.5.
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.5f, 1.5f);
    }
}
