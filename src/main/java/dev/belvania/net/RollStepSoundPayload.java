/*
 * Carries a block position and a numeric block-state id from server to client so that a rolling
 * step sound can be played there. The hand-written codec writes the position and then the state id
 * as a variable-length int, and decode reads them back in that same order.
 */
package dev.belvania.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RollStepSoundPayload(BlockPos pos, int stateId) implements CustomPacketPayload {

    public static final Type<RollStepSoundPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aero_wheel_extra", "roll_step_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RollStepSoundPayload> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, RollStepSoundPayload>() {
                @Override
                public RollStepSoundPayload decode(RegistryFriendlyByteBuf buf) {
                    BlockPos pos = buf.readBlockPos();
                    int stateId = buf.readVarInt();
                    return new RollStepSoundPayload(pos, stateId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RollStepSoundPayload payload) {
                    // The write order must match the read order in decode, or the client would
                    // read the fields shifted and get a wrong position and state.
                    buf.writeBlockPos(payload.pos());
                    buf.writeVarInt(payload.stateId());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
