// Example host: starts the mod on the stand-ins as Fabric would (licence stand-in, config pointing at it, the
// entrypoints of fabric.mod.json). main plays one session and prints what each player received and what the hub
// screen drew; the tests use the same host.
package example;

import com.dorlalix.loader.fabric.DorlaLixFabric;
import com.dorlalix.network.payloads.*;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Does by hand what Fabric and Minecraft do on their own: it calls the entrypoints, fires the
 * lifecycle, connection and disconnect events and ticks the server, so each step runs only when a
 * test or main asks for it.
 */
public final class ExampleHost {
    public static final LicenseServerStandIn BACKEND;
    public static final ModMenuApi MOD_MENU;

    static {
        try {
            BACKEND = new LicenseServerStandIn(0, "1.0.0", "1.0.0");
            Path configDir = Files.createTempDirectory("dorlalix-config");
            Files.writeString(configDir.resolve("dorlalix.json"), "{\"apiBaseUrl\": \"" + BACKEND.url() + "\"}");
            System.setProperty("fabric.configDir", configDir.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        MOD_MENU = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0);
    }

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel();

    /** A started server; the first player who joins is this client's. */
    public ExampleHost() {
        ClientPlayNetworking.localPlayer = null;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    public ServerPlayer join(String name, double x) {
        ServerPlayer player = new ServerPlayer(server, level, name, x, 64, 0);
        if (ClientPlayNetworking.localPlayer == null) {
            ClientPlayNetworking.localPlayer = player;
            // Only the first player to join gets the client join event, and its sender hands
            // payloads straight to the server receivers rather than sending them over a network
            // connection.
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), p -> send(player, p), Minecraft.getInstance());
        }
        return player;
    }

    public static void send(ServerPlayer from, CustomPacketPayload... payloads) {
        for (CustomPacketPayload payload : payloads) ServerPlayNetworking.receive(from, payload);
    }

    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
        server.getPlayerList().getPlayers().remove(player);
    }

    /** Backend answers arrive on other threads: ticks until done, at most 5 s. */
    public void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Ticks run only here, never on their own; after 500 rounds of a tick and a 10 ms sleep it
        // returns quietly, even if done never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            server.tickServer();
            Thread.sleep(10);
        }
    }

    public static <T> T last(ServerPlayer player, Class<T> type) {
        T found = null;
        for (Object payload : player.received) if (type.isInstance(payload)) found = type.cast(payload);
        return found;
    }

    public static DatagramPacket voice(String token, byte[] audio, int port) {
        UUID t = UUID.fromString(token);
        byte[] data = ByteBuffer.allocate(16 + audio.length).putLong(t.getMostSignificantBits()).putLong(t.getLeastSignificantBits()).put(audio).array();
        return new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port);
    }

    /** Opens ModMenu's screen for the mod, renders it and closes it; returns the text drawn. */
    public static List<String> renderHub() {
        Screen screen = MOD_MENU.getModConfigScreenFactory().create(null);
        Minecraft.getInstance().setScreen(screen);
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        screen.onClose();
        return graphics.drawn;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        ServerPlayer alice = host.join("Alice", 0), bob = host.join("Bob", 10), carol = host.join("Carol", 500);
        for (ServerPlayer p : List.of(bob, carol)) send(p, new HandshakeC2S("1.0.0", "Linux", "6.1", "amd64"));
        send(alice, new StreamUpdateC2S(true, List.of("screen", "camera")));
        host.server.tickServer();
        BlockPos pos = new BlockPos(2, 64, 2);
        host.level.setBlock(pos, DorlaLixFabric.DISPLAY_BLOCK.defaultBlockState(), 3);
        send(alice, new RequestShareC2S(), new RequestTokenC2S(), new VoiceConnectC2S(), new DisplayAppearanceC2S(pos, 80),
                new DisplayStreamingC2S(pos, "camera-" + alice.getUUID()), new DisplaySettingsC2S(pos, 3, 2),
                new DisplayBezelC2S(pos, 0xFF202020), new DisplayGlowC2S(pos, true), new DisplayAudioC2S(pos, 70, 16),
                new RestreamC2S("rtmp://127.0.0.1/live"), new VanityClaimC2S("Alice_Live"), new SupportClickC2S(),
                new SupportCloseC2S(), new YoutubeInterestC2S(), new VanityInterestC2S(), new ShaderEnvC2S("1.7.2", "Mesa", true),
                new ShaderTelemetryC2S("Complementary", true, false, false), new GesturePoseC2S((byte) 1, (byte) 90, (byte) 0,
                (byte) 0, (byte) 0, (byte) 10, (byte) -5), new TermsAcceptanceC2S(""), new ExtensionRequestC2S("more time"));
        send(bob, new DisplayStreamingC2S(pos, "camera-" + carol.getUUID()), new VanityClaimC2S("alice_live"),
                new RequestShareC2S(), new RevokeShareC2S(), new RequestTokenC2S(), new TermsAcceptanceC2S("CODE-1234"));

        try (DatagramSocket aliceVoice = new DatagramSocket(); DatagramSocket bobVoice = new DatagramSocket()) {
            int port = last(alice, VoiceConnectS2C.class).port();
            bobVoice.send(voice(last(bob, TokenResponseS2C.class).token(), new byte[0], port));
            aliceVoice.send(voice(last(alice, TokenResponseS2C.class).token(), new byte[] {7, 7, 7}, port));
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            bobVoice.setSoTimeout(3000);
            bobVoice.receive(got);
            ByteBuffer in = ByteBuffer.wrap(got.getData(), 0, got.getLength());
            System.out.printf("Bob's voice socket got %s at (%.0f, %.0f, %.0f) and %d audio bytes%n",
                    new UUID(in.getLong(), in.getLong()), in.getFloat(), in.getFloat(), in.getFloat(), in.remaining());
        }
        host.tickUntil(() -> last(alice, ExtensionRequestResultS2C.class) != null
                && !"UNLICENSED".equals(last(alice, LicenseStatusS2C.class).state()) && !"UNLICENSED".equals(last(bob, LicenseStatusS2C.class).state()));
        host.leave(bob);
        host.server.tickServer();

        System.out.println("Display at " + pos + ": " + new com.google.gson.Gson().toJson(host.level.getBlockEntity(pos)));
        for (ServerPlayer p : List.of(alice, bob, carol)) {
            System.out.println(p.getName().getString() + " received:");
            p.received.forEach(payload -> System.out.println("  " + payload));
        }
        System.out.println("Hub screen drew:");
        renderHub().forEach(line -> System.out.println("  " + line));
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(host.server);
        BACKEND.close();
    }
}
