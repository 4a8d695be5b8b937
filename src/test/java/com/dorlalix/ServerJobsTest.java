/*
 * Drives the mod end to end through ExampleHost. Each test joins players at chosen x positions and
 * feeds client-to-server payloads straight into the registered receivers with send. It advances
 * the server with tickServer or tickUntil, then reads the newest payload of a type each player got
 * with last. Some results appear only after a tick (visibility, viewer lists, voice ports); others
 * appear right after send (display fields, restream and vanity replies). Backend answers arrive on
 * other threads, so those tests poll with tickUntil. stop disconnects every player left and fires
 * the server-stopping event after each test.
 */
package com.dorlalix;

import static example.ExampleHost.last;
import static example.ExampleHost.send;
import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.client.ui.hub.HubScreen;
import com.dorlalix.display.DisplayBlock;
import com.dorlalix.display.DisplayBlockEntity;
import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.loader.fabric.DorlaLixFabric;
import com.dorlalix.loader.fabric.FabricLoaderAdapter;
import com.dorlalix.network.DisplayBindPolicy;
import com.dorlalix.network.DorlaLixNetworking;
import com.dorlalix.network.payloads.*;

import example.ExampleHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The jobs, through the example host: entrypoints, registered receivers and codecs, the server tick. */
class ServerJobsTest {
    /**
     * A new host per test instance. Its constructor clears the local client player and fires
     * server-started, so the first join in each test becomes this client's player.
     */
    final ExampleHost host = new ExampleHost();

    @AfterEach
    void stop() {
        // Iterates over a copy because leave removes each player from the very list being walked.
        List.copyOf(host.server.getPlayerList().getPlayers()).forEach(host::leave);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(host.server);
    }

    @Test
    void entrypointsRegisterTheDisplayAndTheServiceLoaderFindsTheAdapter() {
        // The main entrypoint, run in ExampleHost's static block, must have registered the block
        // under dorlalix:display, and the adapter INSTANCE must resolve to the Fabric one.
        assertInstanceOf(DisplayBlock.class, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("dorlalix", "display")));
        assertInstanceOf(FabricLoaderAdapter.class, DorlaLixLoaderAdapter.INSTANCE);
        assertEquals("1.21", DorlaLixConstants.MINECRAFT_VERSION);
    }

    @Test
    void streamIsShownInRangeOnlyAndFollowsChanges() {
        // Ann streams at x=0, Ben stands 64 blocks away and Cid 64.01 away. That makes the range
        // boundary inclusive at 64: Ben sees the stream and Cid does not.
        ServerPlayer ann = host.join("Ann", 0), ben = host.join("Ben", 64), cid = host.join("Cid", 64.01);
        // Dee stands at Ann's very position but on another ServerLevel and never joins through the
        // host, so even zero distance must not reach her.
        ServerPlayer dee = new ServerPlayer(host.server, new ServerLevel(), "Dee", 0, 64, 0);
        send(ann, new StreamUpdateC2S(true, List.of("screen")));
        // Visibility and viewer lists go out on the tick, not when the update arrives.
        host.server.tickServer();
        assertEquals(new VisibilityS2C(ann.getUUID(), "Ann", true, List.of("screen")), last(ben, VisibilityS2C.class));
        assertNull(last(cid, VisibilityS2C.class));
        assertNull(last(dee, VisibilityS2C.class));
        // The streamer is told who watches: only Ben, the one in range.
        assertEquals(List.of("Ben"), last(ann, ViewersS2C.class).viewers());

        // Re-sending with an extra track type must push the new list to a viewer already watching.
        send(ann, new StreamUpdateC2S(true, List.of("screen", "camera")));
        host.server.tickServer();
        assertEquals(List.of("screen", "camera"), last(ben, VisibilityS2C.class).trackTypes());

        // Moving Ben to x=70, past 64, must make the next tick send him visible=false and empty
        // Ann's viewer list.
        ben.setPos(70, 64, 0);
        host.server.tickServer();
        assertFalse(last(ben, VisibilityS2C.class).visible());
        assertEquals(List.of(), last(ann, ViewersS2C.class).viewers());

        // Ben comes back in range; then Ann leaving must end his view on the following tick.
        ben.setPos(1, 64, 0);
        host.server.tickServer();
        host.leave(ann);
        host.server.tickServer();
        assertFalse(last(ben, VisibilityS2C.class).visible());
    }

    @Test
    void shareCodeCountsTheStreamAsWatched() {
        ServerPlayer ann = host.join("Sue", 0);
        send(ann, new StreamUpdateC2S(true, List.of("screen")), new RequestShareC2S());
        host.server.tickServer();
        // The code must be six upper-case letters or digits.
        assertTrue(last(ann, ShareResponseS2C.class).code().matches("[A-Z0-9]{6}"));
        // A stream with an active share code counts as watched even though no other player is
        // near.
        assertEquals(1, DorlaLix.tracker.getStreamersWithViewersCount());
        send(ann, new RevokeShareC2S());
        host.server.tickServer();
        // Revoking answers with an empty code, and the stream stops counting.
        assertEquals("", last(ann, ShareResponseS2C.class).code());
        assertEquals(0, DorlaLix.tracker.getStreamersWithViewersCount());
        // A request sent just before leaving must leave no code behind for that player.
        send(ann, new RequestShareC2S());
        host.leave(ann);
        assertNull(DorlaLixNetworking.getActiveShareCode(ann.getUUID()));
    }

    @Test
    void displayPacketsSetTheDisplayAtTheirPosition() {
        ServerPlayer ann = host.join("Dot", 0), ben = host.join("Dan", 1);
        BlockPos pos = new BlockPos(1, 2, 3);
        // Places the display block, with Minecraft's update flag 3, so the position has a
        // DisplayBlockEntity for the packets to update.
        host.level.setBlock(pos, DorlaLixFabric.DISPLAY_BLOCK.defaultBlockState(), 3);
        // All display packets apply at once, with no tick; the last glow packet points at (9,9,9),
        // where no display stands, and must not disturb this one.
        send(ann, new DisplayStreamingC2S(pos, "camera-" + ann.getUUID()), new DisplayAppearanceC2S(pos, 80),
                new DisplaySettingsC2S(pos, 3, 2), new DisplayBezelC2S(pos, 0xFF102030), new DisplayGlowC2S(pos, true),
                new DisplayAudioC2S(pos, 70, 16), new DisplayGlowC2S(new BlockPos(9, 9, 9), true));
        DisplayBlockEntity d = (DisplayBlockEntity) host.level.getBlockEntity(pos);
        assertEquals(List.of("camera-" + ann.getUUID(), 80, 3, 2, 0xFF102030, true, 70, 16),
                List.of(d.trackId, d.brightness, d.width, d.height, d.bezelColor, d.glow, d.audioVolume, d.audioRange));
        // Ben may bind his own screen track but not a camera track named after Ann's UUID, so d
        // keeps screen-1.
        send(ben, new DisplayStreamingC2S(pos, "screen-1"), new DisplayStreamingC2S(pos, "camera-" + ann.getUUID()));
        assertEquals("screen-1", d.trackId);
        // With no track id, binding is allowed; a camera track with no player UUID is refused.
        assertTrue(DisplayBindPolicy.mayBind(null, ann.getUUID()));
        assertFalse(DisplayBindPolicy.mayBind("camera-" + ann.getUUID(), null));
    }

    @Test
    void restreamAndVanityRules() {
        ServerPlayer ann = host.join("Roy", 0), ben = host.join("Rex", 1);
        // Restream replies come back at once; without an active stream the request is refused with
        // "not streaming".
        send(ann, new RestreamC2S("rtmp://127.0.0.1/a"));
        assertEquals(new RestreamStatusS2C(false, "not streaming"), last(ann, RestreamStatusS2C.class));
        send(ann, new StreamUpdateC2S(true, List.of("screen")), new RestreamC2S("rtmp://127.0.0.1/a"));
        assertEquals(new RestreamStatusS2C(true, "rtmp://127.0.0.1/a"), last(ann, RestreamStatusS2C.class));
        // An empty URL stops the restream.
        send(ann, new RestreamC2S(""));
        assertEquals(new RestreamStatusS2C(false, "stopped"), last(ann, RestreamStatusS2C.class));

        // Rejected names: too short at two characters, too long at seventeen, and one containing a
        // dash.
        for (String bad : List.of("ab", "seventeen_letters", "no-dash")) {
            send(ann, new VanityClaimC2S(bad));
            assertFalse(last(ann, VanityClaimResultS2C.class).success(), bad);
        }
        // Claims compare case-insensitively and are stored lower-case: Roy's second claim of the
        // same name still succeeds, and Ben's upper-case claim finds it taken.
        send(ann, new VanityClaimC2S("Roy_Live"), new VanityClaimC2S("roy_live"));
        assertEquals(new VanityClaimResultS2C(true, "roy_live"), last(ann, VanityClaimResultS2C.class));
        send(ben, new VanityClaimC2S("ROY_LIVE"));
        assertEquals(new VanityClaimResultS2C(false, "name taken"), last(ben, VanityClaimResultS2C.class));
    }

    @Test
    void voiceAndGesturesReachNearPlayersOnly() throws Exception {
        // Val is 10 blocks from Vic and Vin 500, so only Val should get the gesture and the voice.
        ServerPlayer ann = host.join("Vic", 0), ben = host.join("Val", 10), cid = host.join("Vin", 500);
        send(ann, new StreamUpdateC2S(true, List.of("camera")), new RequestTokenC2S(), new VoiceConnectC2S());
        send(ben, new RequestTokenC2S());
        host.server.tickServer();
        // The gesture is relayed immediately, tagged with the sender's UUID, with the seven bytes
        // unchanged.
        send(ann, new GesturePoseC2S((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7));
        assertEquals(new GesturePoseS2C(ann.getUUID(), (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7),
                last(ben, GesturePoseS2C.class));
        assertNull(last(cid, GesturePoseS2C.class));

        try (DatagramSocket annSocket = new DatagramSocket(); DatagramSocket benSocket = new DatagramSocket()) {
            int port = last(ann, VoiceConnectS2C.class).port();
            // Val's packet with his token and no audio goes first, so the voice port already has
            // his address when Vic's audio arrives.
            benSocket.send(ExampleHost.voice(last(ben, TokenResponseS2C.class).token(), new byte[0], port));
            annSocket.send(ExampleHost.voice(last(ann, TokenResponseS2C.class).token(), new byte[] {9, 8}, port));
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            // The 3 s timeout makes a missing relay fail the test instead of blocking it.
            benSocket.setSoTimeout(3000);
            benSocket.receive(got);
            // The relayed packet holds Vic's UUID as two longs, his position (0, 64, 0) as three
            // floats, then the audio bytes 9 and 8.
            ByteBuffer in = ByteBuffer.wrap(got.getData(), 0, got.getLength());
            assertEquals(ann.getUUID(), new UUID(in.getLong(), in.getLong()));
            assertArrayEquals(new float[] {0, 64, 0, 9, 8}, new float[] {in.getFloat(), in.getFloat(), in.getFloat(), in.get(), in.get()});
        }
    }

    @Test
    void backendRefusalsReachThePlayer() throws Exception {
        ServerPlayer ty = host.join("Ty", 9); // this client's player: it shakes hands on joining
        assertEquals(new HandshakeResponseS2C("1.0.0", true), last(ty, HandshakeResponseS2C.class));
        ServerPlayer ann = host.join("Tia", 0), ben = host.join("Tom", 1);
        // The refusals come back from the backend on other threads, so the test ticks until all
        // three replies are in.
        send(ann, new TermsAcceptanceC2S(""), new ExtensionRequestC2S("more"));
        send(ben, new TermsAcceptanceC2S("CODE"));
        host.tickUntil(() -> last(ann, ExtensionRequestResultS2C.class) != null && last(ann, LicenseStatusS2C.class) != null
                && last(ben, LicenseStatusS2C.class) != null);
        // The backend's error text becomes the licence reason: not_eligible for the empty code,
        // invalid_code for CODE.
        assertEquals(new LicenseStatusS2C(false, "not_eligible"), last(ann, LicenseStatusS2C.class));
        assertEquals(new LicenseStatusS2C(false, "invalid_code"), last(ben, LicenseStatusS2C.class));
        assertEquals(new ExtensionRequestResultS2C("NOT_ELIGIBLE", ""), last(ann, ExtensionRequestResultS2C.class));
    }

    @Test
    void clientKeepsWhatArrivesAndModMenuOpensTheHub() {
        // Me joins first and so is this client's player; the hub shows what Me's client received.
        ServerPlayer me = host.join("Me", 0), ben = host.join("Bo", 5);
        // Version 0.9.0, against the server's 1.0.0, is what the hub reports as incompatible.
        send(me, new HandshakeC2S("0.9.0", "Linux", "6.1", "amd64"), new StreamUpdateC2S(true, List.of("screen")),
                new RequestShareC2S(), new RequestTokenC2S(), new VoiceConnectC2S(), new VanityClaimC2S("me_me"));
        send(ben, new StreamUpdateC2S(true, List.of("camera")));
        host.server.tickServer();
        send(me, new RestreamC2S("rtmp://127.0.0.1/x"));
        // Bo's gesture reaches Me 5 blocks away, which gives the hub's count of 1 player.
        send(ben, new GesturePoseC2S((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0));

        // The hub is opened through ModMenu with a parent screen; closing it must return to
        // exactly that parent.
        HubScreen parent = new HubScreen(null, HubScreen.PageId.SETTINGS);
        var hub = ExampleHost.MOD_MENU.getModConfigScreenFactory().create(parent);
        Minecraft.getInstance().setScreen(hub);
        GuiGraphics graphics = new GuiGraphics();
        hub.render(graphics, 0, 0, 0);
        // The failure message lists every line actually drawn, to show which expected line is
        // missing.
        assertTrue(graphics.drawn.containsAll(List.of("DorlaLix Hub", "Server mod: 1.0.0 (incompatible)",
                "Licence: UNLICENSED (not valid)", "Tier:  []", "Viewers: [Bo]", "Visible streamers: [Bo [camera]]",
                "Gestures from: 1 players", "Share code: " + last(me, ShareResponseS2C.class).code(),
                "Voice: port " + last(me, VoiceConnectS2C.class).port() + ", token received",
                "Restream: true rtmp://127.0.0.1/x", "Vanity name: true me_me")), graphics.drawn.toString());
        hub.onClose();
        assertSame(parent, Minecraft.getInstance().screen);
    }
}
