/*
 * Rewrites each chat message into a configured MiniMessage format. Player placeholders are filled
 * through the scoreboard manager, while the typed text is kept out of both placeholder parsing and
 * tag parsing.
 */
package nl.solnoria.internal.listener;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import nl.solnoria.Boardy;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final Boardy plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public ChatListener(Boardy plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs at HIGHEST priority and skips cancelled events, so the renderer set here replaces those
     * set by lower-priority listeners.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        if (!plugin.getConfig().getBoolean("settings.chat-formatting", true)) return;

        Player player = event.getPlayer();
        String message = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
        String format = plugin.getConfigManager().getMessages().getString("chat.format", "<gray>%player_name%»%message%");

        // Shield the message slot from placeholder parsing, then put the message back in
        String tempPlaceholder = "%%CHAT_MSG%%";
        String formattedFormat = plugin.getScoreboardManager().parsePlaceholders(player, format.replace("%message%", tempPlaceholder));
        
        // Parsing the marker on its own shows what the parser turns it into (possibly unchanged),
        // so the following replace looks for that exact result rather than the raw marker.
        String translatedTemp = plugin.getScoreboardManager().parsePlaceholders(player, tempPlaceholder);
        String finalFormat = formattedFormat.replace(translatedTemp, mm.escapeTags(message));

        // Every viewer receives the same component, since the renderer ignores its source,
        // display-name, message and viewer arguments.
        event.renderer((source, sourceDisplayName, msg, viewer) -> mm.deserialize(finalFormat));
    }
}
