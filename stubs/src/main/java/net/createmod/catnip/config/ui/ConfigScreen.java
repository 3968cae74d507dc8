// Stand-in for Catnip's ConfigScreen: which mod's config screens are open.
package net.createmod.catnip.config.ui;

public final class ConfigScreen {

    // Id of the mod whose config screens are open; set by whoever opens them.
    public static String modID;

    private ConfigScreen() {
    }
}
