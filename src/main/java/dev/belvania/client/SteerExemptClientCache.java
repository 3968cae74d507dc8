/*
 * Tracks which suspension positions the server has marked exempt from the steering limit. Each
 * payload adds or removes one packed position, and isExempt answers lookups from any thread
 * against the concurrent set.
 */
package dev.belvania.client;

import dev.belvania.net.SteerExemptPayload;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * 客户端缓存：服务端同步来的各悬架转向限制豁免状态。
 */
public final class SteerExemptClientCache {
    private static final Set<Long> EXEMPT = ConcurrentHashMap.newKeySet();

    private SteerExemptClientCache() {
    }

    public static void accept(final SteerExemptPayload payload) {
        if (payload.exempt()) {
            EXEMPT.add(payload.pos().asLong());
        } else {
            EXEMPT.remove(payload.pos().asLong());
        }
    }

    /** 服务端是否判定该悬架豁免。 */
    public static boolean isExempt(final BlockPos pos) {
        // A null position counts as not exempt. A position stays exempt until a payload with
        // exempt false removes it.
        return pos != null && EXEMPT.contains(pos.asLong());
    }
}
