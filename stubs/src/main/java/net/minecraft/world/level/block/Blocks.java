// Stand-in for Minecraft's vanilla blocks that the mod and the host scene use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new DirtPathBlock(Properties.of().sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().sound(SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new Block(Properties.of().sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().sound(SoundType.SAND)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of()));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(Properties.of()));
    public static final Block ICE = register("ice", new Block(Properties.of().sound(SoundType.GLASS)));
    /**
     * Short grass here collides and stands on anything, where Minecraft's has no collision and
     * needs soil below.
     */
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().replaceable().sound(SoundType.GRASS)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().sound(SoundType.METAL)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().needsSupportBelow()));
    /**
     * Minecraft's repeaters and comparators collide, unlike these.
     */
    public static final Block REPEATER = register("repeater", new RepeaterBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", new BasePressurePlateBlock(Properties.of().noCollission().needsSupportBelow()));
    public static final Block RAIL = register("rail", new RailBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.METAL)));
    public static final Block POWERED_RAIL = register("powered_rail", new PoweredRailBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.METAL)));
    public static final Block DETECTOR_RAIL = register("detector_rail", new DetectorRailBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.METAL)));
    /**
     * This hook rests on the block below, where Minecraft's hangs on a block's side.
     */
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new TripWireHookBlock(Properties.of().noCollission().needsSupportBelow()));
    /**
     * Minecraft's lantern collides, uses its own lantern sound and can also hang from above.
     */
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.METAL)));
    public static final Block WHITE_CARPET = register("white_carpet", new CarpetBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.WOOL)));
    /**
     * Minecraft's doors and beds collide, unlike these.
     */
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().noCollission().needsSupportBelow().sound(SoundType.WOOD)));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Properties.of().replaceable().needsSupportBelow().sound(SoundType.GRASS)));

    static {
        BlockTags.ICE.add(ICE);
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }
}
