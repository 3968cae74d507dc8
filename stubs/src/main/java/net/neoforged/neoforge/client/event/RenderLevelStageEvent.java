// Stand-in for NeoForge's level render stage event, posted on the game bus while the client renders a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    public enum Stage {
        AFTER_SOLID_BLOCKS, AFTER_TRANSLUCENT_BLOCKS, AFTER_LEVEL
    }

    private final Stage stage;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, Camera camera) {
        this.stage = stage;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }
}
