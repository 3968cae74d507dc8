// Stand-in for the Drive By Wire typewriter add-on's hub key packet: a key of the typewriter hub pressed or released, handled on the server.
package org.sparklezfish.drivebywire.typewriter.network;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.sparklezfish.drivebywire.typewriter.TypewriterChannels;

public record TypewriterHubKeyPacket(BlockPos hubPos, String channel, boolean press) {
    /** Server side: the hub's channel goes to 15 while pressed and 0 when released; unknown channels are ignored. */
    public void handle(ServerPlayer sender) {
        if (!TypewriterChannels.isValid(channel)) {
            return;
        }
        WireNetworkManager.trySetSignalAt(sender.serverLevel(), hubPos, channel, press ? 15 : 0);
    }
}
