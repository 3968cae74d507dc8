/*
 * Holds the client's copy of rut positions and their wash progress. accept rebuilds a read-only
 * map from each sync payload and swaps it in whole, and the overlay renderer reads it every frame
 * through tracks().
 */
package dev.belvania.client;

import dev.belvania.net.RainTrackSyncPayload;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 客户端缓存：服务端最近一次同步来的车轮印位置（{@code BlockPos#asLong}）与冲刷进度（0~100），供渲染使用。
 */
public final class RainTrackClientCache {
    private static volatile Map<Long, Byte> tracks = Map.of();

    private RainTrackClientCache() {
    }

    /** 用最新一包整体替换缓存；两数组按下标一一对应，多出的部分忽略。 */
    public static void accept(final RainTrackSyncPayload payload) {
        final long[] positions = payload.positions();
        final byte[] progress = payload.progress();
        final Map<Long, Byte> next = new LinkedHashMap<>();
        // Example: 3 positions with 2 progress bytes give 2 entries. A repeated position keeps its
        // first place in the order but takes the later progress.
        for (int i = 0; i < Math.min(positions.length, progress.length); i++) {
            next.put(positions[i], progress[i]);
        }
        // Publishing a finished read-only map through the volatile field means readers on other
        // threads always see a complete snapshot.
        tracks = Collections.unmodifiableMap(next);
    }

    /** 当前缓存的车轮印：位置 → 进度。 */
    public static Map<Long, Byte> tracks() {
        return tracks;
    }
}
