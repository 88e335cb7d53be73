// Stand-in for the Paper API's org.bukkit.Location: where a sound plays; the stand-in has no world.
package org.bukkit;

public class Location {
}
