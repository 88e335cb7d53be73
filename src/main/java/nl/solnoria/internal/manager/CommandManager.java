/*
 * Handles the plugin's main command and its tab completion, and also routes the msg and reply
 * commands to the messaging manager. onCommand dispatches on the first argument to help, reload,
 * version, database or setting toggles, and a bare command opens the main menu for players.
 * Setting toggles write booleans into the main or tab config and rebuild every online player's
 * scoreboard when a scoreboard-related setting changes. Network work for version checks and
 * cloud-database commands runs off the main thread, and each outcome is reported back through the
 * scheduler's runTask. performReload is shared by the reload subcommand and the database toggle.
 */
package nl.solnoria.internal.manager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.minimessage.MiniMessage;

import nl.solnoria.Boardy;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * One instance serves several registered commands as both executor and tab completer; the command
 * name, not the alias typed, decides which branch runs.
 */
public class CommandManager implements CommandExecutor, TabCompleter {

    private final Boardy plugin;
    /**
     * Single parser reused for every message; all strings passed to deserialize use MiniMessage
     * tag syntax, such as gradient, click and hover tags.
     */
    private final MiniMessage mm = MiniMessage.miniMessage();

    public CommandManager(Boardy plugin) { this.plugin = plugin; }

    private void send(CommandSender sender, String text) {
        String prefix = plugin.getConfigManager().getMessages().getString("prefix", "");
        sender.sendMessage(mm.deserialize(prefix + text));
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Lowercasing the registered name keeps the comparisons below case-insensitive, and any
        // alias of msg or reply still reaches the messaging manager.
        String cmd = command.getName().toLowerCase();

        // Messaging commands are delegated before the player check, so console senders reach them
        // too, and their boolean result is returned as-is to Bukkit, which shows the usage text
        // when it is false.
        if (cmd.equals("msg")) return plugin.getMessagingManager().handleMsg(sender, args);
        if (cmd.equals("reply")) return plugin.getMessagingManager().handleReply(sender, args);

        // Non-player senders can only run reload; any other input, including no arguments, gets
        // the player-only message. Returning true keeps Bukkit from also printing the usage line.
        if (!(sender instanceof Player player)) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                performReload(sender);
                return true;
            }
            sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("player-only")));
            return true;
        }

        // A bare command with no subcommand opens the main GUI instead of printing help.
        if (args.length == 0) {
            plugin.getGuiManager().openMainMenu(player);
            return true;
        }

        // Subcommand match is case-insensitive; anything unrecognised falls through to the help
        // listing.
        switch (args[0].toLowerCase()) {
            case "help" -> sendHelp(player);
            case "reload" -> performReload(player);
            case "version" -> checkVersion(player);

            case "database" -> handleDatabaseCommand(player, args);

            // Long form, for example /boardy settings tab off: args[1] names the setting and
            // args[2] is the value. With fewer than three arguments or an unknown setting name,
            // the settings menu opens instead of an error.
            case "settings" -> {
                if (args.length >= 3) {
                    switch (args[1].toLowerCase()) {
                        case "numbers" -> applySetting(player, "settings.show-numbers", args[2], "sᴄᴏʀᴇʙᴏᴀʀᴅ ɴᴜᴍʙᴇʀs");
                        case "scoreboard" -> applySetting(player, "settings.scoreboard", args[2], "sᴄᴏʀᴇʙᴏᴀʀᴅ");
                        case "tab" -> applySetting(player, "settings.tab", args[2], "ᴛᴀʙʟɪsᴛ");
                        case "chat" -> applySetting(player, "settings.chat-formatting", args[2], "ᴄʜᴀᴛ ғᴏʀᴍᴀᴛᴛɪɴɢ");
                        case "sort" -> applySetting(player, "tab.sorting.enabled", args[2], "ᴛᴀʙ sᴏʀᴛɪɴɢ");
                        default -> plugin.getGuiManager().openSettingsMenu(player);
                    }
                } else {
                    plugin.getGuiManager().openSettingsMenu(player);
                }
            }
            // Short form without the settings word, for example /boardy tab off, where args[1] is
            // the value. The inner switch covers the same five labels as this case and must keep
            // the same paths and display names as the long form, so path and name are always
            // assigned before applySetting runs.
            case "numbers", "scoreboard", "tab", "chat", "sort" -> {
                if (args.length >= 2) {
                    String path = "";
                    String name = "";
                    switch (args[0].toLowerCase()) {
                        case "numbers" -> { path = "settings.show-numbers"; name = "sᴄᴏʀᴇʙᴏᴀʀᴅ ɴᴜᴍʙᴇʀs"; }
                        case "scoreboard" -> { path = "settings.scoreboard"; name = "sᴄᴏʀᴇʙᴏᴀʀᴅ"; }
                        case "tab" -> { path = "settings.tab"; name = "ᴛᴀʙʟɪsᴛ"; }
                        case "chat" -> { path = "settings.chat-formatting"; name = "ᴄʜᴀᴛ ғᴏʀᴍᴀᴛᴛɪɴɢ"; }
                        case "sort" -> { path = "tab.sorting.enabled"; name = "ᴛᴀʙ sᴏʀᴛɪɴɢ"; }
                    }
                    applySetting(player, path, args[1], name);
                } else {
                    plugin.getGuiManager().openSettingsMenu(player);
                }
            }
            default -> sendHelp(player);
        }
        return true;
    }

    /**
     * Accepted words, case-insensitive: on, true and enable give true; off, false and disable give
     * false. Anything else shows help and changes nothing, so no config is written for a bad
     * value.
     */
    private void applySetting(Player player, String path, String val, String name) {
        boolean state;
        val = val.toLowerCase();
        if (val.equals("on") || val.equals("true") || val.equals("enable")) state = true;
        else if (val.equals("off") || val.equals("false") || val.equals("disable")) state = false;
        else { sendHelp(player); return; }

        // Tab sorting lives in the tab config file, everything else in the main config
        if (path.startsWith("tab.sorting")) {
            // The tab file stores the key without the tab. prefix, so tab.sorting.enabled from the
            // caller becomes sorting.enabled here; the file is saved right after the write.
            plugin.getConfigManager().getTab().set("sorting.enabled", state);
            plugin.getConfigManager().saveTab();
        } else {
            // Every other setting uses the given path unchanged in the main config, for example
            // settings.show-numbers.
            plugin.getConfig().set(path, state);
            plugin.saveConfig();
        }

        // Substring checks decide when boards are rebuilt: settings.scoreboard,
        // settings.show-numbers and tab.sorting.enabled match, while settings.tab and
        // settings.chat-formatting do not, so those two only change config. Boards are cleared
        // first, then set up again for each online player.
        if (path.contains("scoreboard") || path.contains("numbers") || path.contains("sorting")) {
            plugin.getScoreboardManager().clearAll();
            for (Player p : Bukkit.getOnlinePlayers()) {
                plugin.getScoreboardManager().setupBoard(p);
            }
        }
        
        // Status text goes into the configured message through the %setting% and %state%
        // placeholders before parsing, so its colour tags take effect.
        String status = state ? "<green>ᴇɴᴀʙʟᴇᴅ" : "<red>ᴅɪsᴀʙʟᴇᴅ";
        player.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("settings-updated").replace("%setting%", name).replace("%state%", status)));
    }

    /**
     * Sends a checking notice at once, then fetches the latest version off the main thread.
     * Success, a non-200 status and any exception are each reported through runTask on the server
     * thread, with Unknown as the latest version when it could not be read.
     */
    private void checkVersion(CommandSender sender) {
        sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("version-checking")));
        
        CompletableFuture.runAsync(() -> {
            try {
                java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
                // Update URL comes from settings.update-url, falling back to a built-in default
                // when the key is unset.
                java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                        .uri(java.net.URI.create(plugin.getConfig().getString("settings.update-url", "https://api.modrinth.com/v2/project/boardy/version")))
                        .header("User-Agent", "Boardy-Plugin/1.0 (example-dev)")
                        .build();

                java.net.http.HttpResponse<String> response = client.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
                
                if (response.statusCode() == 200) {
                    String body = response.body();
                    // Takes the first version_number string value in the body with a regex instead
                    // of a JSON parser; it matches only when key, colon and quoted value are
                    // written without spaces between them.
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile("\"version_number\":\"([^\"]+)\"");
                    java.util.regex.Matcher m = p.matcher(body);
                    
                    String latestVersion = m.find() ? m.group(1) : "Unknown";
                    // Both version strings are captured by the lambda handed to runTask, so the
                    // main-thread task needs no further lookup of the remote result.
                    String currentVersion = plugin.getDescription().getVersion();
                    
                    Bukkit.getScheduler().runTask(plugin, () -> sendVersionInfo(sender, currentVersion, latestVersion));
                } else {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("version-error")));
                        sendVersionInfo(sender, plugin.getDescription().getVersion(), "Unknown");
                    });
                }
            } catch (Exception e) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("version-error")));
                    sendVersionInfo(sender, plugin.getDescription().getVersion(), "Unknown");
                });
            }
        });
    }

    /**
     * Prints each configured general.version-info line with %version% and %latest% filled in,
     * then, only when the latest version is known, a latest or a new-version notice. The
     * comparison is case-insensitive string equality, so any difference counts as a new version,
     * and only then does the download link follow.
     */
    private void sendVersionInfo(CommandSender sender, String current, String latest) {
        List<String> info = plugin.getConfigManager().getMessages().getStringList("general.version-info");
        for (String line : info) {
            sender.sendMessage(mm.deserialize(line.replace("%version%", current).replace("%latest%", latest)));
        }
        
        if (!latest.equals("Unknown")) {
            if (current.equalsIgnoreCase(latest)) {
                sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("version-latest").replace("%version%", current)));
            } else {
                sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("version-new").replace("%version%", current).replace("%latest%", latest)));
                sender.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <white><click:open_url:'https://modrinth.com/plugin/boardy'><underlined>ᴄʟɪᴄᴋ ʜᴇʀᴇ ᴛᴏ ᴅᴏᴡɴʟᴏᴀᴅ</underlined></click>"));
            }
        }
    }

    /**
     * Second argument picks login, logout, toggle or storage, case-insensitive; a missing or
     * unknown subcommand prints usage text and nothing else happens.
     */
    private void handleDatabaseCommand(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ᴜsᴀɢᴇ: <white>/boardy database [login/logout/storage/toggle]"));
            return;
        }

        String sub = args[1].toLowerCase();
        // Login checks the token against the user endpoint and, on a 200 reply, hands the email
        // and token to the GUI manager's pending sync on the main thread; this branch itself
        // writes nothing to config. Without a token argument it only prints the link and usage.
        if (sub.equals("login")) {
            if (args.length < 3) {
                player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ʟɪɴᴋ: <white><click:open_url:'https://sync.example'><underlined>https://sync.example</underlined></click> <gray>(ᴜsᴇ: /boardy database login <ᴛᴏᴋᴇɴ>)"));
                return;
            }

            String token = args[2];
            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ᴄᴏɴɴᴇᴄᴛɪɴɢ ᴛᴏ ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ..."));

            // Base URL is read from database.url before going async, with a default when unset,
            // and the token is appended as a query parameter to /api/user/me.
            String apiUrl = plugin.getConfig().getString("database.url", "https://sync.example");
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    // Connecting gives up after three seconds and the whole request after four; a
                    // timeout throws and is reported by the catch below as a connection error.
                    java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder()
                        .connectTimeout(java.time.Duration.ofSeconds(3))
                        .build();
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(java.net.URI.create(apiUrl + "/api/user/me?token=" + token))
                            .header("User-Agent", "Boardy-Plugin/1.0")
                            .timeout(java.time.Duration.ofSeconds(4))
                            .GET()
                            .build();

                    java.net.http.HttpResponse<String> response = client.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());

                    if (response.statusCode() == 200) {
                        String json = response.body();
                        // A body without an email field makes parseStringField return Unknown, and
                        // that string is passed on to the pending sync.
                        String email = parseStringField(json, "email");

                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            plugin.getGuiManager().startPendingSync(player, email, token);
                        });
                    } else {
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <#ff3b30>ғᴀɪʟᴇᴅ ᴛᴏ ᴄᴏɴɴᴇᴄᴛ: ɪɴᴠᴀʟɪᴅ ᴏʀ ᴇxᴘɪʀᴇᴅ ᴛᴏᴋᴇɴ!"));
                        });
                    }
                } catch (Exception e) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <#ff3b30>ᴄᴏɴɴᴇᴄᴛɪᴏɴ ᴇʀʀᴏʀ: " + e.getMessage()));
                    });
                }
            });

        } else if (sub.equals("logout")) {
            // Logout clears the stored token, turns sync off, saves and reloads configs through
            // the config manager; unlike performReload, scoreboards are not rebuilt here.
            plugin.getConfig().set("database.token", "");
            plugin.getConfig().set("database.enabled", false);
            plugin.saveConfig();
            plugin.getConfigManager().reloadAll();
            
            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ʟᴏɢɢᴇᴅ ᴏᴜᴛ ғʀᴏᴍ ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ. ᴜsɪɴɢ ʟᴏᴄᴀʟ ᴄᴏɴғɪɢs ɴᴏᴡ."));
        } else if (sub.equals("toggle")) {
            // Toggle flips database.enabled, which defaults to false. Turning it on needs a stored
            // token; it saves the flag, pulls remote configs off the main thread and then reloads
            // on the main thread.
            boolean current = plugin.getConfig().getBoolean("database.enabled", false);
            boolean next = !current;

            if (next) {
                String token = plugin.getConfig().getString("database.token");
                if (token == null || token.isEmpty()) {
                    player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ɴᴏ ᴛᴏᴋᴇɴ ᴄᴏɴғɪɢᴜʀᴇᴅ. ᴘʟᴇᴀsᴇ ʟᴏɢɪɴ ғɪʀsᴛ!"));
                    return;
                }

                // The flag is saved before the pull starts; the catch below sets it back to false
                // if the pull throws.
                plugin.getConfig().set("database.enabled", true);
                plugin.saveConfig();

                player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ sʏɴᴄ ᴇɴᴀʙʟᴇᴅ! <gray>ᴘᴜʟʟɪɴɢ ʟᴀᴛᴇsᴛ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs..."));
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                    try {
                        plugin.getConfigManager().pullFromDatabase();
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            performReload(player);
                            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <green>sᴜᴄᴄᴇssғᴜʟʟʏ ᴘᴜʟʟᴇᴅ ᴀɴᴅ sʏɴᴄᴇᴅ ᴄʟᴏᴜᴅ ᴄᴏɴғɪɢs!"));
                        });
                    } catch (Exception e) {
                        // Pull failed: fall back to local configs
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Reverts and saves the flag set above before reloading, then shows
                            // the exception message to the player.
                            plugin.getConfig().set("database.enabled", false);
                            plugin.saveConfig();
                            performReload(player);
                            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ғᴀɪʟᴇᴅ ᴛᴏ ᴘᴜʟʟ: " + e.getMessage()));
                        });
                    }
                });
            } else {
                // Turning sync off needs no network call, so the flag is saved and configs reload
                // at once on the calling thread.
                plugin.getConfig().set("database.enabled", false);
                plugin.saveConfig();
                performReload(player);
                player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <yellow>ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ sʏɴᴄ ᴅɪsᴀʙʟᴇᴅ! <gray>(ᴜsɪɴɢ ʟᴏᴄᴀʟ ᴄᴏɴғɪɢs)"));
            }
        } else if (sub.equals("storage")) {
            // Storage needs a stored token and queries the same user endpoint as login, reading
            // storageUsed and storageLimit as byte counts.
            String token = plugin.getConfig().getString("database.token");
            if (token == null || token.isEmpty()) {
                player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ɴᴏᴛ ʟᴏɢɢᴇᴅ ɪɴ. ʀᴜɴ <white>/boardy database login <token>"));
                return;
            }

            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <gray>ғᴇᴛᴄʜɪɴɢ sᴛᴏʀᴀɢᴇ sᴛᴀᴛᴜs..."));
            String apiUrl = plugin.getConfig().getString("database.url", "https://sync.example");
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder()
                        .connectTimeout(java.time.Duration.ofSeconds(3))
                        .build();
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(java.net.URI.create(apiUrl + "/api/user/me?token=" + token))
                            .header("User-Agent", "Boardy-Plugin/1.0")
                            .timeout(java.time.Duration.ofSeconds(4))
                            .GET()
                            .build();

                    java.net.http.HttpResponse<String> response = client.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());

                    if (response.statusCode() == 200) {
                        String json = response.body();
                        long used = parseLongField(json, "storageUsed");
                        long limit = parseLongField(json, "storageLimit");

                        // Bytes to mebibytes: 1048576 bytes gives 1.0 and 524288 gives 0.5; fields
                        // missing from the body parse as 0.
                        double usedMB = used / (1024.0 * 1024.0);
                        double limitMB = limit / (1024.0 * 1024.0);

                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // Empty MiniMessage strings produce blank chat lines that frame the
                            // status block.
                            player.sendMessage(mm.deserialize(""));
                            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>| <gray>ᴄʟᴏᴜᴅ sᴛᴏʀᴀɢᴇ sᴛᴀᴛᴜs"));
                            player.sendMessage(mm.deserialize(""));
                            player.sendMessage(mm.deserialize("<dark_gray>» <gray>ᴜsᴇᴅ: <white>" + String.format("%.3f", usedMB) + " MB"));
                            player.sendMessage(mm.deserialize("<dark_gray>» <gray>ʟɪᴍɪᴛ: <white>" + String.format("%.1f", limitMB) + " MB"));
                            
                            // Percentage from the raw counts, for example used 524288 and limit
                            // 1048576 give 50.00%; used is shown to three decimals and the limit
                            // to one.
                            double percent = (used / (double) limit) * 100.0;
                            player.sendMessage(mm.deserialize("<dark_gray>» <gray>ᴜsᴀɢᴇ: <white>" + String.format("%.2f", percent) + "%"));
                            player.sendMessage(mm.deserialize(""));
                        });
                    } else {
                        // A non-200 status becomes an exception so it shares the catch below, and
                        // the player sees text such as HTTP 401 as the reason.
                        throw new Exception("HTTP " + response.statusCode());
                    }
                } catch (Exception e) {
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ғᴀɪʟᴇᴅ ᴛᴏ ғᴇᴛᴄʜ sᴛᴏʀᴀɢᴇ sᴛᴀᴛᴜs: " + e.getMessage()));
                    });
                }
            });
        } else {
            player.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>» <red>ᴜɴᴋɴᴏᴡɴ sᴜʙᴄᴏᴍᴍᴀɴᴅ. ᴜsᴇ login/logout/storage/toggle."));
        }
    }

    // Minimal extraction of a string value from a flat JSON body
    private String parseStringField(String json, String key) {
        // Searches for the key, colon and opening quote with no spaces and returns the text up to
        // the next quote; for key name and body {"name":"abc"} the result is abc. A missing key or
        // missing closing quote gives Unknown, and the first occurrence anywhere in the body is
        // used, even inside a nested object.
        String pattern = "\"" + key + "\":\"";
        int start = json.indexOf(pattern);
        if (start == -1) return "Unknown";
        start += pattern.length();
        int end = json.indexOf("\"", start);
        if (end == -1) return "Unknown";
        return json.substring(start, end);
    }

    // Minimal extraction of a numeric value from a flat JSON body; 0 when missing or unparsable
    private long parseLongField(String json, String key) {
        // Reads the run of digits and dots right after key and colon, so {"storageUsed":2048,...}
        // gives 2048. An empty run, as for a quoted or negative value, or a run with a dot such as
        // 1.5 makes Long.parseLong throw, and the catch returns 0.
        String pattern = "\"" + key + "\":";
        int start = json.indexOf(pattern);
        if (start == -1) return 0L;
        start += pattern.length();
        int end = start;
        while (end < json.length() && (Character.isDigit(json.charAt(end)) || json.charAt(end) == '.')) {
            end++;
        }
        try {
            return Long.parseLong(json.substring(start, end));
        } catch (Exception e) {
            return 0L;
        }
    }

    public void performReload(CommandSender sender) {
        // Config files reload first, so the boards cleared and set up afterwards are built once
        // the new files are loaded.
        plugin.getConfigManager().reloadAll();
        plugin.getScoreboardManager().clearAll();
        for (Player p : Bukkit.getOnlinePlayers()) {
            plugin.getScoreboardManager().setupBoard(p);
        }
        
        sender.sendMessage(mm.deserialize(plugin.getConfigManager().getMessage("reload")));
        // Only players hear the level-up sound, at half volume and pitch 2.0; console senders get
        // just the reload message.
        if (sender instanceof Player player) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
        }

        // Short boss bar animation filling over ten ticks, hidden shortly after
        BossBar bar = BossBar.bossBar(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>| <white>ʀᴇʟᴏᴀᴅɪɴɢ..."), 0.0f, BossBar.Color.BLUE, BossBar.Overlay.PROGRESS);
        // Bar is shown to the players online now; the hide step later loops over whoever is online
        // at that point.
        for (Player p : Bukkit.getOnlinePlayers()) p.showBossBar(bar);
        new org.bukkit.scheduler.BukkitRunnable() {
            float progress = 0.0f;
            @Override public void run() {
                // Runs every tick from tick 0 adding 0.1, so progress reaches full after about ten
                // runs; the bar is then set to exactly 1.0, hidden five ticks later and the timer
                // cancelled. The early return keeps values above 1.0 from reaching bar.progress,
                // which takes values from 0 to 1.
                progress += 0.1f;
                if (progress >= 1.0f) {
                    bar.progress(1.0f);
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bar);
                    }, 5L);
                    cancel();
                    return;
                }
                bar.progress(progress);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void sendHelp(CommandSender sender) {
        // Entries with run_command execute on click, while suggest_command entries only fill the
        // chat box so the player can add arguments; the settings lines advertise the long form.
        sender.sendMessage(mm.deserialize(""));
        sender.sendMessage(mm.deserialize("<gradient:#00C6FF:#0072FF><bold>ʙᴏᴀʀᴅʏ</bold></gradient> <dark_gray>| <gray>ʜᴇʟᴘ ᴍᴇɴᴜ"));
        sender.sendMessage(mm.deserialize(""));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:run_command:'/boardy'><hover:show_text:'<gray>ᴏᴘᴇɴ ᴍᴀɪɴ ᴍᴇɴᴜ'>/boardy</hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy reload'><hover:show_text:'<gray>ʀᴇʟᴏᴀᴅ ᴀʟʟ ᴄᴏɴғɪɢᴜʀᴀᴛɪᴏɴs'>/boardy reload</hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:run_command:'/boardy version'><hover:show_text:'<gray>ᴄʜᴇᴄᴋ ғᴏʀ ᴜᴘᴅᴀᴛᴇs'>/boardy version</hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy database '><hover:show_text:'<gray>ᴄʟᴏᴜᴅ ᴅᴀᴛᴀʙᴀsᴇ sʏɴᴄ ᴄᴏᴍᴍᴀɴᴅs'>/boardy database <login/logout/storage/toggle></hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy settings scoreboard '><hover:show_text:'<gray>ᴛᴏɢɢʟᴇ sᴄᴏʀᴇʙᴏᴀʀᴅ'>/boardy settings scoreboard <on/off></hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy settings tab '><hover:show_text:'<gray>ᴛᴏɢɢʟᴇ ᴛᴀʙʟɪsᴛ'>/boardy settings tab <on/off></hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy settings chat '><hover:show_text:'<gray>ᴛᴏɢɢʟᴇ ᴄʜᴀᴛ ғᴏʀᴍᴀᴛᴛɪɴɢ'>/boardy settings chat <on/off></hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy settings numbers '><hover:show_text:'<gray>ᴛᴏɢɢʟᴇ sᴄᴏʀᴇʙᴏᴀʀᴅ ɴᴜᴍʙᴇʀs'>/boardy settings numbers <on/off></hover></click>"));
        sender.sendMessage(mm.deserialize("<dark_gray>» <white><click:suggest_command:'/boardy settings sort '><hover:show_text:'<gray>ᴛᴏɢɢʟᴇ ᴛᴀʙ sᴏʀᴛɪɴɢ'>/boardy settings sort <on/off></hover></click>"));
        sender.sendMessage(mm.deserialize(""));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        String cmd = command.getName().toLowerCase();
        // Returning null for the first msg argument lets Bukkit fall back to its default
        // completion of online player names; reply gets no suggestions at all.
        if (cmd.equals("msg") && args.length == 1) return null; 
        if (cmd.equals("reply")) return java.util.Collections.emptyList();
        
        // First argument suggests the five subcommand names; the short setting forms are accepted
        // by onCommand but not offered here.
        if (args.length == 1) return filter(args[0], "help", "reload", "settings", "version", "database");
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("database")) {
                return filter(args[1], "login", "logout", "storage", "toggle");
            }
            if (args[0].equalsIgnoreCase("settings")) {
                return filter(args[1], "numbers", "scoreboard", "tab", "chat", "sort");
            }
            // Checks that args[0] is exactly one of the setting names, case-insensitive: filter
            // keeps options starting with the input, and contains then needs the lowercased input
            // itself in that list. For tab the list is [tab] and matches; for ta it is also [tab]
            // but ta is absent, so no on/off values are offered.
            if (filter(args[0], "numbers", "scoreboard", "tab", "chat", "sort").contains(args[0].toLowerCase())) {
                return filter(args[1], "on", "off");
            }
        }
        // Same exact-name check for the long form, so /boardy settings sort completes its third
        // argument with on or off.
        if (args.length == 3 && args[0].equalsIgnoreCase("settings") && filter(args[1], "numbers", "scoreboard", "tab", "chat", "sort").contains(args[1].toLowerCase())) {
            return filter(args[2], "on", "off");
        }
        return java.util.Collections.emptyList();
    }

    private List<String> filter(String input, String... options) {
        // Case-insensitive prefix match that keeps option order and original casing; an empty
        // input matches every option.
        List<String> result = new java.util.ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(input.toLowerCase())) result.add(option);
        }
        return result;
    }
}
