/*
 * Covers the network features against a local web server. These are the version command's answers
 * for a newer, an equal and an unreachable update site, the operators' join notices, and the cloud
 * database's login menu, upload, download, storage, toggle and logout. Replies that arrive from
 * threads the scheduler does not track are waited for with until().
 */
package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class NetworkTest extends PluginTest {

    @Test
    void versionAgainstTheUpdateSite() throws Exception {
        start();
        run("join Alex");
        List<String> seen = player("Alex").messages;
        run("Alex /boardy version");
        // The version reply comes from a thread the scheduler does not track, so settle() alone
        // cannot wait for it.
        until(() -> seen.contains("ʙᴏᴀʀᴅʏ » ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ"));
        // The web server reports 9.9.9 while the plugin is 1.0.0, so a newer version is announced.
        assertTrue(seen.contains("» ʟᴀᴛᴇsᴛ: 9.9.9") && seen.contains("ʙᴏᴀʀᴅʏ » ᴀ ɴᴇᴡ ᴠᴇʀsɪᴏɴ ɪs ᴏᴜᴛ: 9.9.9 (ʏᴏᴜ ʜᴀᴠᴇ 1.0.0)"), seen.toString());

        web.latest = "1.0.0";
        run("Alex /boardy version");
        until(() -> seen.contains("ʙᴏᴀʀᴅʏ » ʏᴏᴜ ᴀʀᴇ ʀᴜɴɴɪɴɢ ᴛʜᴇ ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ (1.0.0)"));

        // With the server stopped the request fails, and the reply shows Unknown and a notice that
        // the site could not be reached.
        web.http.stop(0);
        seen.clear();
        run("Alex /boardy version");
        until(() -> seen.contains("» ʟᴀᴛᴇsᴛ: Unknown"));
        assertTrue(seen.contains("ʙᴏᴀʀᴅʏ » ᴄᴏᴜʟᴅ ɴᴏᴛ ʀᴇᴀᴄʜ ᴛʜᴇ ᴜᴘᴅᴀᴛᴇ sɪᴛᴇ."));
    }

    @Test
    void operatorsGetTheJoinNotices() throws Exception {
        start();
        // Lets the startup update check finish before anyone joins.
        settle();
        run("join Alex op", "join Bo");
        // Counted from the tick after the joins, the first notice arrives on the 58th tick and the
        // update notice twenty ticks later; only the operator gets them.
        server.tick(57);
        assertEquals(List.of(), player("Alex").messages);
        server.tick(1);
        // PlaceholderAPI was not started here, so the notice that it is missing comes first.
        assertEquals(List.of("ʙᴏᴀʀᴅʏ » ᴘʟᴀᴄᴇʜᴏʟᴅᴇʀᴀᴘɪ ɪs ᴍɪssɪɴɢ. ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ"), player("Alex").messages);
        server.tick(20);
        assertEquals("ʙᴏᴀʀᴅʏ » ᴀ ɴᴇᴡ ᴜᴘᴅᴀᴛᴇ ɪs ᴀᴠᴀɪʟᴀʙʟᴇ! ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ", last("Alex"));
        assertEquals(List.of(), player("Bo").messages);
    }

    @Test
    void loginMenuUploadsDownloadsAndCancels() throws Exception {
        start();
        run("join Alex", "Alex /boardy database login");
        assertTrue(last("Alex").contains("/boardy database login <ᴛᴏᴋᴇɴ>"));
        run("Alex /boardy database login nope");
        assertEquals("ʙᴏᴀʀᴅʏ » ғᴀɪʟᴇᴅ ᴛᴏ ᴄᴏɴɴᴇᴄᴛ: ɪɴᴠᴀʟɪᴅ ᴏʀ ᴇxᴘɪʀᴇᴅ ᴛᴏᴋᴇɴ!", last("Alex"));

        run("Alex /boardy database login tok1");
        assertTrue(show("Alex").contains("13 PLAYER_HEAD sʏɴᴄ ᴀᴄᴄᴏᴜɴᴛ? | ᴇᴍᴀɪʟ: alex@example.com | ᴜsᴇʀ: alex |"), show("Alex"));
        run("click Alex 22");
        // Slot 22 cancels: the menu closes and the token is not stored.
        assertNull(player("Alex").getOpenInventory());
        assertEquals("", plugin.getConfig().getString("database.token", ""));

        // Slot 15 uploads the local files and saves the token.
        run("Alex /boardy database login tok1", "click Alex 15");
        assertEquals("ʙᴏᴀʀᴅʏ » sᴜᴄᴄᴇssғᴜʟʟʏ ᴜᴘʟᴏᴀᴅᴇᴅ ʟᴏᴄᴀʟ ᴄᴏɴғɪɢs ᴛᴏ ᴄʟᴏᴜᴅ!", last("Alex"));
        assertEquals("tok1", plugin.getConfig().getString("database.token"));

        String uploaded = Files.readString(file("scoreboard.yml").toPath());
        write("scoreboard.yml", "lines:\n  - local\n");
        // Slot 11 downloads, replacing the local edit with the copy uploaded above.
        run("Alex /boardy database login tok1", "click Alex 11");
        assertEquals("ʙᴏᴀʀᴅʏ » sᴜᴄᴄᴇssғᴜʟʟʏ ᴅᴏᴡɴʟᴏᴀᴅᴇᴅ ᴀɴᴅ sʏɴᴄᴇᴅ ᴄʟᴏᴜᴅ ᴄᴏɴғɪɢs!", last("Alex"));
        assertEquals(uploaded, Files.readString(file("scoreboard.yml").toPath()));
        // Twenty ticks let the sidebar timer show the downloaded lines.
        server.tick(20);
        assertTrue(show("Alex").contains("  ʜᴀᴠᴇ ғᴜɴ!\n"), show("Alex"));
    }

    @Test
    void logoutToggleAndStorage() throws Exception {
        start();
        run("join Alex", "Alex /boardy database storage");
        assertEquals("ʙᴏᴀʀᴅʏ » ɴᴏᴛ ʟᴏɢɢᴇᴅ ɪɴ. ʀᴜɴ /boardy database login <token>", last("Alex"));
        run("Alex /boardy database toggle");
        assertEquals("ʙᴏᴀʀᴅʏ » ɴᴏ ᴛᴏᴋᴇɴ ᴄᴏɴғɪɢᴜʀᴇᴅ. ᴘʟᴇᴀsᴇ ʟᴏɢɪɴ ғɪʀsᴛ!", last("Alex"));

        run("Alex /boardy database login tok1", "click Alex 15", "Alex /boardy database storage");
        // Used space is the sum of the three synced files, measured against the 4096 given to the
        // web server in start(). For example, 1024 bytes shows as 0.001 MB and 25.00%.
        long used = Files.size(file("messages.yml").toPath()) + Files.size(file("scoreboard.yml").toPath()) + Files.size(file("tab.yml").toPath());
        List<String> seen = player("Alex").messages;
        assertTrue(seen.contains("» ᴜsᴇᴅ: " + String.format("%.3f", used / 1048576.0) + " MB"), seen.toString());
        assertTrue(seen.contains("» ᴜsᴀɢᴇ: " + String.format("%.2f", used * 100.0 / 4096) + "%"), seen.toString());

        // Uploading turned the sync on, so the first toggle turns it off.
        write("scoreboard.yml", "lines:\n  - local\n");
        run("Alex /boardy database toggle");
        assertFalse(plugin.getConfig().getBoolean("database.enabled", false));
        assertTrue(Files.readString(file("scoreboard.yml").toPath()).contains("local"), "off keeps local files");
        run("Alex /boardy database toggle");
        assertTrue(show("Alex").contains("  ʜᴀᴠᴇ ғᴜɴ!\n"), "on pulls and reloads");

        // Logout clears the stored token to an empty string.
        run("Alex /boardy database logout");
        assertEquals("", plugin.getConfig().getString("database.token"));
    }
}
