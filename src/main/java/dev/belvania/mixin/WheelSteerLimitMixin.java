package dev.belvania.mixin;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.belvania.duck.AirborneAware;
import dev.belvania.world.RollingEffectConfig;
import dev.belvania.world.SteerLimit;
import dev.belvania.world.StructureSpeed;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Limits the wheel mount's steering angle according to the structure's speed.
 *
 * <p>Hooks the return of {@code computeYaw}, {@code getChasingYaw} and {@code getLerpedYaw}.
 * {@code computeYaw} goes through {@link SteerLimit#apply}, the other two only through
 * {@link SteerLimit#clampOnly}. No limit is applied while the block below is powered or
 * while the wheel is airborne.</p>
 */
@Mixin(WheelMountBlockEntity.class)
public class WheelSteerLimitMixin
{
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    @Unique
    private static boolean awx$probeLogged = false;

    @Unique
    private static boolean awx$loggedAirborne = false;

    @Unique
    private static boolean awx$exemptStateClient = false;

    @Unique
    private static boolean awx$exemptStateServer = false;

    @Unique
    private static boolean awx$loggedNoSpeed = false;

    // Logs once when the mixin class is loaded
    static
    {
        LOG.warn("[aero_wheel_extra:DIAG] WheelSteerLimitMixin CLASS INIT (mixin loaded)");
    }

    @Inject(method = "computeYaw", at = @At("RETURN"), cancellable = true)
    private void aeroWheelExtra$limitTargetYaw(final CallbackInfoReturnable<Double> ci)
    {
        awx$steer(ci, true);
    }

    @Inject(method = "getChasingYaw", at = @At("RETURN"), cancellable = true)
    private void aeroWheelExtra$limitChasingYaw(final CallbackInfoReturnable<Double> ci)
    {
        awx$steer(ci, false);
    }

    @Inject(method = "getLerpedYaw", at = @At("RETURN"), cancellable = true)
    private void aeroWheelExtra$limitLerpedYaw(final double partialTick,
                                               final CallbackInfoReturnable<Double> ci)
    {
        awx$steer(ci, false);
    }

    @Unique
    private void awx$steer(final CallbackInfoReturnable<Double> ci, final boolean isComputeYaw)
    {
        try
        {
            double value = ci.getReturnValueD();

            // Logs the first call of the hook
            if (!awx$probeLogged)
            {
                awx$probeLogged = true;
                LOG.info("[aero_wheel_extra:DIAG] 限速转向钩子首次被调用（{}），当前转角 {}°（0° = 暂无侧向红石转向信号，此时不干预）",
                        isComputeYaw ? "computeYaw" : "下游", String.format("%.2f", Math.toDegrees(value)));
            }

            // An angle of exactly zero means no steering signal, so the hook returns before any
            // config reload or speed lookup.
            if (value == 0.0) return; // No steering: nothing to limit
            RollingEffectConfig.maybeReload();
            if (!RollingEffectConfig.steerLimitEnabled) return;

            WheelMountBlockEntity self = (WheelMountBlockEntity) (Object) this;
            Level level = self.getLevel();
            if (level == null) return;

            // Powered block below exempts the wheel from the limit; each state change is logged per side
            boolean exempt = SteerLimit.bottomPowered(level, self.getBlockPos());
            // The exemption state is kept per side, not per wheel, so with several wheels every
            // change on any one of them triggers a log message.
            boolean prevState = level.isClientSide ? awx$exemptStateClient : awx$exemptStateServer;
            if (exempt != prevState)
            {
                if (level.isClientSide)
                {
                    awx$exemptStateClient = exempt;
                }
                else
                {
                    awx$exemptStateServer = exempt;
                }
                LOG.info("[aero_wheel_extra:DIAG][{}] 悬架 {} 转向限制{}", level.isClientSide ? "客户端" : "服务端",
                        self.getBlockPos().toShortString(), exempt
                                ? "豁免（不限制）；依据：" + SteerLimit.lastReason()
                                : "恢复限制");
            }
            if (exempt) return;

            // Airborne wheels are not limited
            if (self instanceof AirborneAware aware && aware.awx$isWheelAirborne())
            {
                if (!awx$loggedAirborne)
                {
                    awx$loggedAirborne = true;
                    LOG.info("[aero_wheel_extra:DIAG] 轮子悬空 ⇒ 不限制转向角（以后同样处理，不再重复提示）");
                }
                return;
            }

            double speed = StructureSpeed.of(level, self);
            // Speed could not be measured: logged once
            if (Double.isNaN(speed) && !awx$loggedNoSpeed)
            {
                awx$loggedNoSpeed = true;
                LOG.info("[aero_wheel_extra:DIAG] 限速转向**未生效**：航速测不到（NaN）⇒ 按「异常放行」不限制。常见原因："
                        + "车不在物理结构上 / 结构未被模拟 / 速度采样不足（刚启动时）");
            }
            // The target yaw goes through the full apply, while the chasing and lerped yaw are
            // only clamped, so the downstream values stay within the same bounds.
            double limited = isComputeYaw
                    ? SteerLimit.apply(value, speed)
                    : SteerLimit.clampOnly(value, speed);
            // The return value is replaced only when the limit actually changed it, so the
            // original value reaches the caller otherwise.
            if (limited != value) ci.setReturnValue(limited);
        }
        catch (Throwable ignored)
        {
            // Any failure leaves the original yaw untouched
        }
    }
}
