/*
 * Checks the plugin's life cycle. Enabling writes all four config files, logs the start message
 * and starts bStats. An operator's join shows the sidebar and, after a delay, a banner on the
 * console. Disabling removes the sidebar and logs a message, and a second start over the same
 * folder does not show the banner again.
 */
package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void enableWritesFilesShowsBannerOnceAndDisableClearsBoards() throws Exception {
        // A copy-on-write list, since log records may be published from other threads while the
        // test reads it.
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // Held here, so the plug-in gets this same logger.
        Logger logger = Logger.getLogger("Boardy");
        logger.addHandler(handler);
        try {
            start();
            for (String name : List.of("config.yml", "messages.yml", "scoreboard.yml", "tab.yml")) assertTrue(file(name).exists(), name);
            assertTrue(log.contains("Boardy plugin enabled successfully!"));
            assertTrue(Files.readString(dir.resolve("plugins/bStats/config.yml")).contains("serverUuid"), "bStats started");

            run("join Alex op");
            assertTrue(show("Alex").startsWith("sidebar: ʙᴏᴀʀᴅʏ\n  -------------\n"), show("Alex"));
            // Forty ticks give the delayed banner time to reach the console.
            server.tick(40);
            assertTrue(server.server.getConsoleSender().messages.contains("🌟 ᴛʜᴀɴᴋ ʏᴏᴜ ғᴏʀ ᴄʜᴏᴏsɪɴɢ ʙᴏᴀʀᴅʏ! 🌟"));

            server.stop();
            assertFalse(show("Alex").contains("sidebar"));
            assertTrue(log.contains("Boardy plugin disabled."));

            start();
            server.tick(40);
            assertEquals(List.of(), server.server.getConsoleSender().messages, "the banner shows once");
        } finally {
            // The logger is shared by name across the JVM, so the handler is removed to keep it
            // out of later tests.
            logger.removeHandler(handler);
        }
    }
}
