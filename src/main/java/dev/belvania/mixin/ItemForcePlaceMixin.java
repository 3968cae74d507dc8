/*
 * Replaces the canPlace check inside BlockItem.place. When forcePlaceOnStructure is on, a refused
 * placement is allowed if the clicked block itself is being replaced, or is replaceable in this
 * context.
 */
package dev.belvania.mixin;

import dev.belvania.world.RollingEffectConfig;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 强行放置：原版放置规则允许、但 {@link BlockPlaceContext#canPlace()} 因与物理结构相交而拒绝的放置，
 * 在配置开启时放行。
 */
@Mixin(BlockItem.class)
public abstract class ItemForcePlaceMixin {
    @Unique
    private static final Logger AERO_WHEEL_EXTRA$LOG = LogManager.getLogger("aero_wheel_extra");
    @Unique
    private static boolean aeroWheelExtra$loggedForcePlace = false;

    /**
     * 替换 place 中的 {@link BlockPlaceContext#canPlace()}：原判定放行则照旧；
     * 否则在开启强行放置时只看目标位置是否可替换。
     */
    @Redirect(method = "place", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/context/BlockPlaceContext;canPlace()Z"))
    private boolean aeroWheelExtra$forcePlaceOnStructure(BlockPlaceContext context) {
        boolean canPlace = context.canPlace();
        // An allowed placement returns before the config is read, so the original result stands in
        // that case.
        if (canPlace) return true;
        try {
            if (!RollingEffectConfig.forcePlaceOnStructure) return false;
            boolean hit = context.replacingClickedOnBlock()
                    || context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced(context);
            // Logged only on the first forced placement; the static flag is never reset.
            if (hit && !aeroWheelExtra$loggedForcePlace) {
                aeroWheelExtra$loggedForcePlace = true;
                AERO_WHEEL_EXTRA$LOG.info("[aero_wheel_extra:DIAG] 强行放置已生效："
                        + "原版允许、但被物理结构相交判定拦下的放置已放行（以后同样处理，不再重复提示）");
            }
            return hit;
        } catch (Throwable t) {
            // canPlace is false at this point, so any failure leaves the placement refused.
            return canPlace;
        }
    }
}
