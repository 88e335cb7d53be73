// Stand-in for the Paper API's org.bukkit.command.PluginCommand: a plugin.yml command with its executor and completer.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage) {
        super(name, aliases, usage);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; a false return sends the usage with the label filled in, as the server does. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args) && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(net.kyori.adventure.text.Component.text(line));
            }
        }
    }

    /** The completer, or else an executor that completes too; null means online player names. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        TabCompleter source = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        return source == null ? null : source.onTabComplete(sender, this, label, args);
    }
}
