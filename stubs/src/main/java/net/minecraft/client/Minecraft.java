// Stand-in for Minecraft's client: the client level, the open screen, sounds and render buffers, on the render thread.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Thread renderThread;

    /** Made on the thread that then renders the client. */
    public Minecraft() {
        this.renderThread = Thread.currentThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == renderThread;
    }

    /**
     * Only stored; Minecraft also removes the old screen and initialises this one.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
