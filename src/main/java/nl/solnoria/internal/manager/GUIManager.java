/*
 * Builds and handles three 27-slot chest menus: a main menu, a settings menu of on/off toggles,
 * and a sync confirmation menu. Each open method creates a new inventory, records it in a weak
 * set, fills it with blank glass, places buttons at fixed slots and opens it. The click handler
 * acts only when the top inventory is in that set and the plain-text title matches one of the
 * three titles; it cancels the click and then dispatches on the raw slot. The sync menu needs
 * startPendingSync to store a session for the player first. Its buttons save the token and run a
 * database pull or push off the main thread, then return to the main thread to reload and send
 * messages.
 */
package nl.solnoria.internal.manager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import nl.solnoria.Boardy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIManager implements Listener {

    private final Boardy plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    /**
     * Weakly keyed, so a menu inventory drops out once nothing else holds it. Membership is what
     * separates these menus from other inventories that happen to share a title.
     */
    private final Set<Inventory> menus = Collections.newSetFromMap(new WeakHashMap<>());

    public GUIManager(Boardy plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the main menu.
     */
    public void openMainMenu(Player player) {
        String title = "<dark_gray><bold>ʙᴏᴀʀᴅʏ</bold></dark_gray>";
        // 27 slots are three rows of nine, indexed 0 to 26. Slot 11 is the middle row's third
        // column (9 + 2), slot 15 its seventh (9 + 6), and slot 22 the bottom row's centre (18 +
        // 4).
        Inventory inv = Bukkit.createInventory(null, 27, mm.deserialize(title));
        // Registered before opening, so the very first click is already recognised by
        // onInventoryClick.
        menus.add(inv);

        // Must run before the buttons are placed, because fillGlass overwrites every slot.
        fillGlass(inv);

        // Settings
        ItemStack settings = new ItemStack(Material.COMPARATOR);
        ItemMeta settingsMeta = settings.getItemMeta();
        settingsMeta.displayName(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>sᴇᴛᴛɪɴɢs</bold></gradient>"));
        settingsMeta.lore(Collections.singletonList(mm.deserialize("<gray>ᴄᴏɴғɪɢᴜʀᴇ ᴛʜᴇ sᴄᴏʀᴇʙᴏᴀʀᴅ")));
        settings.setItemMeta(settingsMeta);

        // Reload
        ItemStack reload = new ItemStack(Material.PAPER);
        ItemMeta reloadMeta = reload.getItemMeta();
        reloadMeta.displayName(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʀᴇʟᴏᴀᴅ</bold></gradient>"));
        reloadMeta.lore(Collections.singletonList(mm.deserialize("<gray>ʀᴇʟᴏᴀᴅ ᴀʟʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs")));
        reload.setItemMeta(reloadMeta);

        inv.setItem(11, settings);
        inv.setItem(15, reload);

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f, 1.5f);
        player.openInventory(inv);
    }

    /**
     * Opens the settings sub-menu.
     */
    public void openSettingsMenu(Player player) {
        String title = "<dark_gray><bold>ʙᴏᴀʀᴅʏ » sᴇᴛᴛɪɴɢs</bold></dark_gray>";
        Inventory inv = Bukkit.createInventory(null, 27, mm.deserialize(title));
        menus.add(inv);

        fillGlass(inv);

        // Toggle Scoreboard
        boolean sbEnabled = plugin.getConfig().getBoolean("settings.scoreboard", true);
        ItemStack sbToggle = createToggleItem("sᴄᴏʀᴇʙᴏᴀʀᴅ", sbEnabled);

        // Toggle TAB
        boolean tabEnabled = plugin.getConfig().getBoolean("settings.tab", true);
        ItemStack tabToggle = createToggleItem("ᴛᴀʙʟɪsᴛ", tabEnabled);

        // Toggle Chat
        boolean chatEnabled = plugin.getConfig().getBoolean("settings.chat-formatting", true);
        ItemStack chatToggle = createToggleItem("ᴄʜᴀᴛ ғᴏʀᴍᴀᴛᴛɪɴɢ", chatEnabled);

        // Toggle Numbers
        boolean showNumbers = plugin.getConfig().getBoolean("settings.show-numbers", false);
        ItemStack numToggle = createToggleItem("sᴄᴏʀᴇ ɴᴜᴍʙᴇʀs", showNumbers);

        // Toggle Tab Sorting
        boolean tabSorting = plugin.getConfigManager().getTab().getBoolean("sorting.enabled", true);
        ItemStack sortToggle = createToggleItem("ᴛᴀʙ sᴏʀᴛɪɴɢ", tabSorting);

        // Toggle Mini Font
        boolean miniFont = plugin.getConfig().getBoolean("settings.mini-font", true);
        ItemStack fontToggle = createToggleItem("ᴍɪɴɪ ғᴏɴᴛ", miniFont);

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.displayName(mm.deserialize("<red><bold>ʙᴀᴄᴋ</bold></red>"));
        back.setItemMeta(backMeta);

        // These positions must match the slot-to-key mapping in onInventoryClick. Slot 13 is left
        // as glass, slot 15 is mini font and slot 16 is sorting.
        inv.setItem(10, sbToggle);
        inv.setItem(11, tabToggle);
        inv.setItem(12, chatToggle);
        inv.setItem(14, numToggle);
        inv.setItem(15, fontToggle);
        inv.setItem(16, sortToggle);
        inv.setItem(22, back);

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f, 1.8f);
        player.openInventory(inv);
    }

    /**
     * Holds the email and token given to startPendingSync until one of the confirmation buttons
     * consumes them.
     */
    private static class SyncSession {
        final String email;
        final String token;

        SyncSession(String email, String token) {
            this.email = email;
            this.token = token;
        }
    }

    /**
     * One entry per player UUID; a second startPendingSync for the same player replaces the
     * earlier session. Only clicks on slots 11, 15 or 22 of the confirm menu remove an entry, so
     * closing the menu any other way keeps the session and it can be reopened.
     */
    private final Map<UUID, SyncSession> pendingSessions = new HashMap<>();

    /**
     * Stores a pending sync session and opens the confirmation menu.
     */
    public void startPendingSync(Player player, String email, String token) {
        // Stored before opening because openSyncConfirmMenu reads the session from this map.
        pendingSessions.put(player.getUniqueId(), new SyncSession(email, token));
        openSyncConfirmMenu(player);
    }

    public void openSyncConfirmMenu(Player player) {
        SyncSession session = pendingSessions.get(player.getUniqueId());
        // Without a stored session there is nothing to confirm, so any open inventory is closed
        // instead.
        if (session == null) {
            player.closeInventory();
            return;
        }

        String title = "<dark_gray><bold>ʙᴏᴀʀᴅʏ » sʏɴᴄ ᴄᴏɴғɪʀᴍ</bold></dark_gray>";
        Inventory inv = Bukkit.createInventory(null, 27, mm.deserialize(title));
        menus.add(inv);
        fillGlass(inv);

        // Head
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
        if (skullMeta != null) {
            skullMeta.setOwningPlayer(player);
            skullMeta.displayName(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>sʏɴᴄ ᴀᴄᴄᴏᴜɴᴛ?</bold></gradient>"));

            // Shows the part before the first "@": "user@host" gives "user". A value without "@"
            // is shown whole.
            String name = session.email;
            if (name.contains("@")) {
                name = name.substring(0, name.indexOf("@"));
            }

            // The empty string produces a blank spacer line in the lore.
            skullMeta.lore(Arrays.asList(
                    mm.deserialize("<gray>ᴇᴍᴀɪʟ: <white>" + session.email),
                    mm.deserialize("<gray>ᴜsᴇʀ: <white>" + name),
                    mm.deserialize(""),
                    mm.deserialize("<gray>sʏɴᴄ ᴡɪᴛʜ <green>ᴅᴀᴛᴀʙᴀsᴇ <gray>ᴏʀ <red>ɴᴏᴛ?")));
            head.setItemMeta(skullMeta);
        }

        // Download Cloud Settings
        ItemStack download = new ItemStack(Material.LIME_CONCRETE);
        ItemMeta dlMeta = download.getItemMeta();
        dlMeta.displayName(mm.deserialize("<green><bold>ᴅᴏᴡɴʟᴏᴀᴅ ᴄʟᴏᴜᴅ ᴄᴏɴғɪɢ</bold></green>"));
        dlMeta.lore(Arrays.asList(
                mm.deserialize("<gray>ᴄᴏɴғɪʀᴍs ʟᴏɢɪɴ ᴀɴᴅ sʏɴᴄs"),
                mm.deserialize("<gray>ᴄʟᴏᴜᴅ ғɪʟᴇs ᴛᴏ ᴛʜɪs sᴇʀᴠᴇʀ."),
                mm.deserialize(""),
                mm.deserialize("<yellow>ᴄʟɪᴄᴋ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ (sʏɴᴄ ᴄʟᴏᴜᴅ ᴛᴏ ʟᴏᴄᴀʟ)")));
        download.setItemMeta(dlMeta);

        // Upload Cloud Settings
        ItemStack upload = new ItemStack(Material.ORANGE_CONCRETE);
        ItemMeta ulMeta = upload.getItemMeta();
        ulMeta.displayName(mm.deserialize("<yellow><bold>ᴏᴠᴇʀᴡʀɪᴛᴇ ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ</bold></yellow>"));
        ulMeta.lore(Arrays.asList(
                mm.deserialize("<gray>ᴄᴏɴғɪʀᴍs ʟᴏɢɪɴ ᴀɴᴅ sᴀᴠᴇs"),
                mm.deserialize("<gray>ʟᴏᴄᴀʟ ғɪʟᴇs ᴛᴏ ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ."),
                mm.deserialize(""),
                mm.deserialize("<yellow>ᴄʟɪᴄᴋ ᴛᴏ ᴏᴠᴇʀᴡʀɪᴛᴇ (ᴜᴘʟᴏᴀᴅ ʟᴏᴄᴀʟ ᴛᴏ ᴄʟᴏᴜᴅ)")));
        upload.setItemMeta(ulMeta);

        // Cancel
        ItemStack cancel = new ItemStack(Material.RED_CONCRETE);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.displayName(mm.deserialize("<red><bold>ᴄᴀɴᴄᴇʟ / ᴀʙᴏʀᴛ</bold></red>"));
        cancelMeta.lore(Arrays.asList(
                mm.deserialize("<gray>ᴀʙᴏʀᴛs ᴛʜᴇ ʟᴏɢɪɴ ᴘʀᴏᴄᴇss."),
                mm.deserialize("<gray>ᴅᴏᴇs ɴᴏᴛ sʏɴᴄ ᴏʀ sᴀᴠᴇ ᴛᴏᴋᴇɴ."),
                mm.deserialize(""),
                mm.deserialize("<red>ᴄʟɪᴄᴋ ᴛᴏ ᴀʙᴏʀᴛ ʟᴏɢɪɴ")));
        cancel.setItemMeta(cancelMeta);

        // The head sits in the centre slot as information only; slots 11, 15 and 22 must match the
        // handler's button slots.
        inv.setItem(13, head);
        inv.setItem(11, download);
        inv.setItem(15, upload);
        inv.setItem(22, cancel);

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.5f, 1.2f);
        player.openInventory(inv);
    }

    /**
     * Shows lime dye and a green "on" when enabled, gray dye and a red "off" otherwise; for
     * example, enabled false gives gray dye with lore "currently: off".
     */
    private ItemStack createToggleItem(String name, boolean enabled) {
        ItemStack item = new ItemStack(enabled ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>" + name + "</bold></gradient>"));
        meta.lore(Arrays.asList(
                mm.deserialize("<gray>ᴄᴜʀʀᴇɴᴛʟʏ: " + (enabled ? "<green>ᴏɴ" : "<red>ᴏғғ")),
                mm.deserialize("<yellow>ᴄʟɪᴄᴋ ᴛᴏ sᴡɪᴛᴄʜ")));
        item.setItemMeta(meta);
        return item;
    }

    private void fillGlass(Inventory inv) {
        // A single glass item with a blank display name is set into each index from 0 to getSize()
        // - 1, which covers all 27 slots here.
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        if (glassMeta != null) {
            glassMeta.displayName(Component.empty());
            glass.setItemMeta(glassMeta);
        }
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, glass);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Serialising to plain text drops the MiniMessage tags, so
        // "<dark_gray><bold>ʙᴏᴀʀᴅʏ</bold></dark_gray>" becomes "ʙᴏᴀʀᴅʏ", which matches the strings
        // compared below. A title change must be made in both places.
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());

        if (menus.contains(event.getView().getTopInventory())
                && (title.equals("ʙᴏᴀʀᴅʏ") || title.equals("ʙᴏᴀʀᴅʏ » sᴇᴛᴛɪɴɢs") || title.equals("ʙᴏᴀʀᴅʏ » sʏɴᴄ ᴄᴏɴғɪʀᴍ"))) {
            // Cancelled before any checks, so clicks from non-players and clicks in the player's
            // own inventory below the menu (raw slots 27 and up, which match no button) also move
            // nothing.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player))
                return;

            int slot = event.getRawSlot();

            if (title.equals("ʙᴏᴀʀᴅʏ » sʏɴᴄ ᴄᴏɴғɪʀᴍ")) {
                // A missing session, for example after a button has already consumed it, just
                // closes the menu.
                SyncSession session = pendingSessions.get(player.getUniqueId());
                if (session == null) {
                    player.closeInventory();
                    return;
                }
                // Only the three buttons consume the pending session
                if (slot == 11 || slot == 15 || slot == 22) {
                    // Removed before any work starts, so a repeated click finds no session and
                    // only closes the inventory.
                    pendingSessions.remove(player.getUniqueId());
                }

                if (slot == 11) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    player.closeInventory();

                    // The token is saved and the database enabled before the pull is scheduled,
                    // and both stay saved even if the pull fails.
                    plugin.getConfig().set("database.token", session.token);
                    plugin.getConfig().set("database.enabled", true);
                    plugin.saveConfig();
                    player.sendMessage(mm.deserialize(
                            "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>sᴜᴄᴄᴇssғᴜʟʟʏ ᴄᴏɴɴᴇᴄᴛᴇᴅ ᴛᴏ cloud.example!"));

                    // Pull
                    player.sendMessage(mm.deserialize(
                            "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ᴅᴏᴡɴʟᴏᴀᴅɪɴɢ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs ғʀᴏᴍ ᴄʟᴏᴜᴅ..."));
                    // The pull runs off the main thread. reloadAll, the messages and the sound are
                    // handed back to the main thread with runTask. A failure only reports the
                    // exception message to the player.
                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                        try {
                            plugin.getConfigManager().pullFromDatabase();
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                plugin.getConfigManager().reloadAll();
                                player.sendMessage(mm.deserialize(
                                        "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>sᴜᴄᴄᴇssғᴜʟʟʏ ᴅᴏᴡɴʟᴏᴀᴅᴇᴅ ᴀɴᴅ sʏɴᴄᴇᴅ ᴄʟᴏᴜᴅ ᴄᴏɴғɪɢs!"));
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
                            });
                        } catch (Exception e) {
                            Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(mm.deserialize(
                                    "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ғᴀɪʟᴇᴅ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ: "
                                            + e.getMessage())));
                        }
                    });

                } else if (slot == 15) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    player.closeInventory();

                    plugin.getConfig().set("database.token", session.token);
                    plugin.getConfig().set("database.enabled", true);
                    plugin.saveConfig();
                    player.sendMessage(mm.deserialize(
                            "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>sᴜᴄᴄᴇssғᴜʟʟʏ ᴄᴏɴɴᴇᴄᴛᴇᴅ ᴛᴏ cloud.example!"));
                    player.sendMessage(mm.deserialize(
                            "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ᴜᴘʟᴏᴀᴅɪɴɢ ʟᴏᴄᴀʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs ᴛᴏ ᴄʟᴏᴜᴅ..."));
                    // Same order as the download path, but nothing is reloaded afterwards because
                    // the local files are what was sent.
                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                        try {
                            plugin.getConfigManager().pushToDatabase();
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.sendMessage(mm.deserialize(
                                        "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>sᴜᴄᴄᴇssғᴜʟʟʏ ᴜᴘʟᴏᴀᴅᴇᴅ ʟᴏᴄᴀʟ ᴄᴏɴғɪɢs ᴛᴏ ᴄʟᴏᴜᴅ!"));
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
                            });
                        } catch (Exception e) {
                            Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(mm.deserialize(
                                    "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ғᴀɪʟᴇᴅ ᴛᴏ ᴜᴘʟᴏᴀᴅ: " + e.getMessage())));
                        }
                    });

                } else if (slot == 22) {
                    // The session has already been removed above and nothing is written to the
                    // config, so the token is discarded.
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 0.8f);
                    player.closeInventory();
                    player.sendMessage(mm.deserialize(
                            "<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ʟᴏɢɪɴ ᴀʙᴏʀᴛᴇᴅ! <gray>ᴀᴄᴄᴏᴜɴᴛ ᴡᴀs ɴᴏᴛ ʟɪɴᴋᴇᴅ."));
                }
                // Without this return, confirm-menu clicks would fall into the else branch below,
                // which treats every other title as the settings menu.
                return;
            }

            // Only three titles pass the check above, so the else branch is the settings menu.
            if (title.equals("ʙᴏᴀʀᴅʏ")) {
                if (slot == 11) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    openSettingsMenu(player);
                } else if (slot == 15) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    // Closed before the reload runs.
                    player.closeInventory();
                    plugin.getCommandManager().performReload(player);
                }
            } else {
                if (slot == 22) {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 0.8f);
                    openMainMenu(player);
                    return;
                }

                // Slots without a key (glass, slot 13, the player's own inventory) leave key null,
                // so the click does nothing beyond being cancelled.
                String key = null;
                if (slot == 10)
                    key = "settings.scoreboard";
                else if (slot == 11)
                    key = "settings.tab";
                else if (slot == 12)
                    key = "settings.chat-formatting";
                else if (slot == 14)
                    key = "settings.show-numbers";
                else if (slot == 15)
                    key = "settings.mini-font";
                else if (slot == 16)
                    key = "tab.sorting.enabled";

                if (key != null) {
                    final String finalKey = key;
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.2f);

                    // The flip and refresh run 3 ticks later on the main thread, outside the click
                    // event. The task ends by reopening the menu so it shows the new value.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // The "tab." prefix only marks this toggle. The value actually flipped is
                        // "sorting.enabled" in the tab config, which is saved separately from the
                        // main config.
                        if (finalKey.startsWith("tab.sorting")) {
                            boolean current = plugin.getConfigManager().getTab().getBoolean("sorting.enabled", true);
                            plugin.getConfigManager().getTab().set("sorting.enabled", !current);
                            plugin.getConfigManager().saveTab();
                        } else {
                            // A key missing from the config is read with the default the menu
                            // shows: off for score numbers, on for the rest.
                            boolean current = plugin.getConfig().getBoolean(finalKey, !finalKey.endsWith("show-numbers"));
                            plugin.getConfig().set(finalKey, !current);
                            plugin.saveConfig();
                        }

                        // "settings.scoreboard", "settings.show-numbers" and "settings.mini-font"
                        // rebuild the board for every online player. "settings.tab" and
                        // "settings.chat-formatting" trigger no refresh here. The sorting key only
                        // re-sorts.
                        if (finalKey.contains("scoreboard") || finalKey.contains("numbers")
                                || finalKey.contains("mini-font")) {
                            plugin.getScoreboardManager().clearAll();
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                plugin.getScoreboardManager().setupBoard(p);
                            }
                        } else if (finalKey.contains("sorting")) {
                            plugin.getScoreboardManager().updateAllSorting();
                        }

                        // Rebuilt from the config rather than edited in place, so the toggle items
                        // read back the value just saved.
                        openSettingsMenu(player);
                    }, 3L);
                }
            }
        }
    }
}
