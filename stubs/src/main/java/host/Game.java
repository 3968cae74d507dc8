// Stand-in host part: one integrated single-player game (server level, client level, one player) and its tick loop.
package host;

import dev.ryanhcode.offroad.Offroad;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import edn.stratodonut.drivebywire.compat.LinkedControllerWireServerHandler;
import edn.stratodonut.drivebywire.compat.TweakedControllerWireServerHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3d;

public final class Game {
    public final Minecraft minecraft;
    public final ServerLevel server;
    public final ClientLevel client;
    public final ServerPlayer player;
    /** Each server structure and its client copy, which Sable keeps in step over the network. */
    private final Map<ServerSubLevel, SubLevel> structures = new LinkedHashMap<>();

    /**
     * Starts the client on this thread (it shows the title screen), then opens the named dimension of a world with
     * the player at (px, py, pz).
     */
    public Game(String dimension, long seed, double px, double py, double pz) {
        minecraft = new Minecraft();
        minecraft.setScreen(new TitleScreen());
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(dimension));
        server = new ServerLevel(key, seed);
        client = new ClientLevel(key, seed);
        server.setClientMirror(client);
        minecraft.level = client;
        minecraft.setScreen(null);
        player = new ServerPlayer(server, px, py, pz);
        server.addPlayer(player);
    }

    /** A structure whose plot box starts at plotOrigin, placed with that corner at worldCorner. */
    public ServerSubLevel addStructure(BlockPos plotOrigin, BlockPos size, Vector3d worldCorner) {
        ServerSubLevel body = new ServerSubLevel(server, new LevelPlot(server, plotOrigin, size), new Vector3d(worldCorner));
        SubLevel copy = new SubLevel(client, new LevelPlot(client, plotOrigin, size), new Vector3d(worldCorner));
        Sable.HELPER.add(body);
        Sable.HELPER.add(copy);
        structures.put(body, copy);
        return body;
    }

    /** Places a wheel mount holding tire at pos on both sides; returns the server's block entity. */
    public WheelMountBlockEntity placeWheelMount(BlockPos pos, Direction facing, ItemStack tire) {
        server.setBlock(pos, Offroad.WHEEL_MOUNT.defaultBlockState().setValue(WheelMountBlock.HORIZONTAL_FACING, facing), 3);
        WheelMountBlockEntity serverMount = new WheelMountBlockEntity(pos, server.getBlockState(pos));
        WheelMountBlockEntity clientMount = new WheelMountBlockEntity(pos, client.getBlockState(pos));
        serverMount.setHeldItem(tire);
        clientMount.setHeldItem(tire);
        server.setBlockEntity(serverMount);
        client.setBlockEntity(clientMount);
        return serverMount;
    }

    public WheelMountBlockEntity clientMount(BlockPos pos) {
        return (WheelMountBlockEntity) client.getBlockEntity(pos);
    }

    /** One game tick: the server level, the structures' physics, the client level and its sounds. */
    public void tick() {
        // The time-left check here is always true, unlike Minecraft's server, which passes whether
        // time is left in the tick so the level can cut some work short.
        server.tick(() -> true);
        // Drive By Wire counts its controllers' key timeouts down on every server tick.
        LinkedControllerWireServerHandler.tick(server);
        TweakedControllerWireServerHandler.tick(server);
        for (Map.Entry<ServerSubLevel, SubLevel> e : structures.entrySet()) {
            e.getKey().physicsTick(1.0 / 20.0);
            e.getValue().logicalPose().position().set(e.getKey().logicalPose().position());
            e.getValue().velocity().set(e.getKey().velocity());
        }
        client.tick();
        minecraft.getSoundManager().tick();
    }

    /** Renders one frame seen from the player; returns what was drawn per render type. */
    public Map<RenderType, List<VertexConsumer.Vertex>> renderFrame() {
        Vec3 eye = new Vec3(player.getX(), player.getY() + 1.62, player.getZ());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new Camera(eye)));
        return minecraft.renderBuffers().bufferSource().endBatch();
    }
}
