// Stand-in for NeoForge's event that changes items' default components after registration.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class ModifyDefaultComponentsEvent extends Event {
    public void modify(Item item, Consumer<DataComponentPatch.Builder> patch) {
        patch.accept(new DataComponentPatch.Builder(item.components()));
    }
}
