/*
 * Adds a climb force for small tires on wheel mounts during the physics tick, just before the
 * targeted impulse call. A series of gates returns early on any of these: no queued force, no
 * tire, a radius above ASSIST_RADIUS, no horizontal facing, no level, or a front block that is not
 * solid or lacks two air blocks above it. The force scales with the mass the sub-level reports at
 * the front block's centre, so heavier bodies get proportionally more.
 */
package dev.belvania.mixin;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.api.math.OrientedBoundingBox3d;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 小轮自动上台阶：轮半径不超过 {@link #ASSIST_RADIUS} 时，若朝向前方为实心方块且其上方两格为空，
 * 在施加冲量前往 {@code queuedForce} 叠加按质量缩放的向上与向前的力。
 */
@Mixin(WheelMountBlockEntity.class)
public abstract class SmallWheelClimbAssistMixin {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    static {
        try {
            // Logs once when the mixin class is initialised; a logging failure only prints its
            // stack trace.
            LogManager.getLogger("aero_wheel_extra").warn("[aero_wheel_extra:DIAG] SmallWheelClimbAssistMixin CLASS INIT");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Shadow
    private Vector3d queuedForce;

    /** 可获得助力的最大轮半径。 */
    private static final float ASSIST_RADIUS = 0.55f;
    /**
     * Upward force per unit of mass; the forward part is this times mass times CLIMB_FWD.
     */
    private static final double CLIMB_ACCEL = 320.0;
    /** 向前分量相对向上分量的比例。 */
    private static final double CLIMB_FWD = 0.55;
    /**
     * Counts applied assists across all wheel mounts; every 120th one, starting with the first,
     * writes a diagnostic log.
     */
    private static long dbgTick = 0;
    private static boolean loggedFirstAssist = false;

    @Inject(method = "sable$physicsTick",
            at = @At(value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/physics/force/ForceTotal;applyImpulseAtPoint(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Lorg/joml/Vector3dc;Lorg/joml/Vector3dc;)V",
                    shift = At.Shift.BEFORE))
    private void aeroWheelExtra$climbAssist(ServerSubLevel sl, RigidBodyHandle h, double dt, CallbackInfo ci) {
        if (queuedForce == null) return;
        WheelMountBlockEntity be = (WheelMountBlockEntity) (Object) this;

        // 1. 半径门
        ItemStack stack = be.getHeldItem();
        if (stack.isEmpty()) return;
        TireLike t = stack.get(OffroadDataComponents.TIRE);
        if (t == null) return;
        float r = t.radius();
        // A radius equal to the limit still qualifies: radius 0.55 passes, 0.56 returns.
        if (r > ASSIST_RADIUS) return;

        // 2. 块朝向
        BlockState bs = be.getBlockState();
        if (!bs.hasProperty(WheelMountBlock.HORIZONTAL_FACING)) return;
        Direction dir = bs.getValue(WheelMountBlock.HORIZONTAL_FACING);
        Level lvl = be.getLevel();
        if (lvl == null) return;

        // 3. 前方块须实心，其上方两格须为空
        BlockPos base = be.getBlockPos();
        BlockPos front = base.relative(dir);
        BlockState frontState = lvl.getBlockState(front);
        if (frontState.isAir() || !frontState.isSolid()) return;
        if (!lvl.getBlockState(front.above()).isAir()) return;
        if (!lvl.getBlockState(front.above(2)).isAir()) return;

        // 4. 按前方块中心处的质量施加向上与向前的力
        double invMass = sl.getMassTracker().getInverseNormalMass(
                        JOMLConversion.toJOML(front.getCenter()), OrientedBoundingBox3d.UP);
        // A near-zero inverse mass would make the mass huge or infinite, so the assist is skipped.
        if (invMass <= 1e-9) return;
        double mass = 1.0 / invMass;

        // Horizontal facings give a unit vector; for example, NORTH gives (0, 0, -1).
        Vec3 d = Vec3.atLowerCornerOf(dir.getNormal()).normalize();
        double gain = mass * CLIMB_ACCEL;
        // With mass 100, up is 100 × 320 = 32000 and forward is 32000 × 0.55 = 17600 along the
        // facing, so NORTH adds (0, 32000, -17600).
        queuedForce.add(d.x * mass * CLIMB_ACCEL * CLIMB_FWD, gain, d.z * mass * CLIMB_ACCEL * CLIMB_FWD);
        if (!loggedFirstAssist) {
            loggedFirstAssist = true;
            LOG.warn("[aero_wheel_extra:DIAG] climbAssist callback reached (server side)");
        }
        if (dbgTick++ % 120 == 0) {
            LOG.warn("[aero_wheel_extra:DIAG] climbAssist applied up+fwd force mass="
                    + String.format("%.2f", mass) + " radius=" + r + " at " + base + " facing=" + dir);
        }
    }
}
