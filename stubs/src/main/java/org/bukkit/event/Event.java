// Stand-in for the Paper API's org.bukkit.event.Event: what the plug-in manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
