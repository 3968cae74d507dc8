/*
 * Implementers report through one method whether their wheel is off the ground.
 */
package dev.belvania.duck;

/**
 * 车轮当前是否离地。
 */
public interface AirborneAware {
    boolean awx$isWheelAirborne();
}
