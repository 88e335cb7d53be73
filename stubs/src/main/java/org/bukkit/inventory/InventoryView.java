// Stand-in for the Paper API's org.bukkit.inventory.InventoryView: an open menu above the player's own inventory.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class InventoryView {

    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() { return top; }
    public Component title() { return top.title(); }
}
