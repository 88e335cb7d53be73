/*
 * Checks that a reload recreates missing files and reads edited ones, that mini-font can be
 * switched off, and how the font conversion treats tags, placeholders and lone percent signs.
 */
package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import nl.solnoria.internal.util.FontUtil;

import org.junit.jupiter.api.Test;

class ConfigTest extends PluginTest {

    @Test
    void reloadWritesMissingFilesAndReadsEditedOnes() throws Exception {
        start();
        run("join Alex");
        // Deleting tab.yml first checks that the reload writes back any default file that is
        // missing.
        assertTrue(file("tab.yml").delete());
        write("scoreboard.yml", "title: Edited\nlines:\n  - first line\n");
        write("messages.yml", "reload: reloaded\n");
        run("Alex /boardy reload");
        assertTrue(file("tab.yml").exists());
        assertTrue(show("Alex").startsWith("sidebar: ᴇᴅɪᴛᴇᴅ\n  ғɪʀsᴛ ʟɪɴᴇ\nheader"), show("Alex"));
        assertTrue(player("Alex").messages.contains("reloaded"));

        // A message missing from messages.yml shows its path.
        run("Alex /boardy tab off");
        assertEquals("settings-updated", last("Alex"));
    }

    @Test
    void miniFontOffShowsPlainLetters() throws Exception {
        settings = "  mini-font: false\n";
        start();
        run("join Alex");
        assertTrue(show("Alex").contains("  Name: %player_name%\n"), show("Alex"));
    }

    @Test
    void miniFontConvertsLettersOutsideTagsAndPlaceholders() {
        // Text inside the tags, the hover's Hi included, stays as it is, and the outer Hi becomes
        // small capitals. %player_name% is copied whole. In 5% the percent sign is followed by a
        // space, so it is not a placeholder and stays. Q and f change, while s and x have no small
        // capital.
        assertEquals("<hover:show_text:'<gray>Hi'>ʜɪ %player_name% 5% ǫ ғ s x</hover>",
                FontUtil.toMiniFont("<hover:show_text:'<gray>Hi'>Hi %player_name% 5% Q f s x</hover>"));
    }
}
