// Stand-in for Offroad's wheel mount: holds a tire, steers from side redstone, rolls, and applies its queued force to its structure.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class WheelMountBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements BlockEntitySubLevelActor {
    /** Full side signal steers 45° × 2/3 = 30°. */
    private static final double FULL_SIGNAL_YAW = Math.toRadians(45.0) * 2.0 / 3.0;
    /** How far the chasing yaw follows the target each tick. */
    private static final double YAW_STEP = Math.toRadians(5.0);

    private double angle;
    private boolean liftedUp;
    private Vector3d queuedForce = new Vector3d();
    private ItemStack heldItem = ItemStack.EMPTY;
    private double chasingYaw;
    private double prevChasingYaw;
    private double grip = Double.NaN;

    /**
     * Takes no BlockEntityType, unlike Minecraft's BlockEntity constructor, which needs one along
     * with the position and state.
     */
    public WheelMountBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack stack) {
        heldItem = stack;
    }

    /** The grip (friction after fudgeFriction) the last physics tick used. */
    public double getGrip() {
        return grip;
    }

    public static double fudgeFriction(double friction) {
        return 0.9 * friction + 0.1;
    }

    private Direction facing() {
        return getBlockState().getValue(WheelMountBlock.HORIZONTAL_FACING);
    }

    private double radius() {
        TireLike tire = heldItem.get(OffroadDataComponents.TIRE);
        return tire == null ? 0.0 : tire.radius();
    }

    /** The world block under the wheel: below the mount, where its structure's pose places it. */
    private BlockPos contactPos() {
        SubLevel sub = Sable.HELPER.getContaining(level, worldPosition);
        Vec3 c = worldPosition.getCenter();
        Vector3d w = sub == null ? new Vector3d(c.x, c.y, c.z) : sub.toWorld(c);
        return BlockPos.containing(w.x, w.y - 1.0, w.z);
    }

    /** Target yaw from the redstone on the mount's right and left sides (radians). */
    public double computeYaw() {
        Direction right = facing().getClockWise();
        Direction left = facing().getCounterClockWise();
        int signal = level.getSignal(worldPosition.relative(right), right) - level.getSignal(worldPosition.relative(left), left);
        return -signal / 15.0 * FULL_SIGNAL_YAW;
    }

    public double getChasingYaw() {
        return chasingYaw;
    }

    public double getLerpedYaw(double partialTick) {
        return Mth.lerp(partialTick, prevChasingYaw, chasingYaw);
    }

    /**
     * Minecraft's BlockEntity has no tick method to override; there, ticking goes through a
     * BlockEntityTicker that the block supplies.
     */
    @Override
    public void tick() {
        if (level == null) return;
        liftedUp = heldItem.isEmpty() || level.getBlockState(contactPos()).isAir();
        prevChasingYaw = chasingYaw;
        chasingYaw += Mth.clamp(computeYaw() - chasingYaw, -YAW_STEP, YAW_STEP);
        SubLevel sub = Sable.HELPER.getContaining(level, worldPosition);
        double r = radius();
        if (sub != null && !liftedUp && r > 0) {
            Direction f = facing();
            double along = sub.velocity().x * f.getStepX() + sub.velocity().z * f.getStepZ();
            angle += along / 20.0 / r;
        }
    }

    @Override
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        queuedForce.zero();
        if (liftedUp) return;
        BlockState ground = level.getBlockState(contactPos());
        grip = fudgeFriction(PhysicsBlockPropertyHelper.getFriction(ground));
        ForceTotal.applyImpulseAtPoint(subLevel, subLevel.toWorld(worldPosition.getCenter()), queuedForce);
    }
}
