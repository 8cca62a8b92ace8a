/*
 * Client tests that drive one shared game through text commands sent to a Host, then check what
 * the player would see or hear: playing sounds, lines the HUD reports, the camera pitch after a
 * drawn frame, and how many render buffers a draw asks for. The Host is started once for the whole
 * class, so the world, the player and the inventory carry over from test to test. Most tests
 * therefore move the player to their own z (0, 600, 900, 1200, 1500, 1800, 2100). They also remove
 * the bosses, mobs and gear they added, mostly before their assertions, so a failed check does not
 * leave them behind for the next test.
 */
package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PurpleSwordItem;
import host.Host;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import java.nio.file.Path;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoonRainbowClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Moves the player to 0 0 z and clears the inventory so it holds only the egg, then uses the
     * egg on the block 10 blocks along x and one below the feet. Returns the first warden within
     * 50 blocks; get(0) throws, failing the test, when none hatched.
     */
    static MoonRainbowWarden warden(int z) {
        host.run("goto 0 0 " + z);
        host.run("/clear");
        host.run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        host.run("use block 10 -1 " + z);
        return host.player().level().getEntitiesOfClass(MoonRainbowWarden.class, host.player().getBoundingBox().inflate(50)).get(0);
    }

    /** Buffers that count what is asked of them. */
    static class Counting extends MultiBufferSource.BufferSource {
        /**
         * Running total of getBuffer calls over the instance's life; it is never reset, so tests
         * compare totals across several renders.
         */
        int asked;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Counted first, and the parent's buffer is still returned, so the renderer draws as
            // usual.
            asked++;
            return super.getBuffer(type);
        }
    }

    static boolean playing(String sound) {
        // Compares only the path of each playing sound's location, so the name matches under any
        // namespace.
        return Minecraft.getInstance().getSoundManager().playing.stream().anyMatch(s -> s.getLocation().getPath().equals(sound));
    }

    @Test
    void phaseTwoPlaysItsMusicAndShowsTheTimeStop() {
        MoonRainbowWarden boss = warden(0);
        // Saves the warden, edits the saved tag and loads it back: phase 2, with all 14 phase-two
        // cooldowns at 100000 except index 3 at 0, so only that entry is ready.
        var tag = boss.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        int[] cooldowns = new int[14];
        java.util.Arrays.fill(cooldowns, 100000);
        cooldowns[3] = 0;
        tag.putInt("MoonRainbowPhase", 2);
        tag.putIntArray("Phase2Cooldowns", cooldowns);
        boss.load(tag);
        host.run("ai boss_boss_1_png_boss_bos:moon_rainbow_warden");
        // Waits for the time stop in 20-tick steps and gives up after 100 steps (2000 ticks); the
        // checks below run either way.
        for (int i = 0; i < 100 && !TimeStopManager.active(host.player().level()); i++) {
            host.run("tick 20");
        }
        host.run("tick 10");
        assertTrue(playing("phase2_battle_music"));
        // the time stop's red seconds counter
        assertTrue(host.run("hud").contains("[hud] 5"));
        // out of range (256 blocks), the music stops
        host.run("goto 300 0 0");
        host.run("tick 20");
        assertFalse(playing("phase2_battle_music"));
        // The warden is removed here, before the key and altar checks, which happen 300 blocks
        // away.
        boss.forcePurge();
        // the shadowless key (C): refused without the Chiyou sword, with it asked of the server
        assertTrue(String.join("\n", host.run("key key.boss_boss_1_png_boss_bos.shadowless")).contains("无影遁形要把蚩尤剑拿在手里"));
        host.run("give boss_boss_1_png_boss_bos:chiyou_sword");
        assertTrue(String.join("\n", host.run("key key.boss_boss_1_png_boss_bos.shadowless")).contains("无影遁形 · 11 秒内无视地形"));
        // the server's Vanish drives the HUD timer beside the hotbar
        host.run("tick 1");
        assertTrue(host.run("hud").contains("[hud] 无影遁形 11s"), String.valueOf(host.run("hud")));
        // the warden altar's ritual ends in a screen shake (Shake): the frame's camera pitch leaves the player's
        host.run("frame");
        // Baseline before the ritual: with no shake yet, the camera pitch equals the player's
        // within 0.01.
        assertEquals(Minecraft.getInstance().player.getXRot(), Minecraft.getInstance().gameRenderer.getMainCamera().getXRot(), 0.01F);
        // Builds the altar around (330, 5, 0), 30 blocks from the player: a 3×3 floor of crying
        // obsidian at y 5, with skulls at y 6 only where x ≠ 330 and z ≠ 0. That puts skulls on
        // the four corners, such as (329, 6, -1); the other five cells run "tick 0" in place of a
        // skull.
        for (int x = 329; x <= 331; x++) {
            for (int z = -1; z <= 1; z++) {
                host.run("place minecraft:crying_obsidian " + x + " 5 " + z);
                host.run(x != 330 && z != 0 ? "place minecraft:wither_skeleton_skull " + x + " 6 " + z : "tick 0");
            }
        }
        // The catalyst sits on the centre of the floor and the shrieker on top of it; the 101
        // ticks after let the ritual run to its end.
        host.run("place minecraft:sculk_catalyst 330 6 0");
        host.run("place minecraft:sculk_shrieker 330 7 0");
        host.run("tick 101");
        host.run("frame");
        assertTrue(Math.abs(Minecraft.getInstance().gameRenderer.getMainCamera().getXRot() - Minecraft.getInstance().player.getXRot()) > 0.01F);
    }

    @Test
    void wardenDrawsItsShieldBubbleAndBurstShockRollsTheCamera() {
        MoonRainbowWarden boss = warden(600);
        Counting buffers = new Counting();
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // A negative shield ratio draws no bubble, so the first render asks for no buffer at all.
        boss.setShieldRatio(-1.0F);
        dispatcher.render(boss, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        assertEquals(0, buffers.asked);
        // the opening shield's bubble, then the burst's shockwave (both layers of the warden's renderer)
        boss.setShieldRatio(0.5F);
        dispatcher.render(boss, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        assertEquals(1, buffers.asked);
        boss.setBurstShock(16);
        dispatcher.render(boss, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        // Counts add up across renders: 0 after the bare render, 1 after the bubble, then 3. The
        // render with the burst therefore asks for two buffers, the bubble's and the shockwave's.
        assertEquals(3, buffers.asked);
        // within 32 blocks the burst turns the camera
        host.run("frame");
        float pitch = Minecraft.getInstance().gameRenderer.getMainCamera().getXRot();
        boss.forcePurge();
        assertTrue(Math.abs(pitch - Minecraft.getInstance().player.getXRot()) > 0.01F);
    }

    @Test
    void everyEntityOfThePartHasItsRenderer() {
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Checks each registered entity type under the mod's namespace; a type with no renderer
        // fails with its id as the message.
        for (var id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (id.getNamespace().equals("boss_boss_1_png_boss_bos")) {
                var renderer = dispatcher.rendererOf(BuiltInRegistries.ENTITY_TYPE.get(id));
                assertTrue(renderer != null, id.toString());
            }
        }
    }

    @Test
    void bossBarsAreDrawnByTheirOwnRenderers() {
        // the stand-in draws no bar itself: the names are the mod's bars (the warden's, the Nailong's)
        MoonRainbowWarden boss = warden(900);
        // The Nailong hatches 10 blocks on the side of the player opposite the warden; one tick
        // lets both bars reach the HUD.
        host.run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        host.run("use block -10 -1 900");
        host.run("tick 1");
        List<String> hud = host.run("hud");
        boss.forcePurge();
        for (var nailong : host.player().level().getEntitiesOfClass(NailongBeast.class, host.player().getBoundingBox().inflate(50))) {
            PurpleSwordItem.forceRemove(nailong, host.player());
        }
        // The HUD reports the bar names as translation keys, so the test matches the key strings.
        assertTrue(hud.contains("[hud] entity.boss_boss_1_png_boss_bos.moon_rainbow_warden"), hud.toString());
        assertTrue(hud.contains("[hud] entity.boss_boss_1_png_boss_bos.nailong_huhushi"), hud.toString());
    }

    @Test
    void chiyouEdgeIsShownBesideTheHotbarOnAHit() {
        host.run("goto 0 0 1200");
        host.run("/clear");
        host.run("/summon minecraft:zombie 2 0 1200");
        host.run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // The zombie stands 2 blocks from the player; the HUD is read right after the single hit
        // and before the zombie is killed.
        host.run("tick 20");
        host.run("attack minecraft:zombie");
        List<String> hud = host.run("hud");
        host.run("/kill @e[type=minecraft:zombie]");
        assertTrue(hud.contains("[hud] 强锋 ×0（+0%）"), hud.toString());
    }

    @Test
    void theLaserKeyIsRefusedWithoutTheMoonHead() {
        host.run("/clear");
        // Runs after /clear, so no moon head is worn; the refusal comes through as its message
        // key.
        assertTrue(String.join("\n", host.run("key key.boss_boss_1_png_boss_bos.laser")).contains("key.boss_boss_1_png_boss_bos.laser.not_wearing"));
    }

    @Test
    void demonWingsAreDrawnOnTheWearer() {
        var player = Minecraft.getInstance().player;
        Counting buffers = new Counting();
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        dispatcher.render(player, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        // bare is the total after one render without wings. Because the count keeps adding up, a
        // total above 2 × bare means the render with wings asked for more than the bare one; for
        // example, bare 5 needs a total of at least 11.
        int bare = buffers.asked;
        host.player().setItemSlot(EquipmentSlot.CHEST, new ItemStack(GeneratedMod.DEMON_WINGS.get()));
        dispatcher.render(player, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        // The chest slot is emptied before the assertion, so later tests draw a bare player.
        host.player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        assertTrue(buffers.asked > 2 * bare, buffers.asked + " after " + bare);
    }

    @Test
    void shiftOrControlWithUseAsksForTheSwordSkills() {
        host.run("goto 0 0 1500");
        host.run("/clear");
        host.run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // right Shift + use: the extermination, refused by the server with nothing to lock on
        host.run("hold key.boss_boss_1_png_boss_bos.extermination");
        String out = String.join("\n", host.run("key key.use"));
        // Releasing the held key here keeps it from staying pressed for the next key or test.
        host.run("hold none");
        assertTrue(out.contains("准心 30 格内没有可锁定的目标。"), out);
        // left Control + use in the air: the dimension slash, refused on the client
        host.run("hold key.boss_boss_1_png_boss_bos.dimension_slash");
        out = String.join("\n", host.run("key key.use"));
        host.run("hold none");
        assertTrue(out.contains("次元斩只能站在地面释放"), out);
    }

    @Test
    void starlightGlareWhitesOutTheScreen() {
        // 60 ticks (the client's copy counts them down): full strength after 6
        host.run("effect boss_boss_1_png_boss_bos:starlight_glare 3");
        // The HUD's fills are read six ticks in, then again after 60 more, by which time the
        // 60-tick effect has ended.
        host.run("hold none 6");
        List<String> hud = host.run("hud fills");
        host.run("hold none 60");
        assertTrue(hud.contains("[hud] fill F7FFFFFA at 0,0 size 427x240"), hud.toString());
        assertFalse(String.join("\n", host.run("hud fills")).contains("FFFFFA at"));
    }

    @Test
    void theNailongsRoarShowsItsLyricCaptions() {
        host.run("goto 0 0 1800");
        host.run("/clear");
        // Raises max health and health to 100000 so the player lives through the Nailong fight;
        // both go back to 20 at the end.
        var maxHealth = host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        maxHealth.setBaseValue(100000.0);
        host.player().setHealth(100000.0F);
        host.run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        host.run("use block -12 -1 1800");
        NailongBeast beast = host.player().level().getEntitiesOfClass(NailongBeast.class, host.player().getBoundingBox().inflate(50)).get(0);
        host.run("give boss_boss_1_png_boss_bos:chiyou_sword");
        host.run("tick 20");
        host.run("attack boss_boss_1_png_boss_bos:nailong_huhushi");
        // the next draw is gold (every 40th), which casts the roar: its first line comes with its first roar
        var tag = beast.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        tag.putInt("NailongDrawCount", 39);
        tag.putInt("NailongDrawTimer", 1);
        beast.load(tag);
        List<String> hud = List.of();
        // Polls the HUD every 10 ticks, at most 30 times (300 ticks), until the caption appears.
        for (int i = 0; i < 30 && !hud.contains("[hud] 牛来"); i++) {
            host.run("tick 10");
            hud = host.run("hud");
        }
        PurpleSwordItem.forceRemove(beast, host.player());
        host.run("tick 1");
        maxHealth.setBaseValue(20.0);
        host.player().setHealth(20.0F);
        assertTrue(hud.contains("[hud] 牛来"), hud.toString());
    }

    @Test
    void theBloodSetShowsItsDesperateIconWhileReady() {
        // Each entry becomes a wear command by prefixing the item; for example, "head helmet"
        // turns into "wear head boss_boss_1_png_boss_bos:blood_helmet".
        for (String piece : new String[] {"head helmet", "chest chestplate", "legs leggings", "feet boots"}) {
            host.run("wear " + piece.replace(" ", " boss_boss_1_png_boss_bos:blood_"));
        }
        host.run("tick 1");
        List<String> hud = host.run("hud");
        // Taking off only the helmet breaks the full set; one tick later the icon must be gone
        // from the HUD.
        host.run("wear head minecraft:air");
        host.run("tick 1");
        List<String> after = host.run("hud");
        // The other three pieces come off before the assertions.
        for (String slot : new String[] {"chest", "legs", "feet"}) {
            host.run("wear " + slot + " minecraft:air");
        }
        assertTrue(hud.contains("[hud] texture boss_boss_1_png_boss_bos:textures/gui/blood_desperate.png at 408,3 size 16x16 from 0,0 alpha 1.00"), hud.toString());
        assertFalse(after.toString().contains("blood_desperate"), after.toString());
    }

    @Test
    void theMoonHeadsLaserIsDrawnInTheLevel() {
        host.run("goto 0 0 2100");
        host.run("/clear");
        host.run("wear head boss_boss_1_png_boss_bos:moon_rainbow_head");
        // the cooldown counts from game time 0 when the key was never used
        host.run("tick 180");
        // askedBuffers is read from the game's own buffer source, which keeps counting across
        // frames, so each frame's share is the difference of two readings.
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        int before = buffers.askedBuffers;
        host.run("frame");
        int idle = buffers.askedBuffers - before;
        // idle is what a frame asks for with the head worn but no laser; the frame after the laser
        // key must ask for more.
        host.run("key key.boss_boss_1_png_boss_bos.laser");
        before = buffers.askedBuffers;
        host.run("frame");
        host.run("wear head minecraft:air");
        assertTrue(buffers.askedBuffers - before > idle, idle + " then " + (buffers.askedBuffers - before));
    }
}
