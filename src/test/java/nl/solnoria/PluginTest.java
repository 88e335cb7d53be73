package nl.solnoria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;
import standin.Web;

/**
 * Runs Boardy in the stand-in server as it loads it from plugins/, with the update site and the
 * cloud database pointed at the web stand-in on localhost.
 */
abstract class PluginTest {

    @TempDir
    Path dir;
    StandIn server;
    Boardy plugin;
    Web web;
    /** Lines under "settings:" that config.yml starts with, indented by two spaces. */
    String settings = "";

    Boardy start(String... with) throws Exception {
        if (web == null) {
            web = new Web(0, "9.9.9", Map.of("tok1", "alex@example.com"), 4096);
            write("config.yml", "settings:\n" + settings + "  update-url: " + web.url() + "/v2/project/boardy/version\ndatabase:\n  url: " + web.url() + "\n");
        }
        server = new StandIn(List.of(with));
        plugin = (Boardy) server.load(getClass().getClassLoader(), dir.resolve("plugins").toFile());
        server.enable(plugin);
        return plugin;
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        if (web != null) web.http.stop(0);
    }

    File file(String name) {
        return dir.resolve("plugins/Boardy/" + name).toFile();
    }

    void write(String name, String text) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    /** Runs console lines, each followed by its async work and one tick. */
    void run(String... lines) throws Exception {
        for (String line : lines) {
            server.line(line);
            settle();
        }
    }

    void settle() throws Exception {
        server.scheduler.awaitAsync();
        server.tick(1);
    }

    /** Ticks until the condition holds, for work on threads the server does not track. */
    void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            server.tick(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    Player player(String name) {
        return server.player(name);
    }

    String show(String name) {
        return server.show(player(name));
    }

    String last(String name) {
        List<String> messages = player(name).messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
