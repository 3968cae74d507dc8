// Stand-in for NeoForge's event that offers packs shipped inside mods to the pack list.
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final PackRepository repository;

    public AddPackFindersEvent(PackType packType, PackRepository repository) {
        this.packType = packType;
        this.repository = repository;
    }

    /** Adds the pack whose files sit in the mod's resources under the location's path, if that folder exists. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
                               PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType != this.packType) return;
        String root = packLocation.getPath();
        // This stub searches the whole class path and ignores the namespace; NeoForge looks only
        // in that mod's files.
        if (getClass().getClassLoader().getResource(root + "/pack.mcmeta") == null) return;
        repository.add(new Pack(packLocation.toString(), packNameDisplay, packType, root, packSource, alwaysActive, packPosition));
    }
}
