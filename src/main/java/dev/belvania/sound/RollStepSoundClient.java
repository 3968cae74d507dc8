/*
 * Plays the step sound of the block state named by a received payload, locally on the client, at
 * that block's centre. The config is re-read first. Playback stops early when sound is disabled or
 * near-silent, when no level is loaded, or when the state is missing, is air, or has no step
 * sound. The first successful playback is logged once.
 */
package dev.belvania.sound;

import dev.belvania.net.RollStepSoundPayload;
import dev.belvania.world.RollingEffectConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;

public final class RollStepSoundClient {

    /**
     * Set after the first playback, so the diagnostic line is written only once while this class
     * is loaded.
     */
    private static boolean loggedFirst = false;

    private RollStepSoundClient() {
    }

    public static void play(RollStepSoundPayload payload) {
        try {
            RollingEffectConfig.maybeReload();
            // Volumes at or below 0.0001 count as muted and skip playback.
            if (!RollingEffectConfig.soundEnabled || RollingEffectConfig.soundVolume <= 1.0e-4D) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc == null ? null : mc.level;
            if (level == null) {
                return;
            }
            BlockState state = Block.stateById(payload.stateId());
            if (state == null || state.isAir()) {
                return;
            }
            SoundEvent step = state.getSoundType().getStepSound();
            if (step == null) {
                return;
            }
            // Pitch is spread over 0.9 to 1.1 so that repeated steps vary; a random value of 0.5
            // gives 1.0.
            float pitch = 0.9F + level.getRandom().nextFloat() * 0.2F;
            level.playLocalSound(
                    payload.pos().getX() + 0.5D,
                    payload.pos().getY() + 0.5D,
                    payload.pos().getZ() + 0.5D,
                    step, SoundSource.PLAYERS, (float) RollingEffectConfig.soundVolume, pitch, false);
            if (!loggedFirst) {
                loggedFirst = true;
                LogManager.getLogger("aero_wheel_extra")
                        .info("[aero_wheel_extra:DIAG] 碾压音效首次触发（客户端本地播放）：{} vol={}",
                                step.getLocation(), RollingEffectConfig.soundVolume);
            }
        } catch (Throwable ignored) {
        }
    }
}
