/*
 * Applies the effects of a wheel rolling over a block on the server: it plays that block's step
 * sound and then, if the load per wheel is high enough, may replace grass, dirt, farmland, sand or
 * red sand (or a mapped slab variant) with a rut, a rut slab or sandstone. onRollOver refreshes
 * the config, plays the sound and checks the mass through massAllowsRut and rutThreshold. It then
 * calls convert, which uses pickTarget to roll the chance, and passes each replaced block with its
 * old state to RainRevert.record. Static flags shared by all calls make each diagnostic message
 * log only once.
 */
package dev.belvania.world;

import dev.belvania.compat.TerrainSlabsCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Effects of wheels rolling over terrain: step sound, and conversion of grass/dirt/farmland into ruts
 * and sand into sandstone, gated by the per-wheel load and the wheel radius. */
public final class TerrainRolling {
    private TerrainRolling() {}

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    /**
     * Each flag is set the first time its message is logged and is never cleared here, so each
     * message appears once per class load.
     */
    private static boolean loggedFirstSound = false;
    private static boolean loggedFirstConvert = false;
    private static boolean loggedFirstRainConvert = false;
    private static boolean loggedFirstSlabConvert = false;
    private static boolean loggedFarmlandSkip = false;
    private static boolean loggedMassSkip = false;
    private static boolean loggedError = false;

    public static void onRollOver(Level level, BlockPos support, BlockState state, double wheelRadius, StructureLoad.Load load) {
        try {
            // Returning on the client side means block changes and sounds happen only on the
            // server; a null state or position is ignored.
            if (level.isClientSide() || state == null || support == null) return;
            if (state.isAir()) return;

            // The config is refreshed before any of its fields are read below.
            RollingEffectConfig.maybeReload();
            if (!RollingEffectConfig.enabled) return;

            // Rain is sampled one block above the support, and convert uses it to choose between
            // the dry and rain path chances.
            boolean rain = level.isRainingAt(support.above());

            // Step sound of the rolled-over block; a volume of (almost) zero counts as muted.
            if (RollingEffectConfig.soundEnabled && RollingEffectConfig.soundVolume > 0.0001) {
                SoundEvent step = state.getSoundType().getStepSound();
                if (step != null) {
                    // Gives a pitch in the range 0.9 up to 1.1 (exclusive), so repeated steps vary
                    // slightly.
                    float pitch = 0.9f + level.getRandom().nextFloat() * 0.2f;
                    // A null player plays the sound for every nearby listener.
                    level.playSound(null, support, step, SoundSource.PLAYERS, (float) RollingEffectConfig.soundVolume, pitch);
                    if (!loggedFirstSound) {
                        loggedFirstSound = true;
                        LOG.info("[aero_wheel_extra:DIAG] 碾过音效首次触发（脚步声）：{} -> {} vol={}",
                                state.getBlock(), step.getLocation(), RollingEffectConfig.soundVolume);
                    }
                }
            }

            // Not heavy enough > leave no tracks; rutThreshold follows the loadCapacityByRadius toggle.
            if (!massAllowsRut(load)) {
                if (!loggedMassSkip) {
                    loggedMassSkip = true;
                    LOG.info("[aero_wheel_extra:DIAG] 结构不够重，不留车辙：每个轮子承载 {} kpg < 门槛 {} kpg（{}；轮子数 {}，结构总质量 {} kpg）",
                            fmt(load == null ? Double.NaN : load.perWheel()),
                            fmt(rutThreshold(load)),
                            (RollingEffectConfig.loadCapacityByRadius && load != null && load.hasCapacity()) ? "按轮径承载能力" : "固定值",
                            load == null ? 0 : load.wheels(),
                            fmt(load == null ? Double.NaN : load.totalMass()));
                }
                // The sound has already played, so a light structure still makes noise but leaves
                // no block change.
                return;
            }

            // A null result means no conversion happened, including a failed random roll.
            BlockState newState = convert(state, level.getRandom(), wheelRadius, rain);
            if (newState != null) {
                // Flag 3 combines the neighbour-update and send-to-clients bits.
                level.setBlock(support, newState, 3);
                RainRevert.record(level, support, state, newState);
                if (!loggedFirstConvert) {
                    loggedFirstConvert = true;
                    LOG.info("[aero_wheel_extra:DIAG] 碾过转化首次触发：{} -> {} @ {}（轮子半径 {}，下雨={}，每轮载重 {} kpg）",
                            state.getBlock(), newState.getBlock(), support, wheelRadius, rain, fmt(load == null ? Double.NaN : load.perWheel()));
                }
                // Counts as path-like if it is a mod rut, the vanilla dirt path, or any block
                // whose registry path is "dirt_path"; this only decides whether the rain message
                // is logged.
                boolean isPathLike = ModBlocks.isRutLike(newState) || newState.is(Blocks.DIRT_PATH) || "dirt_path".equals(pathOf(newState));
                if (isPathLike && rain && !loggedFirstRainConvert) {
                    loggedFirstRainConvert = true;
                    LOG.info("[aero_wheel_extra:DIAG] 雨天压出土径（概率用 {}）：{} -> {} @ {}", RollingEffectConfig.dirtPathChanceRain, state.getBlock(), newState.getBlock(), support);
                }
            }
        } catch (Throwable t) {
            // Any throwable is swallowed so rolling never breaks the caller; only the first one is
            // logged.
            if (!loggedError) {
                loggedError = true;
                LOG.error("[aero_wheel_extra] 碾过效果执行失败，已停用该功能", t);
            }
        }
    }

    /** Rut threshold: per-wheel mass needed (avg wheel load capacity, or minMassPerWheel). */
    private static double rutThreshold(StructureLoad.Load load) {
        // Capacity by radius is used only when the toggle is on and the load reports a capacity;
        // otherwise the fixed minMassPerWheel applies.
        if (load != null && RollingEffectConfig.loadCapacityByRadius && load.hasCapacity()) {
            return load.avgCapacity();
        }
        return RollingEffectConfig.minMassPerWheel;
    }

    /** Whether the structure's per-wheel mass reaches the rut threshold. */
    private static boolean massAllowsRut(StructureLoad.Load load) {
        // A null or unknown load never blocks ruts, and a threshold of zero or less turns the gate
        // off; with a threshold of 1000, a per-wheel load of 800 is blocked while exactly 1000
        // passes.
        if (load == null || !load.isKnown()) return true;
        double threshold = rutThreshold(load);
        if (threshold <= 0) return true;
        return load.perWheel() >= threshold;
    }

    private static String fmt(double value) {
        // NaN prints as "?", and other values print with two decimals, e.g. 1234.5 becomes
        // "1234.50".
        return Double.isNaN(value) ? "?" : String.format("%.2f", value);
    }

    private static BlockState convert(BlockState state, RandomSource random, double wheelRadius, boolean rain) {
        // rain > dirtPathChanceRain, dry > dirtPathChance
        double pathChance = rain ? RollingEffectConfig.dirtPathChanceRain : RollingEffectConfig.dirtPathChance;
        Block block = state.getBlock();

        // Terrain Slabs compat: slab variants convert like their source block, keeping type/waterlogged.
        if (RollingEffectConfig.compatTerrainSlabs) {
            // A non-null source marks the block as a slab variant, and the target is chosen as if
            // the source block had been rolled over.
            Block source = TerrainSlabsCompat.sourceOf(block);
            if (source != null) {
                Block target = pickTarget(source, random, pathChance);
                if (target == null) return null;
                // A dirt-path target maps to the mod's rut slab and any other target maps to the
                // matching slab; both copy properties from the rolled slab, and a null result
                // means no change.
                BlockState result = target == Blocks.DIRT_PATH
                        ? ModBlocks.rutSlabStateLike(state)
                        : TerrainSlabsCompat.slabStateLike(target, state);
                if (result != null && !loggedFirstSlabConvert) {
                    loggedFirstSlabConvert = true;
                    LOG.info("[aero_wheel_extra:DIAG] 半砖车轮印首次触发（地势台阶）：{} -> {} @ {}（type/waterlogged 已沿用）",
                            block, result.getBlock(), state);
                }
                return result;
            }
        }

        if (state.is(Blocks.FARMLAND)) {
            // A NaN radius counts as too large, and only a radius strictly above farmlandMaxRadius
            // is skipped, e.g. 0.75 against a maximum of 0.5.
            if (Double.isNaN(wheelRadius) || wheelRadius > RollingEffectConfig.farmlandMaxRadius) {
                if (!loggedFarmlandSkip) {
                    loggedFarmlandSkip = true;
                    LOG.info("[aero_wheel_extra:DIAG] 耕地不留车轮印：轮子半径 {} > {}", wheelRadius, RollingEffectConfig.farmlandMaxRadius);
                }
                return null;
            }
            // Farmland rolls pathChance directly instead of calling pickTarget, and always becomes
            // the plain rut state.
            return random.nextDouble() < pathChance ? ModBlocks.rutState() : null;
        }

        // Resolve target (dirt_path / sandstone) + roll, then map to block state.
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.SAND) || state.is(Blocks.RED_SAND)) {
            Block target = pickTarget(block, random, pathChance);
            if (target == null) return null;
            // DIRT_PATH serves only as a marker here and is replaced by the mod's rut state.
            return target == Blocks.DIRT_PATH ? ModBlocks.rutState() : target.defaultBlockState();
        }
        return null;
    }

    /** Roll the conversion chance (consumes random) and return the target block, or null if none. */
    private static Block pickTarget(Block block, RandomSource random, double pathChance) {
            // Only a matching branch draws a random double, and it draws exactly one; unmatched
            // blocks, or red sand while convertRedSand is off, draw nothing.
            if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT) {
                return random.nextDouble() < pathChance ? Blocks.DIRT_PATH : null;
            }
            if (block == Blocks.SAND) {
                return random.nextDouble() < RollingEffectConfig.sandstoneChance ? Blocks.SANDSTONE : null;
            }
            if (RollingEffectConfig.convertRedSand && block == Blocks.RED_SAND) {
                return random.nextDouble() < RollingEffectConfig.sandstoneChance ? Blocks.RED_SANDSTONE : null;
            }
            return null;
    }


    /** Registry path of a block state's block, or "" if it cannot be resolved. */
    private static String pathOf(BlockState state) {
        try {
            // Any failure during the lookup yields an empty string.
            return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        } catch (Throwable ignored) {
            return "";
        }
    }
}
