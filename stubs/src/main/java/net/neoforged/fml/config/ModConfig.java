// Stand-in for FML's ModConfig: only the config types a config page is opened for.
package net.neoforged.fml.config;

public final class ModConfig {

    private ModConfig() {
    }

    public enum Type {
        CLIENT,
        COMMON,
        SERVER,
        STARTUP
    }
}
