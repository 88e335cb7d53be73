// Stand-in for the Paper API's org.bukkit.command.CommandSender: whoever runs a command gets messages as an Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
}
