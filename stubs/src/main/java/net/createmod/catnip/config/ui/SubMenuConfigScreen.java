// Stand-in for Catnip's SubMenuConfigScreen: one config page that holds a player's edits until saved.
package net.createmod.catnip.config.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class SubMenuConfigScreen {

    public final ModConfig.Type type;
    private final ModConfigSpec spec;
    private final Map<String, Object> changes = new LinkedHashMap<>();   // edits by value path

    public SubMenuConfigScreen(ModConfig.Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    // A player's edit of the entry at path; applied and saved by saveChanges().
    public void change(String path, Object newValue) {
        if (spec.getValue(path) == null) {
            throw new IllegalArgumentException("No config entry " + path + " on this page");
        }
        changes.put(path, newValue);
    }

    // Applies each edit to its value and saves it, then forgets the edits.
    // Keep this the class's first and only lambda: it must compile to lambda$saveChanges$0.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void saveChanges() {
        changes.forEach((path, newValue) -> {
            ModConfigSpec.ConfigValue value = spec.getValue(path);
            value.set(newValue);
            value.save();
        });
        changes.clear();
    }
}
