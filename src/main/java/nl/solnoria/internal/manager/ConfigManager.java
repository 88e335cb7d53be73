package nl.solnoria.internal.manager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;

import nl.solnoria.Boardy;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns config.yml (through the plugin) and the three files beside it: messages.yml, scoreboard.yml
 * and tab.yml, which are also what the cloud database syncs.
 */
public class ConfigManager {

    private static final List<String> SYNCED = List.of("messages.yml", "scoreboard.yml", "tab.yml");

    private final Boardy plugin;
    private FileConfiguration messages;
    private FileConfiguration scoreboard;
    private FileConfiguration tab;

    public ConfigManager(Boardy plugin) {
        this.plugin = plugin;
        reloadAll();
    }

    /**
     * Writes any default file that is missing, then reads all four again, so edits on disk take
     * effect.
     */
    public void reloadAll() {
        plugin.saveDefaultConfig();
        for (String name : SYNCED) {
            if (!new File(plugin.getDataFolder(), name).exists()) plugin.saveResource(name, false);
        }
        plugin.reloadConfig();
        messages = load("messages.yml");
        scoreboard = load("scoreboard.yml");
        tab = load("tab.yml");
    }

    private FileConfiguration load(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    public FileConfiguration getMessages() { return messages; }
    public FileConfiguration getScoreboard() { return scoreboard; }
    public FileConfiguration getTab() { return tab; }

    /**
     * Callers hand the result straight to MiniMessage, so a missing path shows up as its own name.
     */
    public String getMessage(String path) {
        return messages.getString(path, path);
    }

    public void saveTab() {
        try {
            tab.save(new File(plugin.getDataFolder(), "tab.yml"));
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save tab.yml", e);
        }
    }

    /**
     * Overwrites each synced file with the stored copy; a file the database doesn't have stays as
     * it is. It doesn't reload: callers do that on the main thread.
     */
    public void pullFromDatabase() throws Exception {
        for (String name : SYNCED) {
            HttpResponse<byte[]> response = send(name, HttpRequest.newBuilder().GET());
            if (response.statusCode() == 200) {
                Files.write(new File(plugin.getDataFolder(), name).toPath(), response.body());
            } else if (response.statusCode() != 404) {
                throw new Exception("HTTP " + response.statusCode());
            }
        }
    }

    public void pushToDatabase() throws Exception {
        for (String name : SYNCED) {
            HttpRequest.BodyPublisher file = HttpRequest.BodyPublishers.ofFile(new File(plugin.getDataFolder(), name).toPath());
            HttpResponse<byte[]> response = send(name, HttpRequest.newBuilder().PUT(file));
            if (response.statusCode() != 200) throw new Exception("HTTP " + response.statusCode());
        }
    }

    private HttpResponse<byte[]> send(String name, HttpRequest.Builder request) throws Exception {
        String apiUrl = plugin.getConfig().getString("database.url", "https://sync.example");
        String token = plugin.getConfig().getString("database.token", "");
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();
        return client.send(request.uri(URI.create(apiUrl + "/api/configs/" + name + "?token=" + token))
                .header("User-Agent", "Boardy-Plugin/1.0")
                .timeout(Duration.ofSeconds(4))
                .build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
