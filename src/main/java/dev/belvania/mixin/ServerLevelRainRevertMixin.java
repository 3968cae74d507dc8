/*
 * Hooks the start of every ServerLevel tick and passes that level to three per-level updaters in a
 * fixed order: rain revert, then rain track sync, then wire signal refresh. All three run before
 * the vanilla tick body.
 */
package dev.belvania.mixin;

import dev.belvania.net.RainTrackSync;
import dev.belvania.world.RainRevert;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 下雨印痕复原：服务端每次 {@code ServerLevel.tick} 开头推进复原与同步。
 */
@Mixin(ServerLevel.class)
public class ServerLevelRainRevertMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void awx$rainRevertTracks(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;
        RainRevert.tickLevel(level);
        RainTrackSync.tick(level);
        dev.belvania.world.WireSignalRefresh.tick(level);
    }

}
