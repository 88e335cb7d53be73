// Stand-in for the Paper API's org.bukkit.Material: the item types the plug-in's menus use.
package org.bukkit;

public enum Material {
    ARROW, COMPARATOR, GRAY_DYE, GRAY_STAINED_GLASS_PANE, LIME_CONCRETE, LIME_DYE, ORANGE_CONCRETE, PAPER, PLAYER_HEAD, RED_CONCRETE
}
