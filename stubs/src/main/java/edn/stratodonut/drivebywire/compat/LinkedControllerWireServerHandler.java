// Stand-in for Drive By Wire's linked controller handler: controller key presses become wire values at the controller, with timeouts.
package edn.stratodonut.drivebywire.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LinkedControllerWireServerHandler {
    /** Wire channel of each controller key, by key index. */
    public static final String[] KEY_TO_CHANNEL = {"up", "down", "left", "right", "jump", "sneak"};
    /** Per level: (controller position, key index) → ticks left before the press lapses. */
    public static final WorldPairMap<Integer> TIMEOUT_MAP = new WorldPairMap<>();

    private LinkedControllerWireServerHandler() {
    }

    /** A key of the controller at pos was pressed (wire value 15, timeout started) or released (value 0). */
    public static void receivePressed(Level level, BlockPos pos, int key, boolean pressed) {
        ControllerWireTimeouts.set(level, TIMEOUT_MAP, KEY_TO_CHANNEL, pos, key, pressed ? 15 : 0);
    }

    /** One server tick of this level: presses not renewed in time are released. */
    public static void tick(Level level) {
        ControllerWireTimeouts.tick(level, TIMEOUT_MAP, KEY_TO_CHANNEL);
    }
}
