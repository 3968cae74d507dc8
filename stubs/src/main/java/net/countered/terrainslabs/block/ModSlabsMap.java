// Stand-in for Terrain Slabs' block-to-slab table: the soil, sand and sandstone slabs it adds, registered once under terrainslabs:*.
package net.countered.terrainslabs.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModSlabsMap {
    private static final Map<Block, Block> SLABS = new HashMap<>();

    static {
        add(Blocks.GRASS_BLOCK, "grass_slab", SoundType.GRASS);
        add(Blocks.DIRT, "dirt_slab", SoundType.GRAVEL);
        add(Blocks.SAND, "sand_slab", SoundType.SAND);
        add(Blocks.RED_SAND, "red_sand_slab", SoundType.SAND);
        add(Blocks.SANDSTONE, "sandstone_slab", SoundType.STONE);
        add(Blocks.RED_SANDSTONE, "red_sandstone_slab", SoundType.STONE);
    }

    private ModSlabsMap() {
    }

    private static void add(Block full, String id, SoundType sound) {
        SlabBlock slab = new SlabBlock(BlockBehaviour.Properties.of().sound(sound));
        SLABS.put(full, BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("terrainslabs", id), slab));
    }

    /** The slab made from block, or null when Terrain Slabs has none for it. */
    public static Block getSlabForBlock(Block block) {
        return SLABS.get(block);
    }
}
