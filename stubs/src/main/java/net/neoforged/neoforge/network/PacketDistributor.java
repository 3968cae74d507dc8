// Stand-in for NeoForge's PacketDistributor: encodes a payload with its codec and hands the decoded copy to the player's client.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * The player is ignored: each payload goes straight to this JVM's client handler, not over
     * that player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... others) {
        deliver(payload);
        for (CustomPacketPayload p : others) deliver(p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.toClient(payload.type().id());
        if (reg == null) {
            throw new UnsupportedOperationException("Attempted to send payload " + payload.type().id() + " which is not registered");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) reg.codec()).encode(buf, payload);
        T received = reg.codec().decode(buf);
        // The client of this integrated game runs in this JVM; its main thread work runs at once.
        IPayloadContext context = task -> {
            task.run();
            return CompletableFuture.completedFuture(null);
        };
        reg.handler().handle(received, context);
    }
}
