/*
 * Runs the whole mod once from the command line and prints what it drew. main builds a world with
 * two roads, loads the mod through the chosen loader's entry path and connects to the chosen kind
 * of server. It then renders the atlas screen frame by frame until road quads appear or ten frames
 * pass, and renders the held atlas once. On a RoadWeaver server, answer acts as the server between
 * frames: it drains the queued requests, builds snapshots from the same world and hands them to
 * the mixin's handler on another thread. count, isRoad and picture sort the drawn vertices by
 * colour for the printed summary and the text map.
 */
package zip.ldz.antique_road.example;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import folk.sisby.antique_atlas.AntiqueAtlas;
import folk.sisby.antique_atlas.TileTexture;
import folk.sisby.antique_atlas.WorldAtlasData;
import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.shiroha233.roadweaver.client.map.data.MapDataCollector;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotCache;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;
import net.shiroha233.roadweaver.util.ComputeService;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import zip.ldz.antique_road.AntiqueRoadNeoForge;
import zip.ldz.antique_road.RoadConfig;
import zip.ldz.antique_road.mixin.ClientCommonPacketListenerImplMixin;

/**
 * Plays the host with the stand-ins from stubs/: loads the mod as Fabric or NeoForge would, connects to a
 * singleplayer, RoadWeaver or vanilla server, opens the atlas and prints what the mod drew.
 * Arguments: {@code fabric|neoforge singleplayer|roadweaver|vanilla}.
 */
public final class Example {
    /**
     * Shared by main and answer. answer writes them on its own thread, but main joins that thread
     * before it reads them, so the writes are visible. Singleplayer overwrites both with the
     * compute executor's counts.
     */
    private static int sent;
    private static int answered;

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[0].matches("fabric|neoforge") || !args[1].matches("singleplayer|roadweaver|vanilla")) {
            throw new IllegalArgumentException("arguments: fabric|neoforge singleplayer|roadweaver|vanilla");
        }
        boolean fabric = args[0].equals("fabric");
        String server = args[1];
        Minecraft client = Minecraft.getInstance();

        // 1. The world: two roads, as RoadWeaver's generator would place them.
        ServerLevel overworld = new ServerLevel();
        // This road runs 800 blocks in x and 400 in z, so it gets max(800, 400) / 16 = 50 steps
        // and 51 points.
        MapDataCollector.addRoad(overworld, road(-400, 200, 400, -200));
        // This road has two segments: 400 / 16 = 25 steps, then 530 / 16 = 33 steps along z. The
        // shared corner is added once, giving 26 + 33 = 59 points.
        MapDataCollector.addRoad(overworld, road(-300, -250, 100, -250, 100, 280));

        // 2. Load the mod as the loader does.
        JsonObject fabricMeta = json("/fabric.mod.json");
        if (fabric) {
            // The first client entrypoint in fabric.mod.json is built by reflection and
            // initialised; the cast fails if that class is not a ClientModInitializer.
            String entrypoint = fabricMeta.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        } else {
            // The mod's constructor gets a fresh mod bus, and the setup event is posted on that
            // bus. runTasks then runs any client tasks queued by that point.
            IEventBus modBus = BusBuilder.builder().build();
            new AntiqueRoadNeoForge(modBus);
            modBus.post(new FMLClientSetupEvent());
            client.runTasks();
        }

        // 3. Connect; RoadWeaver's map cache gets a world id.
        ClientPacketListener connection = server.equals("roadweaver")
                ? new ClientPacketListener(MapNetworkPayloads.REQ_RECT) : new ClientPacketListener();
        // Only the RoadWeaver listener is built with REQ_RECT. Only singleplayer gets an
        // integrated server, and it holds the overworld built above.
        client.setConnection(connection, server.equals("singleplayer")
                ? new IntegratedServer(Map.of(Level.OVERWORLD, overworld)) : null);
        MapSnapshotCache.setCurrentWorldId("example-world");
        if (fabric) {
            ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(connection, null, client));
        } else {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }

        // The mixin handler, as Mixin weaves it into handleCustomPayload: the class the mixin config names.
        JsonObject mixins = json("/" + fabricMeta.getAsJsonArray("mixins").get(0).getAsString());
        // The first mixin config in fabric.mod.json gives the package and the first client mixin.
        // The handler is the first method on it carrying @Inject, and orElseThrow stops the run if
        // there is none.
        Class<?> mixinClass = Class.forName(mixins.get("package").getAsString() + "."
                + mixins.getAsJsonArray("client").get(0).getAsString());
        Method handler = Arrays.stream(mixinClass.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
        handler.setAccessible(true);
        // The anonymous subclass gives an instance to invoke the handler on. The class the config
        // names must be this class or a supertype of it, or invoke rejects the receiver.
        Object woven = new ClientCommonPacketListenerImplMixin() { };

        // 4. Open the atlas: 240x160 px at 4 blocks a pixel around 0,0; tiles explored but for x >= 240, z < 0.
        WorldAtlasData explored = new WorldAtlasData();
        // Tiles are 16 blocks wide, so 60 by 40 tiles cover the 960 by 640 blocks the map shows.
        // The 15 by 20 tiles with x >= 15 and z < 0 stay unset.
        for (int x = -30; x < 30; x++) {
            for (int z = -20; z < 20; z++) {
                if (x < 15 || z >= 0) explored.setTile(x, z, new TileTexture(AntiqueAtlas.id("plains")));
            }
        }
        AtlasRenderer atlas = new AtlasRenderer(Level.OVERWORLD, 0, 0, 240, 160, 0, 0, 0.25, 16, explored);
        // The configured road colour decides which drawn quads count as road. If the config file
        // is missing, load writes one with the defaults.
        float[] roadColor = RoadConfig.load(FabricLoader.getInstance().getConfigDir()).road();
        MeshData screen = null;
        int frames = 0;
        // screen starts null, so count gives 0 and at least one frame always renders.
        while (frames < 10 && count(screen, roadColor, true) == 0) {
            // The fetcher scans at most every 300 ms.
            if (frames++ > 0) Thread.sleep(300);
            client.runTasks();
            BufferUploader.DRAWN.clear();
            atlas.renderScreen(new GuiGraphics());
            // Only the last mesh uploaded in the frame is kept. An empty upload list leaves screen
            // null.
            screen = BufferUploader.DRAWN.isEmpty() ? null : BufferUploader.DRAWN.get(BufferUploader.DRAWN.size() - 1);
            // A reply handled off the client thread is merged only when client tasks next run, so
            // its roads show on the next frame at the earliest.
            if (server.equals("roadweaver")) {
                Thread network = new Thread(() -> answer(connection, overworld, handler, woven));
                network.start();
                network.join();
            }
        }
        BufferBuilder heldBuffer = new BufferBuilder(VertexFormat.Mode.QUADS);
        atlas.renderHeld(new PoseStack(), type -> heldBuffer, 0xF000F0);
        // build gives null when nothing was drawn. count and the light list then report no quads.
        MeshData held = heldBuffer.build();
        if (fabric) {
            ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(connection, client));
        } else {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        client.setConnection(null, null);

        // 5. Print.
        if (server.equals("singleplayer")) {
            // Singleplayer requests are tasks on RoadWeaver's compute executor.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) ComputeService.mapExecutor();
            sent = (int) executor.getTaskCount();
            answered = (int) executor.getCompletedTaskCount();
        }
        // Requests still queued on the connection are added to sent, as never answered.
        sent += connection.sent.size();
        System.out.println("loader: " + args[0] + ", server: " + server);
        System.out.println("requests sent: " + sent + ", answered: " + answered);
        System.out.println("atlas screen, frame " + frames + ": " + count(screen, roadColor, true) + " road quads, "
                + count(screen, roadColor, false) + " outline quads");
        System.out.println("held atlas: " + count(held, roadColor, true) + " road quads, "
                + count(held, roadColor, false) + " outline quads, light "
                + (held == null ? List.of() : held.vertices().stream().map(vertex -> vertex.light).distinct().toList()));
        // screen and held are null only when no mesh was drawn at all.
        if (sent == 0 && screen == null && held == null) {
            System.out.println("no request was sent and no road drawn");
        }
        System.out.print(picture(atlas, screen, roadColor));
    }

    /** The server's side: answers each request payload from a network thread through the mixin handler. */
    private static void answer(ClientPacketListener connection, ServerLevel level, Method handler, Object woven) {
        // The loop's update step increments sent for every polled payload, including those skipped
        // by continue.
        for (CustomPacketPayload payload; (payload = connection.sent.poll()) != null; sent++) {
            if (!(payload instanceof MapNetworkPayloads.RequestRectPayload request)) continue;
            ClientboundCustomPayloadPacket packet = new ClientboundCustomPayloadPacket(
                    new MapNetworkPayloads.MapSnapshotPayload(request.requestSeq(), request.dimension(),
                            MapDataCollector.buildRoadsSnapshot(level, request.minX(), request.minZ(),
                                    request.maxX(), request.maxZ())));
            try {
                // An exception thrown inside the handler comes back wrapped and is rethrown here.
                // That ends only this network thread; main goes on past join without that answer.
                handler.invoke(woven, packet, new CallbackInfo("handleCustomPayload", false));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            // answered counts a request only after the handler has returned.
            answered++;
        }
    }

    /** A polyline through the corners (x, z pairs) with a point every 16 blocks. */
    private static List<BlockPos> road(int... corners) {
        List<BlockPos> points = new ArrayList<>();
        // Each pass takes the segment from corner i to the next corner. A trailing unpaired value
        // is ignored, and fewer than two corners give an empty list.
        for (int i = 0; i + 3 < corners.length; i += 2) {
            int x0 = corners[i];
            int z0 = corners[i + 1];
            // The longer axis sets the number of 16-block steps, rounded down. If both axes are
            // shorter than 16 blocks, steps is 0 and the division below throws
            // ArithmeticException.
            int steps = Math.max(Math.abs(corners[i + 2] - x0), Math.abs(corners[i + 3] - z0)) / 16;
            // Later segments start at step 1 so their shared corner is not added twice.
            for (int step = i == 0 ? 0 : 1; step <= steps; step++) {
                // Integer division truncates here. For example, step 1 of the 530-block segment
                // from z -250 lands at -250 + 530 / 33 = -234, while the last step lands exactly
                // on the corner.
                points.add(new BlockPos(x0 + (corners[i + 2] - x0) * step / steps, 64,
                        z0 + (corners[i + 3] - z0) * step / steps));
            }
        }
        return points;
    }

    private static int count(MeshData mesh, float[] roadColor, boolean road) {
        if (mesh == null) return 0;
        // Each quad has four vertices, so dividing the matching vertices by four gives quads.
        // Passing false counts every vertex that is not road-coloured.
        return (int) mesh.vertices().stream().filter(vertex -> isRoad(vertex, roadColor) == road).count() / 4;
    }

    private static boolean isRoad(MeshData.Vertex vertex, float[] roadColor) {
        // Alpha is dropped, and RGB must match the configured colour with exact float equality.
        return Arrays.equals(Arrays.copyOf(vertex.color, 3), roadColor);
    }

    /** One character per 4x8 px of the map: # road, + outline, . explored, blank unexplored. */
    private static String picture(AtlasRenderer atlas, MeshData screen, float[] roadColor) {
        List<MeshData.Vertex> vertices = screen == null ? List.of() : screen.vertices();
        StringBuilder out = new StringBuilder();
        // The map's top-left corner is at 17, 11 on screen. A 240 by 160 px map therefore gives 60
        // columns by 20 rows.
        for (int y = 11; y < 11 + atlas.mapHeight(); y += 8) {
            for (int x = 17; x < 17 + atlas.mapWidth(); x += 4) {
                // Each cell is sampled at its centre. floorDiv puts negative world coordinates in
                // the right tile: x -1 gives tile -1, where / would give 0.
                char c = atlas.worldAtlasData().getTile(Math.floorDiv(atlas.screenXToWorldX(x + 2), 16),
                        Math.floorDiv(atlas.screenYToWorldZ(y + 4), 16)) == null ? ' ' : '.';
                for (int i = 0; i + 3 < vertices.size() && c != '#'; i += 4) {
                    // A quad's vertices run (x0,y0) (x0,y1) (x1,y1) (x1,y0); does it overlap this character?
                    Vector3f min = vertices.get(i).position;
                    Vector3f max = vertices.get(i + 2).position;
                    // The comparisons are strict, so a quad that only touches the cell's edge does
                    // not mark it.
                    if (min.x < x + 4 && max.x > x && min.y < y + 8 && max.y > y) {
                        // A road quad wins over an outline quad whichever comes first, and the
                        // colour of a quad's first vertex decides which it is.
                        c = isRoad(vertices.get(i), roadColor) ? '#' : '+';
                    }
                }
                out.append(c);
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static JsonObject json(String resource) throws Exception {
        // A missing resource gives a null stream, which InputStreamReader rejects with a
        // NullPointerException.
        try (InputStreamReader reader = new InputStreamReader(
                Example.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
