// Stand-in for Drive By Wire's tweaked (gamepad) controller handler: buttons and axes become wire values at the controller, with timeouts.
package edn.stratodonut.drivebywire.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class TweakedControllerWireServerHandler {
    /** Wire channel of each gamepad button, by button index. */
    public static final String[] BUTTON_TO_CHANNEL = {
            "button_a", "button_b", "button_x", "button_y", "button_left_bumper", "button_right_bumper",
            "button_back", "button_start", "button_left_stick", "button_right_stick",
            "button_dpad_up", "button_dpad_right", "button_dpad_down", "button_dpad_left"
    };
    /** Per level: (controller position, button index) → ticks left before the press lapses. */
    public static final WorldPairMap<Integer> BUTTON_TIMEOUTS = new WorldPairMap<>();
    /** Wire channel of each gamepad axis, by axis index. */
    public static final String[] AXIS_TO_CHANNEL = {
            "axis_left_x", "axis_left_y", "axis_right_x", "axis_right_y", "axis_left_trigger", "axis_right_trigger"
    };
    /** Per level: (controller position, axis index) → ticks left before the axis value lapses. */
    public static final WorldPairMap<Integer> AXIS_TIMEOUTS = new WorldPairMap<>();

    private TweakedControllerWireServerHandler() {
    }

    /** An axis of the gamepad at pos moved: its wire value becomes value clamped to 0..15, timed out while non-zero. */
    public static void receiveAxis(Level level, BlockPos pos, int axis, int value) {
        ControllerWireTimeouts.set(level, AXIS_TIMEOUTS, AXIS_TO_CHANNEL, pos, axis, Math.max(0, Math.min(15, value)));
    }

    /** One server tick of this level: buttons and axes not renewed in time go back to 0. */
    public static void tick(Level level) {
        ControllerWireTimeouts.tick(level, BUTTON_TIMEOUTS, BUTTON_TO_CHANNEL);
        ControllerWireTimeouts.tick(level, AXIS_TIMEOUTS, AXIS_TO_CHANNEL);
    }
}
