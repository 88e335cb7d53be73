// Stand-in for the Paper API's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return who; }
    public int getRawSlot() { return rawSlot; }
    @Override public boolean isCancelled() { return cancelled; }
    /**
     * Only a flag here; on Paper, cancelling also stops the click moving items.
     */
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
