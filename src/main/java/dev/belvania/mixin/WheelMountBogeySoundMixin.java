/*
 * Drives the bogey sound on the client from how far the wheel turned since the previous tick. At
 * the end of each client tick it takes the absolute change in `angle` and passes it first to
 * BogeySound.sample, then to BogeySound.update with the mount's position. The first client tick of
 * each mount only records the angle.
 */
package dev.belvania.mixin;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.belvania.sound.BogeySound;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * 轮子转动声：客户端在 {@link WheelMountBlockEntity#tick} 结束时取轮子角度增量
 * {@code |Δangle|}，交给 BogeySound 采样并更新声音。
 */
@Mixin(WheelMountBlockEntity.class)
public abstract class WheelMountBogeySoundMixin
{
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    @Unique
    private static int awx$probeGlobal = 0;

    @Shadow private double angle;
    /**
     * NaN means no previous angle yet, so the first client tick stores the angle without producing
     * sound.
     */
    @Unique private double awx$lastAngle = Double.NaN;

    static
    {
        LOG.warn("[aero_wheel_extra:DIAG] WheelMountBogeySoundMixin CLASS INIT (mixin loaded)");
    }

    @org.spongepowered.asm.mixin.injection.Inject(method = "tick", at = @org.spongepowered.asm.mixin.injection.At("RETURN"))
    private void awx$playBogeySound(final org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci)
    {
        WheelMountBlockEntity self = (WheelMountBlockEntity) (Object) this;
        Level lv = self.getLevel();
        // Server ticks return before touching the stored angle.
        if (lv == null || !lv.isClientSide()) return;
        final double prev = awx$lastAngle;
        awx$lastAngle = angle;
        if (Double.isNaN(prev)) return;
        // Example: a previous angle of 1.20 and a current angle of 1.35 give 0.15.
        final double dAngle = Math.abs(angle - prev);
        // The counter is static, so only the first five sound ticks across all mounts are logged.
        if (awx$probeGlobal < 5)
        {
            awx$probeGlobal++;
            LOG.warn("[aero_wheel_extra:DIAG] bogey tick ENTER #{} angle={} delta={}",
                    awx$probeGlobal, String.format("%.3f", angle), String.format("%.5f", dAngle));
        }
        BogeySound.sample(dAngle);
        BogeySound.update(lv, self.getBlockPos(), dAngle);
    }
}
