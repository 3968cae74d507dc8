/*
 * Carries parallel arrays of packed track positions and progress bytes from server to client,
 * serialised by a hand-written stream codec.
 */
package dev.belvania.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端 → 客户端：车轮印位置 {@code positions} 与对应进度 {@code progress}，
 * 客户端用它来画动画。
 */
public record RainTrackSyncPayload(long[] positions, byte[] progress) implements CustomPacketPayload {

    /**
     * Channel id under which RainTrackSync binds this codec and its client handler.
     */
    public static final Type<RainTrackSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aero_wheel_extra", "rain_tracks"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RainTrackSyncPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public RainTrackSyncPayload decode(final RegistryFriendlyByteBuf buf) {
                    return new RainTrackSyncPayload(buf.readLongArray(), buf.readByteArray());
                }

                @Override
                public void encode(final RegistryFriendlyByteBuf buf, final RainTrackSyncPayload payload) {
                    // Positions are written before progress, each with its own length prefix;
                    // decode reads them in the same order, or the fields would shift.
                    buf.writeLongArray(payload.positions());
                    buf.writeByteArray(payload.progress());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
