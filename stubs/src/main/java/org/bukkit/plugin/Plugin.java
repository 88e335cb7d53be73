// Stand-in for the Paper API's org.bukkit.plugin.Plugin: what bStats and the scheduler take a plug-in as.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();
    PluginDescriptionFile getDescription();
}
