/*
 * Drives one shared host through server-side sounds, a game rule, the HUD layout and the lock-on
 * key, then checks the client state each one leaves. Client results are read by reflection on
 * static fields of ClientEvents, a couple of ticks after each action. Tests share one world, so
 * each removes the blocks, players and entities it adds. A tick gap after each test lets earlier
 * waves drop out.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's sound record and sending, the rule's sync, the HUD's projection and the lock-on, on the client. */
class SoundprintTest {
    static Host host;
    /**
     * Kept so the config test can read the file the host wrote into this directory.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tempDir) {
        dir = tempDir;
        host = Host.start(dir, true);
    }

    @AfterEach
    void forgetSounds() {
        // Twenty ticks is the same gap the tests leave between sounds before they expect an empty
        // list.
        host.run("tick 20");
    }

    @SuppressWarnings("unchecked")
    static <T> T clientField(String name) throws ReflectiveOperationException {
        Field field = ClientEvents.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only for static fields; the unchecked cast fails at the caller if
        // the field holds another type.
        return (T) field.get(null);
    }

    static List<SoundWave> heard(String sound) throws ReflectiveOperationException {
        host.run(sound);
        // Two ticks give the server time to send the wave and the client time to store it.
        host.run("tick 2");
        return clientField("waves");
    }

    @Test
    void configFileHasTheSectionAndColoursFallBack() throws Exception {
        String toml = Files.readString(dir.resolve("config/soundprint-common.toml"));
        assertTrue(toml.contains("[soundprint]") && toml.contains("detectionRange = 50") && toml.contains("attackColor = \"FF3D4D\""), toml);
        // Hex with a leading hash gains a full alpha byte; an unparsable name such as red returns
        // the fallback unchanged.
        assertEquals(0xFFFF3D4D, SoundConfig.color("#FF3D4D", 0));
        assertEquals(7, SoundConfig.color("red", 7));
    }

    @Test
    void soundInTheOpenReachesTheClientAndAWallHidesIt() throws Exception {
        List<SoundWave> waves = heard("sound minecraft:entity.zombie.ambient 10 0 0");
        assertEquals(1, waves.size());
        assertEquals(10.0F, waves.get(0).distance(), 0.2F);
        assertFalse(waves.get(0).attack());
        host.run("tick 20");
        // Stone at x 5 lies between the listener at the origin and the sound at x 10; the finally
        // block removes it again for later tests.
        host.run("place stone 5 0 0");
        try {
            assertEquals(List.of(), heard("sound minecraft:entity.zombie.ambient 10 0 0"));
        } finally {
            host.run("place air 5 0 0");
        }
    }

    @Test
    void attackWordsMarkASoundAndBlockSoundsAreIgnored() throws Exception {
        assertTrue(heard("sound minecraft:entity.arrow.hit 0 0 10").get(0).attack());
        host.run("tick 20");
        // A block sound yields no wave; the next sound, 60 blocks away, lies past the configured
        // detectionRange of 50.
        assertEquals(List.of(), heard("sound minecraft:block.stone.step 0 0 10 blocks"));
        assertEquals(List.of(), heard("sound minecraft:entity.zombie.ambient 0 0 60"));
        host.run("join Bob");
        host.run("as Dev");
        host.run("attack Bob");
        // a hit leaves a hint at the attacker: a plain sound within 3 blocks of it counts as an attack
        assertTrue(heard("sound minecraft:entity.zombie.ambient 2 0 0").get(0).attack());
        host.run("leave Bob");
    }

    @Test
    void gameRuleReachesTheClient() {
        assertFalse(NametagControl.clientNametagVisible());
        host.run("/gamerule Nametag_Visibility true");
        host.run("tick 2");
        assertTrue(NametagControl.clientNametagVisible());
    }

    @Test
    void hudPlacesAWaveByItsAngle() throws Exception {
        heard("sound minecraft:entity.zombie.ambient 10 0 10");
        host.run("hud");
        List<?> projections = clientField("cachedWaveProjections");
        // The projection's type is not named here, so screenX is looked up and opened by
        // reflection.
        Method screenX = projections.get(0).getClass().getDeclaredMethod("screenX");
        screenX.setAccessible(true);
        // 45 degrees to the left of a 220 px strip at the middle (213) of the 427 px screen: 213 - 45/90 * 102
        assertEquals(162.0F, (float) screenX.invoke(projections.get(0)), 0.01F);
    }

    @Test
    void vanillaPlayerNameTagsAreBlanked() {
        List<Component> tags = new java.util.ArrayList<>();
        // Lowest priority lets this listener see the tag content after other handlers have changed
        // it.
        MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false, RenderNameTagEvent.class, e -> tags.add(e.getContent()));
        host.run("join Bob");
        host.run("as Dev");
        host.run("draw Bob");
        host.run("leave Bob");
        assertEquals("", tags.get(0).getString());
    }

    @Test
    void lockOnTurnsTowardTheNearestMobAndUnlocks() {
        // With no mob nearby, the key only shows a no-target message on the action bar.
        assertEquals(List.of("[Dev client actionbar] message.generated_mod.no_target"), host.run("key key.generated_mod.lock_on"));
        host.run("goto 5 0 5");
        host.run("/summon minecraft:enderman");
        host.run("goto 0 0 0");
        host.run("key key.generated_mod.lock_on");
        // toward -45 degrees, blended 0.72 of the way from 0
        assertEquals(-32.4F, Minecraft.getInstance().player.getYRot(), 0.01F);
        // A second press releases the lock; after the yaw is reset, ticking with no keys held must
        // leave it at 0.
        host.run("key key.generated_mod.lock_on");
        Minecraft.getInstance().player.setYRot(0.0F);
        host.run("hold none");
        assertEquals(0.0F, Minecraft.getInstance().player.getYRot());
        // Discards every entity except the host player, the enderman included, so later tests
        // start with no mobs.
        host.server().overworld().getAllEntities().stream().filter(e -> e != host.player()).forEach(e -> e.discard());
    }
}
