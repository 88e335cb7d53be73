// Stand-in for the Paper server itself: loads plug-ins, lets players join, chat, run commands and click, and prints what they see.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class StandIn {

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        }
    }

    public final Scheduler scheduler = new Scheduler();
    public final Server server = new Server(scheduler);
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private LuckPermsStandIn luckPerms;

    /** A new server; the names in "with" (PlaceholderAPI, LuckPerms) count as enabled plug-ins. */
    public StandIn(Collection<String> with) throws ReflectiveOperationException {
        Bukkit.setServer(server);
        PlaceholderAPI.GROUPS.clear();
        PlaceholderAPI.PREFIXES.clear();
        with.forEach(name -> server.getPluginManager().setPluginEnabled(name, true));
        if (with.contains("LuckPerms")) luckPerms = new LuckPermsStandIn(scheduler);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, with its data folder in pluginsDir. */
    public JavaPlugin load(ClassLoader loader, File pluginsDir) throws Exception {
        // bStats gets no network here, so it is told to stay off, unless a config already says otherwise.
        File bStats = new File(pluginsDir, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsDir, description.getName()));
        plugins.add(plugin);
        return plugin;
    }

    public void enable(JavaPlugin plugin) {
        server.getPluginManager().setPluginEnabled(plugin.getDescription().getName(), true);
        plugin.setEnabled(true);
    }

    public void stop() {
        // Plug-ins are disabled in load order, where Bukkit disables them in the reverse of that
        // order.
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
            server.getPluginManager().setPluginEnabled(plugin.getDescription().getName(), false);
        }
    }

    public Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("No player online by the name " + name);
        return player;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        if (luckPerms != null) luckPerms.join(player.getUniqueId());
        server.getOnlinePlayers().add(player);
        // No join message is sent to anyone after the event, where Paper broadcasts the event's
        // join message.
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        server.getOnlinePlayers().remove(player);
        player.setOnline(false);
    }

    private PluginCommand find(String label) {
        return plugins.stream().map(p -> p.getCommand(label)).filter(c -> c != null).findFirst().orElse(null);
    }

    /** Runs a command line (without its slash) as the sender. */
    public void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = find(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the last word of a command line; a null answer lists online player names. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = find(words[0]);
        if (command == null || words.length < 2) return List.of();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> result = command.tabComplete(sender, words[0], args);
        if (result != null) return result;
        String last = args[args.length - 1].toLowerCase();
        return server.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(last)).toList();
    }

    public void chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        // The event is called on the caller's thread, where Paper calls it for player chat off the
        // main thread.
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // Paper renders for the event's viewer set, which listeners may change; here the audience
        // is always every online player plus the console.
        List<Audience> viewers = new ArrayList<>(server.getOnlinePlayers());
        viewers.add(server.getConsoleSender());
        for (Audience viewer : viewers) {
            viewer.sendMessage(event.renderer().render(player, Component.text(player.getName()), event.originalMessage(), viewer));
        }
    }

    public void click(Player player, int rawSlot) {
        if (player.getOpenInventory() == null) throw new IllegalStateException(player.getName() + " has no menu open");
        // Only the event is fired, so no item moves whatever the listeners decide, where the
        // server moves items unless a listener cancels the click.
        server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), player, rawSlot));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** What the player sees: sidebar, tab header, footer and list, boss bars and the open menu. */
    public String show(Player player) {
        StringBuilder out = new StringBuilder();
        Scoreboard board = player.getScoreboard();
        Objective sidebar = board.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            out.append("sidebar: ").append(plain(sidebar.displayName())).append('\n');
            sidebar.scores().entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .forEach(e -> {
                        Team team = board.getEntryTeam(e.getKey());
                        String text = (team == null ? "" : plain(team.prefix())) + e.getKey().replace("§", "");
                        String score = sidebar.numberFormat() == null ? "  " + e.getValue() : "";
                        out.append(("  " + text.stripTrailing() + score).stripTrailing()).append('\n');
                    });
        }
        out.append("header: ").append(plain(player.header)).append('\n');
        out.append("footer: ").append(plain(player.footer)).append('\n');
        out.append("tab:\n");
        server.getOnlinePlayers().stream().sorted(Comparator
                        .comparing((Player p) -> board.getEntryTeam(p.getName()) == null ? "" : board.getEntryTeam(p.getName()).getName())
                        .thenComparing(p -> p.getName().toLowerCase()))
                .forEach(p -> {
                    Team team = board.getEntryTeam(p.getName());
                    out.append("  ").append(team == null ? "" : plain(team.prefix())).append(p.getName()).append('\n');
                });
        player.bossBars.forEach(bar -> out.append("bossbar: ").append(plain(bar.name())).append(' ')
                .append(Math.round(bar.progress() * 100)).append("%\n"));
        if (player.getOpenInventory() != null) {
            Inventory menu = player.getOpenInventory().getTopInventory();
            out.append("menu: ").append(plain(menu.title())).append('\n');
            for (int slot = 0; slot < menu.getSize(); slot++) {
                ItemStack item = menu.getItem(slot);
                if (item == null || plain(item.getItemMeta().displayName()).isEmpty()) continue;
                out.append("  ").append(slot).append(' ').append(item.getType()).append(' ').append(plain(item.getItemMeta().displayName()));
                item.getItemMeta().lore().forEach(line -> out.append(" | ").append(plain(line)));
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** One console line, as listed in the README. */
    public void line(String line) throws InterruptedException {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> quit(player(w[1]));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
            case "tab" -> System.out.println("completions: " + String.join(", ", tabComplete(player(w[1]), line.split(" ", 3)[2])));
            case "show" -> System.out.print("== " + w[1] + " ==\n" + show(player(w[1])));
            case "group" -> {
                PlaceholderAPI.GROUPS.put(w[1], w[2]);
                if (w.length > 3) PlaceholderAPI.PREFIXES.put(w[1], line.split(" ", 4)[3]);
            }
            case "lp" -> {
                if (luckPerms == null) throw new IllegalStateException("LuckPerms is not enabled: start with --with LuckPerms");
                luckPerms.command(w, w[1].equals("user") ? player(w[2]).getUniqueId() : null);
            }
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                    scheduler.tick();
                    Thread.sleep(50);
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    command(server.getConsoleSender(), line.substring(1));
                    return;
                }
                String rest = line.substring(w[0].length() + 1);
                if (rest.startsWith("/")) command(player(w[0]), rest.substring(1)); else chat(player(w[0]), rest);
            }
        }
    }

    /** Starts the plug-ins in plugins/ and runs console lines from standard input at 20 ticks a second. */
    public static void main(String[] args) throws Exception {
        List<String> with = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--with")) with.addAll(Arrays.asList(args[i + 1].split(",")));
        StandIn standIn = new StandIn(with);
        File pluginsDir = new File("plugins");
        pluginsDir.mkdirs();
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        // Each jar is loaded and enabled in turn in file-name order, where Paper orders plug-ins
        // by their declared dependencies and loads all of them before enabling any.
        Arrays.sort(jars);
        for (File jar : jars) {
            standIn.enable(standIn.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandIn.class.getClassLoader()), pluginsDir));
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) lines.add(line);
            } catch (Exception ignored) {
                // End of input stops the server like "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = lines.poll();
            if (line == null) {
                standIn.scheduler.tick();
                Thread.sleep(50);
            } else if (line.equals("stop")) {
                break;
            } else {
                try {
                    standIn.line(line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
        standIn.stop();
        System.exit(0);
    }
}
