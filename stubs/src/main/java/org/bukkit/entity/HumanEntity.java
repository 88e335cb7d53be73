// Stand-in for the Paper API's org.bukkit.entity.HumanEntity: who clicks in a menu.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
