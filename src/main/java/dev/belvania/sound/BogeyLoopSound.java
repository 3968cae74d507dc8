/*
 * Keeps one looping sound whose volume and pitch ease toward targets that are set from outside.
 * Callers push targets through setTargets and setPosition. On each client tick, tick moves the
 * sound to the target position, closes part of the volume and pitch gap, and stops the sound once
 * a stop was requested and the volume is near zero. A stop comes either from requestStop or from
 * tick itself when setTargets has not been called within the watchdog window.
 */
package dev.belvania.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * 转向架运行循环音效。由 {@link BogeySound} 维护一个持久实例：
 * <ul>
 *   <li>循环播放。</li>
 *   <li>音量/音高可连续调节。</li>
 *   <li>目标平滑 —— 向目标音量/音高逐 tick 逼近。</li>
 * </ul>
 */
public class BogeyLoopSound extends AbstractTickableSoundInstance {

    // 安全网：持续没有目标更新时自动淡出并停止。
    private static final long WATCHDOG_MS = 1500L;
    /** 已请求停止时，音量低于该值即 stop。 */
    private static final float SILENT_EPS = 0.01f;

    private float targetVolume = 0f;
    private float targetPitch = 1f;
    private double targetX;
    private double targetY;
    private double targetZ;
    /**
     * Fraction of the gap that is closed per tick before the distance boost. setTargets clamps it
     * to 0.01..1.
     */
    private float smoothing = 0.15f;
    private boolean stopRequested = false;
    private long lastTargetMs;

    public BogeyLoopSound(SoundEvent event, double x, double y, double z) {
        super(event, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.relative = false;
        this.delay = 0;
        // The loop starts silent and fades in. canStartSilent lets the sound manager accept a
        // start at zero volume.
        this.volume = 0f;
        this.pitch = 1f;
        this.x = x;
        this.y = y;
        this.z = z;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.lastTargetMs = System.currentTimeMillis();
    }

    /** 更新目标音量/音高/平滑系数，并刷新看门狗时间。 */
    public void setTargets(float targetVolume, float targetPitch, float smoothing) {
        this.targetVolume = Math.max(0f, targetVolume);
        this.targetPitch = Math.max(0.05f, targetPitch);
        this.smoothing = Math.min(1f, Math.max(0.01f, smoothing));
        this.lastTargetMs = System.currentTimeMillis();
        // A fresh target cancels a pending stop, so a loop that is still fading out is revived
        // instead of replaced.
        this.stopRequested = false;
    }

    /** 更新目标位置。 */
    public void setPosition(double targetX, double targetY, double targetZ) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    /** 请求淡出并停止。 */
    public void requestStop() {
        this.stopRequested = true;
        this.targetVolume = 0f;
    }

    @Override
    public boolean canStartSilent() {
        // 允许以零音量启动。
        return true;
    }

    @Override
    public boolean canPlaySound() {
        // 始终允许播放；停止完全由本类控制。
        return true;
    }

    @Override
    public void tick() {
        if (System.currentTimeMillis() - lastTargetMs > WATCHDOG_MS) {
            // 长时间没有目标更新 → 自动淡出停止。
            stopRequested = true;
            targetVolume = 0f;
        }

        // 目标差距越大响应越快。
        float volumeStep = Math.min(1f, smoothing * (1f + 6f * Math.abs(targetVolume - volume)));
        // With smoothing 0.15 and a gap of 0.5, the step is 0.15 × 4 = 0.6. A gap of 1 gives 1.05,
        // which is capped at 1 so the value lands exactly on target without overshooting.
        float pitchStep = Math.min(1f, smoothing * (1f + 6f * Math.abs(targetPitch - pitch)));

        volume += (targetVolume - volume) * volumeStep;
        pitch += (targetPitch - pitch) * pitchStep;
        // Position jumps straight to the target, unlike volume and pitch.
        x = targetX;
        y = targetY;
        z = targetZ;

        // A near-zero volume alone never ends the loop; a stop must also have been requested.
        if (stopRequested && volume < SILENT_EPS) {
            stop();
        }
    }
}
