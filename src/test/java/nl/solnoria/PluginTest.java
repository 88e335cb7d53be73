package nl.solnoria;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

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

    Boardy start(String... with) throws Exception {
        if (web == null) {
            web = new Web(0, "9.9.9", Map.of("tok1", "alex@example.com"), 4096);
            write("config.yml", "settings:\n  update-url: " + web.url() + "/v2/project/boardy/version\ndatabase:\n  url: " + web.url() + "\n");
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

    /** Runs console lines, then lets async work finish and one tick pass. */
    void run(String... lines) throws Exception {
        for (String line : lines) server.line(line);
        settle();
    }

    void settle() throws Exception {
        server.scheduler.awaitAsync();
        server.tick(1);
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
