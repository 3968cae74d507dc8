// Stand-in for Minecraft's pack entry: id, title, where its files are, and how it is offered.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

public record Pack(String id, Component title, PackType type, String root, PackSource source, boolean required,
                   Position defaultPosition) {
    public enum Position {
        TOP, BOTTOM
    }
}
