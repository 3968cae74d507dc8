// Stand-in for Simulated's registrate: which extra item ids each creative tab section lists.
package dev.simulated_team.simulated.registrate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class SimulatedRegistrate {
    private final String modId;
    private final Map<ResourceLocation, List<ResourceLocation>> sections = new LinkedHashMap<>();
    private ResourceLocation currentSection;

    public SimulatedRegistrate(String modId) {
        this.modId = modId;
    }

    public SimulatedRegistrate inSection(ResourceLocation section) {
        currentSection = section;
        return this;
    }

    /** Lists the id in the current section's creative tab. */
    public SimulatedRegistrate addExtraItem(ResourceLocation id) {
        if (currentSection == null) throw new IllegalStateException("No section chosen in " + modId + "'s registrate");
        sections.computeIfAbsent(currentSection, s -> new ArrayList<>()).add(id);
        return this;
    }

    public List<ResourceLocation> getExtraItems(ResourceLocation section) {
        return List.copyOf(sections.getOrDefault(section, List.of()));
    }
}
