// Stand-in for the Paper API's org.bukkit.inventory.InventoryHolder: the owner of an inventory, none for menus.
package org.bukkit.inventory;

public interface InventoryHolder {
}
