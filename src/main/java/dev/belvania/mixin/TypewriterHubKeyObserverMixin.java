/*
 * Hooks the typewriter key packet's handle method so that TypewriterKeyObserver receives each
 * packet instance before the packet does its own work.
 */
package dev.belvania.mixin;

import dev.belvania.world.TypewriterKeyObserver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 打字机按键旁听：服务端处理打字机按键包之前，把包交给 {@link TypewriterKeyObserver} 记录通道与按下/松开。
 *
 * <p>目标类以 {@code @Pseudo} 引用、注入为可选（{@code require = 0}），没装打字机附属时静默跳过。
 */
@Pseudo
@Mixin(targets = "org.sparklezfish.drivebywire.typewriter.network.TypewriterHubKeyPacket", remap = false)
public abstract class TypewriterHubKeyObserverMixin {

    /**
     * At HEAD and never cancelled, so handle then runs unchanged. The handler name ends in
     * $observeTypewriterKey, the suffix the mixin loading test looks for.
     */
    @Inject(method = "handle", at = @At("HEAD"), require = 0, remap = false)
    private void aeroWheelExtra$observeTypewriterKey(final CallbackInfo ci) {
        TypewriterKeyObserver.observe(this);
    }
}
