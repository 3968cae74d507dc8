// Stand-in for Minecraft's pack list: available packs in order, and the ones switched on.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.List;

public class PackRepository {
    private final List<Pack> available = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();

    /** Adds a pack at its position; a required pack is switched on at once, any other waits for the player. */
    public void add(Pack pack) {
        if (pack.defaultPosition() == Pack.Position.TOP) {
            available.add(pack);
        } else {
            available.add(0, pack);
        }
        if (pack.required()) selected.add(pack.id());
    }

    /** Bottom first, as the pack screen lists them from the bottom up. */
    public List<Pack> getAvailablePacks() {
        return List.copyOf(available);
    }

    public List<String> getSelectedIds() {
        return List.copyOf(selected);
    }
}
