// Stand-in for Minecraft's title screen, made when the client shows it.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
    public TitleScreen() {
    }
}
