// Stand-in for the Paper API's org.bukkit.entity.Player: keeps what the player is sent, shown and played, to be printed.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements HumanEntity {

    private final String name;
    private final UUID uuid;
    private final boolean op;
    private boolean online = true;
    private Scoreboard scoreboard;
    private InventoryView view;
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();
    public final Set<BossBar> bossBars = new CopyOnWriteArraySet<>();
    public Component header = Component.empty();
    public Component footer = Component.empty();

    public Player(String name, boolean op) {
        this.name = name;
        // The id comes from the name alone, as on an offline-mode server, not from the player's
        // account.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.op = op;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOp() { return op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Location getLocation() { return new Location(); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public InventoryView getOpenInventory() { return view; }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    /**
     * Only the sound is recorded; location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public void showBossBar(BossBar bar) { bossBars.add(bar); }

    @Override
    public void hideBossBar(BossBar bar) { bossBars.remove(bar); }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        return view;
    }

    /**
     * With no menu open the view is null here, whereas Paper's getOpenInventory gives the player's
     * own crafting view.
     */
    public void closeInventory() { view = null; }
}
