// Stand-in for the Paper API's org.bukkit.inventory.meta.SkullMeta: a head's owner.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {

    private Player owner;

    public void setOwningPlayer(Player owner) { this.owner = owner; }
}
