package nl.solnoria.internal.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.solnoria.Boardy;

/**
 * Asks the update site for the latest version once, so operators can be told when they join.
 */
public class UpdateChecker {

    private final Boardy plugin;
    // Set from the async check and read on the main thread.
    private volatile boolean updateAvailable = false;

    public UpdateChecker(Boardy plugin) {
        this.plugin = plugin;
    }

    /**
     * Uses the same request and version match as /boardy version, off the main thread.
     */
    public void checkForUpdates() {
        String url = plugin.getConfig().getString("settings.update-url", "https://api.modrinth.com/v2/project/boardy/version");
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .header("User-Agent", "Boardy-Plugin/1.0 (example-dev)")
                        .build();
                HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) throw new Exception("HTTP " + response.statusCode());

                Matcher m = Pattern.compile("\"version_number\":\"([^\"]+)\"").matcher(response.body());
                updateAvailable = m.find() && !m.group(1).equalsIgnoreCase(plugin.getDescription().getVersion());
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            }
        });
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
