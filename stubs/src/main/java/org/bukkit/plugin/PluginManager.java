// Stand-in for the Paper API's org.bukkit.plugin.PluginManager: which plug-ins are enabled, and event dispatch by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final Set<String> enabled = ConcurrentHashMap.newKeySet();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    public void setPluginEnabled(String name, boolean on) {
        if (on) enabled.add(name); else enabled.remove(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, so private handlers that Paper would register are
        // skipped; the plugin argument is ignored.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, info));
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                if (h.info.priority() != priority || !h.method.getParameterTypes()[0].isInstance(event)) continue;
                if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    // A handler's exception reaches the caller, whereas Paper logs it and goes on
                    // to the other handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
