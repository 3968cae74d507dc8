/*
 * Changes how each wheel mount grips and reacts to the ground during its physics tick. The head
 * hook stores the entity and the structure load in thread-locals, clears the contact position and
 * marks the wheel airborne. The wrapped block lookup then records the contact block, clears the
 * airborne flag and fires a terrain-roll effect when the wheel reaches a new block. The wrapped
 * friction call reads that contact block, so rain scaling only applies if a block lookup ran
 * earlier in the same physics tick. At the end of each tick, the client copies `liftedUp` into the
 * airborne flag and the server reports the mount to SteerExemptSync.
 */
package dev.belvania.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.belvania.duck.AirborneAware;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WheelMountBlockEntity.class)
public class WheelMountBlockEntityMixin implements AirborneAware
{
    /**
     * Thread-local because the static friction wrapper has no `this`. It is set at the head of
     * each physics tick and never cleared, so it holds the last entity ticked on that thread.
     */
    private static final ThreadLocal<WheelMountBlockEntity> CURRENT = new ThreadLocal<>();
    /**
     * Cleared at each physics tick head so a contact block from an earlier tick or another wheel
     * is never reused.
     */
    private static final ThreadLocal<BlockPos> GROUND_POS = new ThreadLocal<>();
    /**
     * Single-entry rain cache shared by all wheels and threads. It is keyed by game time plus a
     * position/dimension key.
     */
    private static long awx$rainCacheTick = Long.MIN_VALUE;
    private static long awx$rainCacheKey = Long.MIN_VALUE;
    private static boolean awx$rainCacheVal = false;
    private static final ThreadLocal<dev.belvania.world.StructureLoad.Load> LOAD = new ThreadLocal<>();
    /**
     * True from the head of the physics tick until a server-side block lookup returns a state. On
     * the client it is overwritten by `liftedUp` at the end of each tick.
     */
    @Unique
    private boolean awx$airborne = false;
    @Shadow
    private boolean liftedUp;

    private static boolean awx$loggedGripOn = false;
    private static boolean awx$loggedGripOff = false;
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    private static boolean wbeProbed = false;
    @Unique
    private long awx$lastTerrainKey = Long.MIN_VALUE;
    @Unique
    private int awx$rollCooldown = 0;

    @Inject(method = "sable$physicsTick", at = @At("HEAD"))
    private void aeroWheelExtra$captureSelf(final ServerSubLevel level, final RigidBodyHandle handle,
            final double timeStep, final CallbackInfo info)
    {
        // Logs only on the first physics tick of any wheel.
        if (!wbeProbed)
        {
            wbeProbed = true;
            LOG.warn("[aero_wheel_extra:DIAG] WheelMountBlockEntityMixin fired (config loaded, server side)");
        }
        CURRENT.set((WheelMountBlockEntity) (Object) this);
        GROUND_POS.remove();
        awx$airborne = true;
        // 记录本 tick 的结构负载，供地形滚动效果使用
        LOAD.set(dev.belvania.world.StructureLoad.of(level));
    }

    @WrapOperation(method = "sable$physicsTick",
        at = @At(value = "INVOKE",
            target = "Ldev/ryanhcode/sable/physics/config/block_properties/PhysicsBlockPropertyHelper;getFriction(Lnet/minecraft/world/level/block/state/BlockState;)D"))
    @SuppressWarnings("deprecation")
    private static double aeroWheelExtra$adjustFriction(final BlockState state,
            final Operation<Double> operation)
    {
        // The original friction is computed first; the ice and rain steps only adjust it.
        double friction = operation.call(state);
        // On ice, a mount holding either flanged cogwheel gets raw friction 0.9 instead of the ice
        // value.
        if (state.is(BlockTags.ICE))
        {
            final WheelMountBlockEntity entity = CURRENT.get();
            if (entity != null)
            {
                ItemStack heldItem = entity.getHeldItem();
                if (!heldItem.isEmpty())
                {
                    net.minecraft.world.item.Item item = heldItem.getItem();
                    if (item == net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    "bits_n_bobs", "small_flanged_cogwheel")) ||
                        item == net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    "bits_n_bobs", "large_flanged_cogwheel")))
                    {
                        friction = 0.9;
                    }
                }
            }
        }

        // Any failure in the rain step keeps the friction computed so far.
        try
        {
            dev.belvania.world.RollingEffectConfig.maybeReload();
            double rain = dev.belvania.world.RollingEffectConfig.rainGripMultiplier;
            // A multiplier of exactly 1.0 skips the rain check entirely.
            if (rain != 1.0)
            {
                WheelMountBlockEntity entity = CURRENT.get();
                BlockPos pos = GROUND_POS.get();
                if (entity != null && pos != null)
                {
                    Level level = entity.getLevel();
                    if (level != null)
                    {
                        // 只有接触方块上方正在淋雨时才降低抓地力
                        if (awx$isRainedOn(level, pos))
                        {
                            // 先换算成实际摩擦系数，再乘以雨天倍率（上限 1.0）
                            double real = WheelMountBlockEntity.fudgeFriction(friction);
                            // Worked example using the mapping in awx$preFudge's doc: raw 1.0
                            // gives real 1.0; with rain 0.5, rained is 0.5 and the new raw value
                            // is (0.5−0.1)/0.9 ≈ 0.444.
                            double rained = Math.min(1.0, real * rain);
                            // If the cap leaves the value unchanged, for example real 1.0 with a
                            // multiplier above 1, the raw value is kept rather than round-tripped.
                            if (rained != real)
                            {
                                friction = awx$preFudge(rained);
                                // Each log flag is static, so the message appears once for all
                                // wheels combined.
                                if (!awx$loggedGripOn)
                                {
                                    awx$loggedGripOn = true;
                                    LOG.info("[aero_wheel_extra:DIAG] 雨天抓地力生效：接触方块 "
                                            + pos + " 淋雨=true → 实际摩擦系数 " + fmt(real) + " -> " + fmt(rained)
                                            + "（×" + rain + "；参考：冰面 0.10、普通地面 1.00）");
                                }
                            }
                        }
                        else if (!awx$loggedGripOff)
                        {
                            awx$loggedGripOff = true;
                            LOG.info("[aero_wheel_extra:DIAG] 雨天抓地力跳过：接触方块 "
                                    + pos + " 淋不到雨（有顶棚 / 群系无降水）→ 摩擦不变");
                        }
                    }
                }
            }
        }
        catch (Throwable ignored) {}
        return friction;
    }

    /**
     * 把期望的实际摩擦系数反算回 fudgeFriction 之前的值（x → 0.9x + 0.1 的逆运算），不低于 0；
     * 大于等于 1.0 时原样返回。
     */
    @Unique
    private static double awx$preFudge(final double target)
    {
        // Only 1.0 can arrive here from the rain step, because that value is capped at 1.0.
        if (target >= 1.0)
        {
            return target;
        }
        // Example: a target of 0.55 gives 0.5. A target of 0.05 gives −0.055, which is clamped to
        // 0.
        return Math.max(0.0, (target - 0.1) / 0.9);
    }

    @Unique
    private static boolean awx$isRainedOn(final Level level, final BlockPos pos)
    {
        // 按 tick 和方块位置（含维度）缓存最近一次的判断结果
        final BlockPos above = pos.above();
        final long gt = level.getGameTime();
        // Combines the packed position with the dimension name's hash, shifted left 17 bits.
        final long key = pos.asLong() ^ ((long) level.dimension().location().hashCode() << 17);
        // A new game time discards the cached key, so a result is reused only within the same
        // tick.
        if (gt != awx$rainCacheTick)
        {
            awx$rainCacheTick = gt;
            awx$rainCacheKey = Long.MIN_VALUE; // tick 变了，作废
        }
        if (key != awx$rainCacheKey)
        {
            awx$rainCacheKey = key;
            // `isRaining` is checked first, so `isRainingAt` is only called while the level
            // reports rain.
            awx$rainCacheVal = level.isRaining() && level.isRainingAt(above);
        }
        return awx$rainCacheVal;
    }

    @WrapOperation(method = "sable$physicsTick",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState aeroWheelExtra$terrainRoll(final Level level, final BlockPos pos,
            final Operation<BlockState> operation)
    {
        // The original lookup always runs, and every path returns its result unchanged.
        final BlockState state = operation.call(level, pos);
        try
        {
            // Client lookups and null results leave the contact block and airborne flag untouched.
            if (level.isClientSide() || pos == null || state == null) return state;
            GROUND_POS.set(pos); // 记录接触方块，供摩擦计算使用
            awx$airborne = false;
            // 冷却期间不触发滚动效果
            if (awx$rollCooldown > 0)
            {
                // During cooldown the last key is not updated. Once it ends, the next block is
                // compared with the last block that fired an effect.
                awx$rollCooldown--;
                return state;
            }
            final long key = pos.asLong();
            // Repeated lookups of the same block fire nothing.
            if (key == awx$lastTerrainKey) return state; // 仍在同一方块上，跳过
            awx$lastTerrainKey = key;
            dev.belvania.world.RollingEffectConfig.maybeReload();
            // Negative config values are clamped to 0. A value of N skips the next N qualifying
            // lookups.
            awx$rollCooldown = Math.max(0, dev.belvania.world.RollingEffectConfig.minIntervalTicks);
            // 触发轮子滚过该方块的效果
            dev.belvania.world.TerrainRolling.onRollOver(level, pos, state, awx$tireRadius(), LOAD.get());
        }
        catch (Throwable ignored) {}
        return state;
    }

    /**
     * tick 结束时：客户端从轮座自身的 {@code liftedUp} 同步悬空状态；
     * 服务端通过 SteerExemptSync 上报本轮座。
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void awx$syncAirborneFromClient(final CallbackInfo ci)
    {
        try
        {
            final WheelMountBlockEntity self = (WheelMountBlockEntity) (Object) this;
            final Level lv = self.getLevel();
            if (lv == null) return;
            // The client does not run the physics-tick hooks, so it relies on the entity's own
            // `liftedUp`.
            if (lv.isClientSide())
            {
                // 客户端直接读取自身 liftedUp
                awx$airborne = this.liftedUp;
                return;
            }
            // 服务端每 tick 上报本轮座位置
            if (lv instanceof net.minecraft.server.level.ServerLevel sl)
            {
                // Called on every server tick for every mount.
                dev.belvania.net.SteerExemptSync.reportNow(sl, self.getBlockPos());
            }
        }
        catch (Throwable ignored) {}
    }

    /** 本轮子当前是否悬空。 */
    @Override
    public boolean awx$isWheelAirborne()
    {
        // On the server this reflects the last physics tick; on the client it reflects `liftedUp`
        // from the last tick.
        return awx$airborne;
    }

    private static String fmt(final double v)
    {
        // Uses the default locale, so the decimal separator may differ.
        return String.format("%.2f", v);
    }

    /** 读取轮座上安装的轮胎半径；没有轮胎时返回 NaN。 */
    @Unique
    private double awx$tireRadius()
    {
        // The radius comes from the TIRE data component and is passed to the roll effect; NaN
        // means there is no tire.
        final ItemStack st = ((WheelMountBlockEntity) (Object) this).getHeldItem();
        if (st == null || st.isEmpty()) return Double.NaN;
        final dev.ryanhcode.offroad.content.components.TireLike t =
                st.get(dev.ryanhcode.offroad.index.OffroadDataComponents.TIRE);
        return t == null ? Double.NaN : t.radius();
    }
}
