// Stand-in for Minecraft's pack origins.
package net.minecraft.server.packs.repository;

public enum PackSource {
    DEFAULT, BUILT_IN, WORLD, SERVER
}
