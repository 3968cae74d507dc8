/*
 * Carries one suspension's block position and exemption flag from server to client, serialised by
 * a hand-written stream codec.
 */
package dev.belvania.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端 → 客户端：某根悬架的转向限制豁免状态。
 *
 * <p>按"值变化 / 周期重发 / 约 128 格半径"发送（见 {@code SteerExemptSync}），
 * 客户端记录在 {@code SteerExemptClientCache}。
 */
public record SteerExemptPayload(BlockPos pos, boolean exempt) implements CustomPacketPayload {

    /**
     * Channel id under which SteerExemptSync registers this payload and its client handler.
     */
    public static final Type<SteerExemptPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aero_wheel_extra", "steer_exempt"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SteerExemptPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SteerExemptPayload decode(final RegistryFriendlyByteBuf buf) {
                    return new SteerExemptPayload(buf.readBlockPos(), buf.readBoolean());
                }

                @Override
                public void encode(final RegistryFriendlyByteBuf buf, final SteerExemptPayload payload) {
                    // The block position goes first and the boolean second; decode reads the two
                    // fields in this same order.
                    buf.writeBlockPos(payload.pos());
                    buf.writeBoolean(payload.exempt());
                }
            };

    /**
     * Returns the shared TYPE so the network layer can match the payload to its registered codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
