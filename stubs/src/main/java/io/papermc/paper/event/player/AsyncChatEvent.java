// Stand-in for the Paper API's io.papermc.paper.event.player.AsyncChatEvent: a chat line and the renderer that shows it.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {

    private final Component message;
    private boolean cancelled;
    // Without another renderer, viewers see "<name> message", as on the real server.
    private ChatRenderer renderer = (source, name, msg, viewer) ->
            Component.text("<").append(name).append(Component.text("> ")).append(msg);

    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component originalMessage() { return message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
