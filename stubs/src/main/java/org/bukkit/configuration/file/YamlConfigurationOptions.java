// Stand-in for the Paper API's org.bukkit.configuration.file.YamlConfigurationOptions: a file's header and whether defaults are copied in.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final YamlConfiguration config;
    private String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    public String header() { return header; }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) config.copyDefaults();
        return this;
    }
}
