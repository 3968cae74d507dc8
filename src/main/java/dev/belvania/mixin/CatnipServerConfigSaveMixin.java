/*
 * Intercepts each per-value save() inside catnip's sub-menu save lambda and decides per call
 * whether to forward it, using the screen instance's shadowed config type plus catnip's static mod
 * id.
 */
package dev.belvania.mixin;

import net.createmod.catnip.config.ui.ConfigScreen;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 本 mod 的服务端（SERVER）配置页保存时，跳过 catnip {@code SubMenuConfigScreen} 保存 lambda 里逐项的
 * {@code ConfigValue.save()} 调用；其他配置页照常保存。
 *
 * <p>目标类以 {@code @Pseudo} 引用、注入为可选（{@code require = 0}），目标缺失时静默跳过。
 */
@Pseudo
@Mixin(targets = "net.createmod.catnip.config.ui.SubMenuConfigScreen", remap = false)
public abstract class CatnipServerConfigSaveMixin {

    /**
     * Mapped onto the target screen's own field; read on every redirected call to separate SERVER
     * pages from CLIENT or COMMON ones.
     */
    @Shadow @Final public ModConfig.Type type;

    @Redirect(
        method = "lambda$saveChanges$0",
        at = @At(value = "INVOKE",
                 target = "Lnet/neoforged/neoforge/common/ModConfigSpec$ConfigValue;save()V"),
        require = 0,            // 可选：目标方法不存在时不注入
        remap = false)
    private void awe$skipRedundantClientWrite(ModConfigSpec.ConfigValue<?> value) {
        // 出现任何异常都退回原版行为（照常 save）
        try {
            // Both tests must pass, so this mod's CLIENT page or another mod's SERVER page still
            // saves.
            if (this.type == ModConfig.Type.SERVER && "aero_wheel_extra".equals(ConfigScreen.modID)) {
                return; // 本 mod 的服务端配置页：跳过显式 save
            }
        } catch (Throwable ignored) {
            // 任何不可预知情况都退回只做原版行为
        }
        // Receives the same value the original call would have used.
        value.save();
    }
}
