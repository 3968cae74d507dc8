/*
 * Registers two dirt-like rut blocks through a deferred register. It also offers helpers that
 * return their default states, test whether a state belongs to either block, and read the
 * rain-wash config switches. rutSlabStateLike builds a slab state that carries over every property
 * the source state shares with the slab. register must receive the mod event bus before the block
 * suppliers can resolve.
 */
package dev.belvania.world;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "aero_wheel_extra");

    /**
     * Random ticks are on, and both predicates always return false, so the block never suffocates
     * entities or blocks vision.
     */
    public static final Supplier<RutBlock> RUT = BLOCKS.register("rut", () -> new RutBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT)
            .strength(0.65F)
            .sound(SoundType.GRASS)
            // 开启随机刻；不令实体窒息、不遮挡视线。
            .randomTicks().isSuffocating((s, level, pos) -> false)
            .isViewBlocking((s, level, pos) -> false)));

    public static final Supplier<RutSlabBlock> RUT_SLAB = BLOCKS.register("rut_slab", () -> new RutSlabBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT)
            .strength(0.65F)
            .sound(SoundType.GRASS)
            // 属性与 rut 相同。
            .randomTicks().isSuffocating((s, level, pos) -> false)
            .isViewBlocking((s, level, pos) -> false)));

    private ModBlocks() {
    }

    public static BlockState rutState() {
        return RUT.get().defaultBlockState();
    }

    public static BlockState rutSlabState() {
        return RUT_SLAB.get().defaultBlockState();
    }

    /**
     * A null original gives the plain default slab state.
     */
    public static BlockState rutSlabStateLike(BlockState original) {
        BlockState state = rutSlabState();
        if (original == null) {
            return state;
        }
        // Properties the slab does not declare are skipped, because setValue would reject them.
        for (Property<?> property : original.getProperties()) {
            if (state.hasProperty(property)) {
                state = copyProperty(state, original, property);
            }
        }
        return state;
    }

    public static boolean isRut(BlockState state) {
        return state != null && state.getBlock() == RUT.get();
    }

    public static boolean isRutSlab(BlockState state) {
        return state != null && state.getBlock() == RUT_SLAB.get();
    }

    public static boolean isRutLike(BlockState state) {
        return isRut(state) || isRutSlab(state);
    }

    /** 清雨可用性门控：总开关、雨水冲刷与 revertToDirt（车辙土→土）均开启。 */
    public static boolean rainWashEnabled() {
        return RollingEffectConfig.enabled && RollingEffectConfig.rainRevertEnabled
                && RollingEffectConfig.rainRevertToDirt;
    }

    /** 累计淋雨多少 tick 后把车辙土洗回土，最小为 1。 */
    public static int rainCheckInterval() {
        // Zero or negative config values become 1, which also keeps the percentage division in
        // RainRevert.snapshot from dividing by zero.
        return Math.max(1, RollingEffectConfig.rainRevertTicks);
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState target, BlockState source, Property<T> property) {
        // The generic helper binds the property's value type, so getValue and setValue agree on
        // it.
        return target.setValue(property, source.getValue(property));
    }
}
