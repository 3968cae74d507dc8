/*
 * Post-processes the static getConnectedChain so that, on the client render thread only,
 * WeldNoCullClient widens the returned chain to include welded sub-levels. Other threads get the
 * original collection.
 */
package dev.belvania.mixin;

import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.belvania.client.WeldNoCullClient;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在客户端渲染线程上，把 {@code SubLevelHelper.getConnectedChain} 返回的连接链
 * 扩展为包含焊接相连的 SubLevel。
 */
@Mixin(SubLevelHelper.class)
public abstract class WeldNoCullClipContextMixin {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    private static boolean loggedInit = false;
    private static long dbgCount = 0;

    @Inject(method = "getConnectedChain", at = @At("RETURN"), cancellable = true)
    private static void aeroWheelExtra$expandChain(SubLevel subLevel,
            CallbackInfoReturnable<Collection<SubLevel>> cir) {
        try {
            // 只在客户端渲染线程扩展，其它线程保持原结果
            if (!WeldNoCullClient.isClientRenderThread()) return;
            Collection<SubLevel> chain = cir.getReturnValue();
            if (chain == null) return;
            Collection<SubLevel> expanded = WeldNoCullClient.expandWithWelds(chain, subLevel);
            cir.setReturnValue(expanded);
            // The first call logs without advancing the counter, so the second call also logs at
            // count 0; after that, every 600th call logs.
            if (!loggedInit || dbgCount++ % 600 == 0) {
                loggedInit = true;
                LOG.warn("[aero_wheel_extra:DIAG] camNoCull: chain " + chain.size()
                        + " -> " + expanded.size() + " (camera ignores all SubLevels)");
            }
        } catch (Throwable t) {
            // Any failure keeps the original return value; skip messages are throttled by the same
            // shared counter.
            if (dbgCount++ % 600 == 0) {
                LOG.warn("[aero_wheel_extra:DIAG] camNoCull skipped: " + t);
            }
        }
    }
}
