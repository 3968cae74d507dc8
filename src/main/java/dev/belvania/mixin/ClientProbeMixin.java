/*
 * Logs one warning the first time a TitleScreen finishes construction, showing that client-side
 * mixins are applied.
 */
package dev.belvania.mixin;

import net.minecraft.client.gui.screens.TitleScreen;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端诊断探针：挂到 TitleScreen 构造器，首次构造时记一行日志，证明 client 侧 mixin 生效。
 */
@Mixin(net.minecraft.client.gui.screens.TitleScreen.class)
public abstract class ClientProbeMixin {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /**
     * Static, so it is shared by every TitleScreen instance; later constructions return at once
     * without logging.
     */
    private static boolean probed = false;

    /**
     * Injected at RETURN so the log runs after the constructor body completes.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void aeroWheelExtra$clientProbe(CallbackInfo ci) {
        if (probed) return;
        probed = true;
        LOG.warn("[aero_wheel_extra:DIAG] CLIENT side mixin WORKS (TitleScreen hooked)");
    }
}
