// Stand-in for the Paper API's org.bukkit.inventory.Inventory: a titled row of item slots.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public Component title() { return title; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack getItem(int slot) { return items[slot]; }
}
