/*
 * Helpers for widening a structure's connected chain on the client. isClientRenderThread tells
 * callers whether they run on the game's own thread, and expandWithWelds adds every SubLevel of
 * the same level to a chain.
 */
package dev.belvania.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * 镜头不被物理结构遮挡：在客户端渲染线程上，把连接链扩展为同一客户端世界里的全部 SubLevel。
 */
public final class WeldNoCullClient {
    private WeldNoCullClient() {
    }

    /** 当前线程是否为客户端渲染线程。 */
    public static boolean isClientRenderThread() {
        final Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.isSameThread();
    }

    /** 返回新集合：原连接链 + 同一世界里其它所有 SubLevel（去重），不改动传入的集合。 */
    public static Collection<SubLevel> expandWithWelds(final Collection<SubLevel> chain, final SubLevel subLevel) {
        // The insertion-ordered set keeps the chain's members first, then the level's others, and
        // drops repeats. A null subLevel yields just a copy of the chain.
        final Set<SubLevel> all = new LinkedHashSet<>(chain);
        if (subLevel != null) {
            all.addAll(Sable.HELPER.getAll(subLevel.getLevel()));
        }
        return new ArrayList<>(all);
    }
}
