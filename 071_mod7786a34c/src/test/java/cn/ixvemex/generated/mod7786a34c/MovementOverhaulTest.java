/*
 * Exercises the movement moves on the client's own player through a client-side Host. The hold,
 * key and jump commands press keys across client ticks, and goto, look and place set the scene.
 * The tests then read GhostrunnerState, pose, hitbox, motion, model arms and the JSON config.
 * reset runs before each test: it rewrites the config to its bare schema, releases keys, moves the
 * player back to 0 0 0 and drops its state. The grapple tests break the blocks they place.
 */
package cn.ixvemex.generated.mod7786a34c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod7786a34c.client.GhostrunnerClient;
import cn.ixvemex.generated.mod7786a34c.client.GhostrunnerConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moves on the client's player, driven by held keys and the mod's keys through the host's client ticks. */
class MovementOverhaulTest {
    /**
     * Prefix of the mod's key mapping names, looked up through KeyMapping.get.
     */
    static final String KEY = "key.lunalaces_movement_overhaul.";
    static Host host;
    static Path config;
    static LocalPlayer me;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        config = dir.resolve("config/lunalaces_movement_overhaul.json");
        // The client's player, the same object that every test reads state from.
        me = Minecraft.getInstance().player;
        // bindings as a player left them: the first client tick puts them back
        Minecraft.getInstance().options.keyShift.setKey(InputConstants.Type.KEYSYM.getOrCreate(67));
        GhostrunnerClient.SLIDE_KEY.setKey(InputConstants.Type.KEYSYM.getOrCreate(90));
    }

    /** Keys up, default settings, the player standing still at 0 0 0 with no moves going. */
    @BeforeEach
    void reset() throws Exception {
        // A config holding only schema 9, which load accepts, so every setting takes its default.
        Files.writeString(config, "{\"schema\": 9}");
        GhostrunnerConfig.load();
        Minecraft.getInstance().setScreen(null);
        // Releases keys with a tick before the state is removed; the second hold runs a tick on
        // the fresh state.
        host.run("hold none");
        host.run("fall 0");
        host.run("goto 0 0 0");
        host.run("look 0 0");
        GhostrunnerState.remove(me);
        host.run("hold none");
        // Emptied so that played.get(0) in a test is that test's first sound.
        Minecraft.getInstance().getSoundManager().played.clear();
    }

    static GhostrunnerState.State state() {
        return GhostrunnerState.get(me);
    }

    /** W twice within the window: the forward sprint axis is set at the end of the second tap's tick. */
    static void sprintForward() {
        host.run("hold key.forward");
        host.run("hold none");
        host.run("hold key.forward");
    }

    /**
     * A bare model with just the two arm parts. setupAnim with zero limb swing, age and head
     * angles lets the tests read the arm rotations and riding flag that the mod applies for me.
     */
    static HumanoidModel<LivingEntity> posedModel() {
        HumanoidModel<LivingEntity> model = new HumanoidModel<>(new ModelPart(Map.of("left_arm", new ModelPart(Map.of()), "right_arm", new ModelPart(Map.of()))));
        model.setupAnim(me, 0, 0, 0, 0, 0);
        return model;
    }

    @Test
    void configFallsBackToDefaultsAndIsRewrittenOnLoad() throws Exception {
        // Three inputs that must fall back: an older schema, broken JSON and an empty file. Each
        // time the defaults are loaded and written back, as the grapplePullSpeed entry shows.
        for (String text : List.of("{\"schema\": 8, \"wallRunSpeed\": 9}", "{broken", "")) {
            Files.writeString(config, text);
            GhostrunnerConfig.load();
            assertEquals(0.34, GhostrunnerConfig.instance.wallRunSpeed);
            assertTrue(Files.readString(config).contains("\"grapplePullSpeed\": 1.0"), text);
        }
        // A newer schema is read as is (wallRunSpeed 0.5), but the file is rewritten with schema
        // 9.
        Files.writeString(config, "{\"schema\": 10, \"wallRunSpeed\": 0.5}");
        GhostrunnerConfig.load();
        assertEquals(0.5, GhostrunnerConfig.instance.wallRunSpeed);
        assertTrue(Files.readString(config).contains("\"schema\": 9"));
    }

    @Test
    void keysTakeTheirDefaultsAndPressesUnderAScreenAreDropped() {
        assertEquals("key.keyboard.c", GhostrunnerClient.SLIDE_KEY.saveString());
        assertEquals("key.keyboard.left.shift", Minecraft.getInstance().options.keyShift.saveString());
        assertEquals("key.keyboard.x", KeyMapping.get(KEY + "prone").saveString());
        assertEquals("key.keyboard.o", KeyMapping.get(KEY + "config").saveString());
        assertEquals("key.mouse.5", KeyMapping.get(KEY + "grapple").saveString());
        // The config key opens the screen; the prone press made while it is open must leave the
        // player standing after the screen closes and two ticks pass.
        host.run("key " + KEY + "config");
        assertTrue(Minecraft.getInstance().screen instanceof GhostrunnerConfigScreen);
        host.run("key " + KEY + "prone");
        host.run("screen close");
        host.run("hold none 2");
        assertFalse(GhostrunnerState.isProne(me));
    }

    @Test
    void doubleTapSprintsAlongTheKeyUntilReleased() {
        // First tap, then 8 idle ticks and a second tap: taps 9 ticks apart fall outside the
        // double-tap window.
        host.run("hold key.forward");
        host.run("hold none 8");
        host.run("hold key.forward");
        assertEquals(GhostrunnerState.AXIS_NONE, state().sprintAxis, "taps 9 ticks apart");
        // One idle tick between taps is inside the window, and the tick after it gives a forward
        // speed of 0.18.
        host.run("hold none");
        host.run("hold key.forward");
        host.run("hold key.forward");
        assertEquals(0.18, me.getDeltaMovement().z, 1e-9);
        // The axis holds through 40 more ticks of the key and clears on the first tick without it.
        host.run("hold key.forward 40");
        assertEquals(GhostrunnerState.AXIS_FORWARD, state().sprintAxis);
        host.run("hold none");
        assertEquals(GhostrunnerState.AXIS_NONE, state().sprintAxis);
        // With the sprint key held, a single left tap sets the left axis at once.
        host.run("hold key.sprint");
        host.run("hold key.left");
        assertEquals(GhostrunnerState.AXIS_LEFT, state().sprintAxis, "one tap with Ctrl");
    }

    @Test
    void slideCoversFiveBlocksInTwelveTicksSeatedAndLow() {
        sprintForward();
        // z is read once the slide starts; one tick later the player is seated with a 0.6 by 0.6
        // box, eye height 0.4 and riding set on the model.
        host.run("key " + KEY + "slide");
        double z = me.getZ();
        host.run("hold key.forward");
        assertEquals(Pose.SITTING, me.getPose());
        assertEquals(0.6F, me.getBbWidth());
        assertEquals(0.6F, me.getBbHeight());
        assertEquals(0.4F, me.getEyeHeight());
        assertTrue(posedModel().riding);
        // Together with the tick above, that is 13 ticks of the forward key after z was read: the
        // slide has ended, moved the player exactly 5 blocks along z and restored the 1.8 height.
        host.run("hold key.forward 12");
        assertFalse(GhostrunnerState.isSliding(me));
        assertEquals(z + 5, me.getZ(), 1e-9);
        assertEquals(1.8F, me.getBbHeight());
    }

    @Test
    void slideStopsOnJumpAsSetWaitsOutItsCooldownAndNotWhileSneaking() {
        // With slideCancelOnJump off, pressing jump mid-slide keeps the slide going.
        GhostrunnerConfig.instance.slideCancelOnJump = false;
        sprintForward();
        host.run("key " + KEY + "slide");
        host.run("hold key.forward");
        host.run("hold key.jump");
        assertTrue(GhostrunnerState.isSliding(me), "jump cancel off");
        // Switched on, the next jump ends the slide, and a slide tried right after is refused
        // within the 10-tick cooldown.
        GhostrunnerConfig.instance.slideCancelOnJump = true;
        host.run("hold none");
        host.run("hold key.jump");
        assertFalse(GhostrunnerState.isSliding(me), "the jump cancels it");
        sprintForward();
        host.run("key " + KEY + "slide");
        host.run("hold key.forward");
        assertFalse(GhostrunnerState.isSliding(me), "10 ticks of cooldown");
        // The 8 idle ticks plus the sprint taps carry past the cooldown, so this last refusal
        // comes from sneaking.
        host.run("hold none 8");
        sprintForward();
        host.run("hold key.sneak");
        host.run("key " + KEY + "slide");
        host.run("hold key.forward");
        assertFalse(GhostrunnerState.isSliding(me), "sneaking");
    }

    @Test
    void proneLiesLowWithTheBodyHeldAndJumpStandsUp() {
        // Prone from standing gives the SWIMMING pose, a 0.9 by 0.6 box and eye height 0.36.
        host.run("key " + KEY + "prone");
        host.run("hold none");
        assertEquals(Pose.SWIMMING, me.getPose());
        assertEquals(0.9F, me.getBbWidth());
        assertEquals(0.6F, me.getBbHeight());
        assertEquals(0.36F, me.getEyeHeight());
        // Turning the view 90 degrees leaves the body yaw at 0, so the body stays held.
        host.run("look 90 0");
        host.run("hold none");
        assertEquals(0.0F, me.yBodyRot);
        host.run("hold key.jump");
        assertFalse(GhostrunnerState.isProne(me));
    }

    @Test
    void diveWhileSprintingCoversFiveBlocksInNineTicksAndEndsProne() {
        // Prone while sprinting starts a dive; after 9 ticks of forward it has ended, prone, 5
        // blocks further along z.
        sprintForward();
        host.run("key " + KEY + "prone");
        double z = me.getZ();
        host.run("hold key.forward 9");
        assertFalse(state().dive);
        assertTrue(GhostrunnerState.isProne(me));
        assertEquals(z + 5, me.getZ(), 1e-9);
    }

    @Test
    void grapplePullsToTheAnchorRaisingTheArmThenLaunchesUp() {
        // With the view level toward +z, the stone at 0 1 10 becomes the anchor. On the first tick
        // the left arm is raised to -1.9 and the pull speed is 1.0, the default grapplePullSpeed.
        host.run("place minecraft:stone 0 1 10");
        host.run("key " + KEY + "grapple");
        host.run("hold none");
        assertTrue(GhostrunnerState.isGrappling(me));
        assertEquals(-1.9F, posedModel().leftArm.xRot);
        assertEquals(1.0, me.getDeltaMovement().length(), 1e-9);
        // Nine more ticks reach the anchor: the grapple ends and the launch leaves 0.32 of upward
        // motion.
        host.run("hold none 9");
        assertFalse(GhostrunnerState.isGrappling(me));
        assertEquals(0.32, me.getDeltaMovement().y);
        // Removed so that later tests start on open ground.
        host.run("break 0 1 10");
    }

    @Test
    void grappleIgnoresAnAnchorUnder1Point5AndJumpLetsGo() {
        // Looking straight down at a block just below the feet is refused by the 1.5 minimum; a
        // block at y -5 is far enough to grapple.
        host.run("place minecraft:stone 0 -1 0");
        host.run("look 0 90");
        host.run("key " + KEY + "grapple");
        host.run("hold none");
        assertFalse(GhostrunnerState.isGrappling(me), "the anchor 0.9 above the ground");
        host.run("break 0 -1 0");
        host.run("place minecraft:stone 0 -5 0");
        host.run("key " + KEY + "grapple");
        host.run("hold none");
        assertTrue(GhostrunnerState.isGrappling(me));
        // Jump lets go of an active grapple.
        host.run("hold key.jump");
        assertFalse(GhostrunnerState.isGrappling(me));
        host.run("break 0 -5 0");
    }

    @Test
    void wallRunRunsAlongTheWallLeaningAndJumpsOffIt() {
        // A two-high wall at x 101 over z 0 to 7, with the player starting at x 100.7, 0.3 from
        // the wall's face.
        for (int z = 0; z < 8; z++) {
            host.run("place minecraft:stone 101 0 " + z);
            host.run("place minecraft:stone 101 1 " + z);
        }
        host.run("goto 100.7 0 0");
        sprintForward();
        host.run("hold key.forward");
        // Sprint, jump and two airborne ticks start the wall run at 0.34, the default
        // wallRunSpeed. All of that speed is along +z, and the body leans to yaw 12.
        host.run("jump");
        host.run("hold key.forward 2");
        assertTrue(state().wallRun);
        assertEquals(0.34, me.getDeltaMovement().length(), 1e-9);
        assertEquals(0.34, me.getDeltaMovement().z, 1e-9);
        assertEquals(12.0F, me.yBodyRot);
        // Jumping off pushes away from the wall, -0.4 in x and 0.45 up, and keeps 0.12 along z.
        host.run("hold key.jump");
        assertEquals(-0.4, me.getDeltaMovement().x, 1e-9);
        assertEquals(0.45, me.getDeltaMovement().y, 1e-9);
        assertEquals(0.12, me.getDeltaMovement().z, 1e-9);
    }

    @Test
    void oneAirJumpAFlightFromTheJumpKeyWithTheBatSound() {
        // FX is switched on, so the first air jump plays the bat takeoff sound at volume 0.5 and
        // pitch 1.4.
        GhostrunnerConfig.instance.doubleJumpFxEnabled = true;
        host.run("jump");
        host.run("key key.jump");
        // The air jump sets vertical speed to 0.42.
        assertEquals(0.42, me.getDeltaMovement().y);
        assertEquals("minecraft:entity.bat.takeoff (volume 0.5, pitch 1.4)", Minecraft.getInstance().getSoundManager().played.get(0).toString());
        // A second press in the same flight is ignored, so the set -0.5 stays.
        me.setDeltaMovement(0, -0.5, 0);
        host.run("key key.jump");
        assertEquals(-0.5, me.getDeltaMovement().y);
    }

    @Test
    void configScreenCyclesRowsSavesEachChangeAndDoneCloses() throws Exception {
        host.run("key " + KEY + "config");
        // Clicking row 3 cycles the slide duration to 1.0 s, which is saved at once as 20 ticks.
        assertTrue(host.run("click widget 3").contains("[screen] lunalaces_movement_overhaul.config.slide.duration: 1.0s · 5 格"));
        assertTrue(Files.readString(config).contains("\"slideDurationTicks\": 20"));
        // After scrolling, widget 16 sets grappleRange to 12.0 and writes it; widget 18 is the
        // done button that closes the screen.
        host.run("scroll 300 100 -20");
        host.run("click widget 16");
        assertEquals(12.0, GhostrunnerConfig.instance.grappleRange);
        assertTrue(Files.readString(config).contains("\"grappleRange\": 12.0"));
        host.run("click widget 18");
        assertNull(Minecraft.getInstance().screen);
    }
}
