/*
 * Exercises the features players see, end to end: sidebar, tab list, chat, private messages,
 * menus, commands and tab completion. Each test starts the plugin, feeds console lines through
 * run() and advances ticks where a timer must fire. It then reads the rendered state back as text
 * through show() or the last chat line.
 */
package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

class FeaturesTest extends PluginTest {

    /**
     * Header line of the help text; the tests look for it among a player's messages to tell that
     * help was sent.
     */
    static final String HELP = "ʙᴏᴀʀᴅʏ | ʜᴇʟᴘ ᴍᴇɴᴜ";

    @Test
    void sidebarLinesRefreshShortenAndHideNumbers() throws Exception {
        start("PlaceholderAPI");
        run("join Alex");
        assertTrue(show("Alex").startsWith("sidebar: ʙᴏᴀʀᴅʏ\n  -------------\n  ɴᴀᴍᴇ: ᴀʟᴇx\n  ɢʀᴏᴜᴘ: ᴅᴇғᴀᴜʟᴛ\n\n  ʜᴀᴠᴇ ғᴜɴ!\nheader"), show("Alex"));
        run("group Alex admin");
        // With the tick that run() adds, this stops one tick short of the timer, and the next tick
        // reaches it. So the new group appears only on refresh, not when it changes.
        server.tick(18);
        assertTrue(show("Alex").contains("  ɢʀᴏᴜᴘ: ᴅᴇғᴀᴜʟᴛ\n"), "not before the interval");
        server.tick(1);
        assertTrue(show("Alex").contains("  ɢʀᴏᴜᴘ: ᴀᴅᴍɪɴ\n"), show("Alex"));

        // Logout reloads the files without a new board, so the timer must drop the extra lines.
        write("scoreboard.yml", "lines:\n  - one\n  - two\n");
        run("Alex /boardy database logout");
        server.tick(20);
        // Only the two lines of the rewritten file remain below the title.
        assertTrue(show("Alex").startsWith("sidebar: ʙᴏᴀʀᴅʏ\n  ᴏɴᴇ\n  ᴛᴡᴏ\nheader"), show("Alex"));

        run("Alex /boardy numbers on");
        // Numbers count down from the top: with two lines, the first shows 2 and the last 1.
        assertTrue(show("Alex").contains("  ᴏɴᴇ  2\n  ᴛᴡᴏ  1\n"), show("Alex"));
    }

    @Test
    void tabHeaderFooterAndOrderByGroupWeights() throws Exception {
        start("PlaceholderAPI");
        // Appends a group named odd whose weight is the text heavy, not a number.
        write("tab.yml", Files.readString(file("tab.yml").toPath()) + "    odd: heavy\n");
        run("group Alex admin <red>Admin", "group Bo vip", "group Cy unlisted", "group Dee odd");
        run("/boardy reload", "join Alex", "join Bo", "join Cy", "join Dee");
        server.tick(20);
        // Rows run from heaviest to lightest: Cy at 999, then admin, then vip, then Dee at 0. The
        // admin prefix loses its colour tag and turns to small capitals, while names stay as
        // typed.
        String tab = show("Bo");
        assertTrue(tab.contains("header: ʙᴏᴀʀᴅʏ\nᴡᴇʟᴄᴏᴍᴇ, ʙᴏ\nfooter: ᴇɴᴊᴏʏ ʏᴏᴜʀ sᴛᴀʏ!\n"), tab);
        // A group missing from tab.yml weighs 999, one whose weight is no number 0.
        assertTrue(tab.endsWith("tab:\n  Cy\n  ᴀᴅᴍɪɴ • Alex\n  Bo\n  Dee\n"), tab);

        // With sorting off, the weights no longer apply, so Cy moves from first to third.
        run("Bo /boardy settings sort off");
        assertTrue(show("Bo").endsWith("tab:\n  ᴀᴅᴍɪɴ • Alex\n  Bo\n  Cy\n  Dee\n"), show("Bo"));
    }

    @Test
    void chatFormatEscapesPlayerTextAndCanBeTurnedOff() throws Exception {
        start("PlaceholderAPI");
        run("join Alex", "join Bo", "Alex hi <red>there");
        // Only the sender's name is converted; the typed tag is shown as text, not applied.
        assertEquals("ᴀʟᴇx » hi <red>there", last("Bo"));
        assertEquals("ᴀʟᴇx » hi <red>there", server.server.getConsoleSender().messages.get(0));
        run("Alex /boardy chat off", "Alex plain");
        assertEquals("<Alex> plain", last("Bo"));
    }

    @Test
    void privateMessagesAndReplies() throws Exception {
        start("PlaceholderAPI");
        run("join Alex", "join Bo", "join Cy", "Alex /msg Bo hello there");
        assertEquals("ᴛᴏ ʙᴏ » hello there", last("Alex"));
        assertEquals("ғʀᴏᴍ ᴀʟᴇx » hello there", last("Bo"));
        assertEquals(List.of(Sound.BLOCK_NOTE_BLOCK_BELL), player("Bo").sounds);
        // /r goes to whoever last messaged the sender, and its tag also stays literal.
        run("Bo /r <b>back");
        assertEquals("ғʀᴏᴍ ʙᴏ » <b>back", last("Alex"));

        run("Alex /msg Bo");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴜsᴀɢᴇ: /ᴍsɢ <ᴘʟᴀʏᴇʀ> <ᴍᴇssᴀɢᴇ>", last("Alex"));
        run("Alex /reply");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴜsᴀɢᴇ: /ʀ <ᴍᴇssᴀɢᴇ>", last("Alex"));
        run("Alex /msg Nobody hi");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴛʜᴀᴛ ᴘʟᴀʏᴇʀ ɪs ɴᴏᴛ ᴏɴʟɪɴᴇ.", last("Alex"));
        run("Alex /msg Alex hi");
        assertEquals("ʙᴏᴀʀᴅʏ » ʏᴏᴜ ᴄᴀɴɴᴏᴛ ᴍᴇssᴀɢᴇ ʏᴏᴜʀsᴇʟғ.", last("Alex"));
        run("Cy /r hi");
        assertEquals("ʙᴏᴀʀᴅʏ » ʏᴏᴜ ʜᴀᴠᴇ ɴᴏʙᴏᴅʏ ᴛᴏ ʀᴇᴘʟʏ ᴛᴏ.", last("Cy"));
        run("quit Bo", "Alex /r hi");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴛʜᴀᴛ ᴘʟᴀʏᴇʀ ɪs ɴᴏᴛ ᴏɴʟɪɴᴇ.", last("Alex"));
    }

    @Test
    void menusToggleEverySettingAndGoBack() throws Exception {
        start();
        run("join Alex", "Alex /boardy");
        assertTrue(show("Alex").contains("menu: ʙᴏᴀʀᴅʏ\n  11 COMPARATOR sᴇᴛᴛɪɴɢs | ᴄᴏɴғɪɢᴜʀᴇ ᴛʜᴇ sᴄᴏʀᴇʙᴏᴀʀᴅ\n  15 PAPER ʀᴇʟᴏᴀᴅ"), show("Alex"));
        run("click Alex 11");
        // Slots of the settings menu, mapped to the key each one flips.
        Map<Integer, String> toggles = Map.of(10, "settings.scoreboard", 11, "settings.tab", 12, "settings.chat-formatting",
                14, "settings.show-numbers", 15, "settings.mini-font", 16, "sorting.enabled");
        for (Map.Entry<Integer, String> toggle : toggles.entrySet()) {
            // The sorting switch is kept in tab.yml; every other switch is kept in config.yml.
            var config = toggle.getValue().startsWith("sorting") ? plugin.getConfigManager().getTab() : plugin.getConfig();
            // What the menu shows, so a key missing from config.yml must flip from its shown default.
            boolean before = show("Alex").contains("  " + toggle.getKey() + " LIME_DYE");
            run("click Alex " + toggle.getKey());
            server.tick(3);
            // Passing before as the default means an absent key counts as its shown state, so a
            // flip from that state is still required.
            assertEquals(!before, config.getBoolean(toggle.getValue(), before), toggle.getValue());
            String item = show("Alex").lines().filter(l -> l.startsWith("  " + toggle.getKey() + " ")).findFirst().orElseThrow();
            // A switch turned on shows lime dye and on; one turned off shows gray dye and off.
            assertTrue(item.contains(before ? "GRAY_DYE" : "LIME_DYE") && item.contains(before ? "ᴏғғ" : "ᴏɴ"), item);
        }
        assertTrue(Files.readString(file("tab.yml").toPath()).contains("enabled: false"));

        run("click Alex 22");
        assertTrue(show("Alex").contains("menu: ʙᴏᴀʀᴅʏ\n"), show("Alex"));
        // Slot 15 of the main menu reloads, and doing so closes the menu.
        run("click Alex 15");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴀʟʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs ʀᴇʟᴏᴀᴅᴇᴅ!", last("Alex"));
        assertEquals(null, player("Alex").getOpenInventory());

        // Another plug-in's inventory with the same title is left alone.
        player("Alex").openInventory(Bukkit.createInventory(null, 27, Component.text("ʙᴏᴀʀᴅʏ")));
        // The title is the same, yet the click opens no settings menu, so the plugin tells its own
        // menu apart by more than the title.
        run("click Alex 11");
        server.tick(3);
        assertFalse(show("Alex").contains("sᴇᴛᴛɪɴɢs"), show("Alex"));
    }

    @Test
    void settingCommandsReloadAndHelp() throws Exception {
        start();
        run("join Alex", "Alex /boardy settings tab off");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴛᴀʙʟɪsᴛ ɪs ɴᴏᴡ ᴅɪsᴀʙʟᴇᴅ", last("Alex"));
        assertFalse(plugin.getConfig().getBoolean("settings.tab", true));
        run("Alex /boardy sort off");
        assertTrue(Files.readString(file("tab.yml").toPath()).contains("enabled: false"));
        // A value other than on or off falls back to the help text.
        run("Alex /boardy tab maybe");
        assertTrue(player("Alex").messages.contains(HELP));

        player("Alex").messages.clear();
        run("Alex /boardy help");
        assertTrue(player("Alex").messages.contains(HELP));
        player("Alex").messages.clear();
        run("Alex /boardy nonsense");
        assertTrue(player("Alex").messages.contains(HELP));

        run("Alex /boardy reload");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴀʟʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs ʀᴇʟᴏᴀᴅᴇᴅ!", last("Alex"));
        assertTrue(player("Alex").sounds.contains(Sound.ENTITY_PLAYER_LEVELUP));
        assertTrue(show("Alex").contains("bossbar: ʙᴏᴀʀᴅʏ | ʀᴇʟᴏᴀᴅɪɴɢ..."), show("Alex"));
        // The bar reaches 100% thirteen ticks after the tick that run() adds, and it is gone on
        // the tick after that.
        server.tick(13);
        assertTrue(show("Alex").contains("bossbar: ʙᴏᴀʀᴅʏ | ʀᴇʟᴏᴀᴅɪɴɢ... 100%"), show("Alex"));
        server.tick(1);
        assertFalse(show("Alex").contains("bossbar"), show("Alex"));

        List<String> console = server.server.getConsoleSender().messages;
        run("/boardy reload");
        assertEquals("ʙᴏᴀʀᴅʏ » ᴀʟʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs ʀᴇʟᴏᴀᴅᴇᴅ!", console.get(console.size() - 1));
        run("/boardy help");
        // From the console, reload works but help is refused as player-only.
        assertEquals("ʙᴏᴀʀᴅʏ » ᴏɴʟʏ ᴘʟᴀʏᴇʀs ᴄᴀɴ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ.", console.get(console.size() - 1));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        run("join Alex", "join Bo");
        var alex = player("Alex");
        assertEquals(List.of("help", "reload", "settings", "version", "database"), server.tabComplete(alex, "boardy "));
        assertEquals(List.of("settings"), server.tabComplete(alex, "boardy se"));
        assertEquals(List.of("login", "logout"), server.tabComplete(alex, "boardy database lo"));
        assertEquals(List.of("numbers", "scoreboard", "tab", "chat", "sort"), server.tabComplete(alex, "boardy settings "));
        assertEquals(List.of("on", "off"), server.tabComplete(alex, "boardy settings tab "));
        // A setting name right after boardy completes its values, filtered by the typed prefix.
        assertEquals(List.of("off"), server.tabComplete(alex, "boardy chat of"));
        assertEquals(List.of("Bo"), server.tabComplete(alex, "msg B"));
        assertEquals(List.of(), server.tabComplete(alex, "r "));
    }
}
