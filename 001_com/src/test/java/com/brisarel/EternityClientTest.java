/*
 * Checks client-side rendering and input of the combined mods on one shared host started with its
 * client: boss models, the Riftstring's bow properties, the relic release key, boss-bar HUD lines,
 * the Law Eater's spell particles, Shift tooltips and the life bar over a scarred mob. Tests drive
 * the host through text commands with run, which joins the output into one searchable string, and
 * find summoned mobs with last. Each test that summons a mob removes it afterwards and restores
 * Dev's health, effects or position, so the next test starts from the same world.
 */
package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod4a201094.QuetzalEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 001 started with the client: its boss models, the Riftstring's pull, the release key, HUDs, tooltips and life bar. */
class EternityClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * The host's output lines are joined with newlines so a test can search all of them with one
     * contains call.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** The last living entity of that type near Dev. */
    static LivingEntity last(String type) {
        // Searches a box inflated 64 blocks around the player for living entities whose registry
        // id equals type. reduce((a, b) -> b) keeps the final match in the returned list's order,
        // or null when none matches.
        return host.player().level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(64),
            e -> ForgeRegistries.ENTITY_TYPES.getKey(e.getType()).toString().equals(type)).stream().reduce((a, b) -> b).orElse(null);
    }

    @Test
    void theThreeBossModelsAreDrawn() {
        String drawn = "";
        // The loop appends each boss's draw output to one string and removes the boss before
        // summoning the next, so each draw and lookup sees only one boss of its kind.
        for (String boss : new String[] {"starless_whale", "ring_arbiter", "cinder_colossus"}) {
            run("/summon mod_d7d28d98:" + boss + " 0 0 8");
            drawn += run("draw mod_d7d28d98:" + boss);
            last("mod_d7d28d98:" + boss).remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of draw markers. For example, three draws give four pieces and a count of 3.
        assertEquals(3, drawn.split("\\[draw\\] mod_d7d28d98:", -1).length - 1, drawn);
    }

    @Test
    void theRiftstringIsPulledAsTheBow() {
        // Creative mode is set only for this draw and put back to survival before asserting, so
        // later tests run in survival.
        run("/gamemode creative");
        run("give eternity:riftstring");
        run("use item");
        run("tick 10");
        var stack = host.player().getMainHandItem();
        // These are the same pull and pulling properties a bow's model reads, called with no level
        // and a partial tick of 0. The asserted 0.5 after 10 ticks of use matches a bow's ticks
        // drawn divided by 20.
        float pull = ItemProperties.getProperty(stack.getItem(), new ResourceLocation("pull")).call(stack, null, host.player(), 0);
        float pulling = ItemProperties.getProperty(stack.getItem(), new ResourceLocation("pulling")).call(stack, null, host.player(), 0);
        // Releasing ends the use before the assertion, so the item is not still being drawn in
        // later tests.
        run("release");
        run("/gamemode survival");
        assertEquals("0.5 1.0", pull + " " + pulling);
    }

    @Test
    void theReleaseKeyAsksTheServerToReleaseTheWornRelic() {
        // With no Six-Winged Echo worn, the server answers the key with its not-worn message, and
        // that answer shows the request reached the server.
        assertTrue(run("key key.eternity.release_relic").contains("message.eternity.six_winged_echo_not_worn"));
    }

    @Test
    void theBlackSunsBarShowsItsPoolAfterItsIntro() {
        run("/eternity blacksun ahead");
        // 130 ticks is past the 125-tick intro that the server tests wait out before the pool
        // takes damage, so the bar shows its pool at 100%.
        run("tick 130");
        String hud = run("hud");
        last("b_boss_9:black_sun").remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertTrue(hud.contains("[hud] entity.b_boss_9.black_sun") && hud.contains("[hud] 100%"), hud);
    }

    @Test
    void theConvergencesBarShowsItsCorePool() {
        run("/summon eternity:convergence 0 0 6");
        run("tick 5");
        String hud = run("hud");
        last("eternity:convergence").remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // The expected label is the core pool's text, matched exactly as the HUD writes it.
        assertTrue(hud.contains("[hud] 核心血池"), hud);
    }

    @Test
    void theLawEatersBarAndItsDissonanceOverlayShowAfterItsFirstCast() {
        // Moved 60 blocks from the origin so that the fight is away from other tests' leftovers;
        // the boss is summoned 4 blocks from Dev.
        run("goto 0 0 -60");
        run("/summon mod_4a201094:law_eater 0 0 -56 {}"); // with data: no random affixes
        // Steps one tick at a time, at most 400, until the first cast has put Dissonance on Dev,
        // so the HUD is read right after that first stack.
        for (int i = 0; i < 400 && !host.player().hasEffect(cn.ixvemex.generated.mod4a201094.GeneratedMod.DISSONANCE.get()); i++) {
            run("tick 1");
        }
        String hud = run("hud");
        // Cleanup comes before the assertion so that a failing check still leaves no boss, no
        // effect and full health for the next test.
        last("mod_4a201094:law_eater").discard();
        host.player().removeAllEffects();
        host.player().setHealth(20.0F);
        run("goto 0 0 0");
        // The overlay line is the dissonance_stacks key shown with its arguments 1 and 10 after
        // the first cast.
        assertTrue(hud.contains("[hud] hud.mod_4a201094.shield_label") && hud.contains("[hud] hud.mod_4a201094.dissonance_stacks[1, 10]"), hud);
    }

    @Test
    void aCastOfTheLawEaterSendsUpItsSpellMotesOnTheClient() {
        run("goto 0 0 60");
        run("frame"); // the camera comes along: the motes' detail is by its distance
        run("/summon mod_4a201094:law_eater 0 0 64 {}");
        // The cast is a QuetzalEntity, whose getAction and getReleaseTicks expose which attack is
        // running and how far it has got.
        QuetzalEntity boss = (QuetzalEntity) last("mod_4a201094:law_eater");
        int motes = 0;
        // At most 400 server ticks, stopping at the first client tick that adds any particles.
        for (int i = 0; i < 400 && motes == 0; i++) {
            run("tick 1");
            int action = boss.getAction();
            // Only an action other than 0, 5 or 6 whose release count has reached hitTick for that
            // action is sampled. particlesAdded is then measured across exactly one client tick.
            if (action != 0 && action != 5 && action != 6 && boss.getReleaseTicks(0.0F) >= QuetzalEntity.hitTick(action)) {
                int before = Minecraft.getInstance().level.particlesAdded;
                run("hold none"); // a client tick
                motes = Minecraft.getInstance().level.particlesAdded - before;
            }
        }
        boss.discard();
        host.player().removeAllEffects();
        host.player().setHealth(20.0F);
        run("goto 0 0 0");
        assertEquals(6, motes); // 2 + 2 a detail level (2)
    }

    @Test
    void theSeaOfLawsTooltipShowsItsAbilitiesWithShift() {
        run("give eternity:sea_of_laws");
        // The plain tooltip and the one shown as if Shift were held are captured for the same
        // stack.
        String plain = run("tooltip");
        String shift = run("tooltip shift");
        // Giving air leaves the hand empty for later tests.
        run("give minecraft:air");
        // Without Shift the tooltip shows only the hold-shift hint and no ability lines; with
        // Shift the fourth ability's line is present.
        assertTrue(plain.contains("sea_of_laws.hold_shift") && !plain.contains("ability.1") && shift.contains("sea_of_laws.ability.4"), plain + shift);
    }

    /** Buffers that count the text background quads asked of them (the life bar's). */
    static class Counting extends MultiBufferSource.BufferSource {
        /**
         * Number of textBackground requests since the last reset; the test sets it back to 0
         * between its two renders.
         */
        int asked;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Render types are compared by their toString text, so a textBackground request counts
            // even if it is a different instance.
            asked += type.toString().equals(RenderType.textBackground().toString()) ? 1 : 0;
            // The real buffer is still returned so that the render runs exactly as it would
            // without counting.
            return super.getBuffer(type);
        }
    }

    @Test
    void aScarredMobIsDrawnWithItsLifeBar() {
        run("/summon minecraft:zombie 0 0 2 {}");
        run("give minecraft:diamond_sword");
        // Level 3 Scarring on the held sword, so the attack below leaves a life scar on the
        // zombie.
        run("/enchant eternity:scarring 3");
        run("attack minecraft:zombie");
        LivingEntity zombie = last("minecraft:zombie");
        Counting buffers = new Counting();
        Minecraft.getInstance().getEntityRenderDispatcher().render(zombie, 0, 0, 2, 0.0F, 0.0F, new PoseStack(), buffers, 15728880);
        int scarred = buffers.asked;
        // Clearing the scar and the counter before the second render shows whether the bar depends
        // on the scar.
        LifeScar.clear(zombie);
        buffers.asked = 0;
        Minecraft.getInstance().getEntityRenderDispatcher().render(zombie, 0, 0, 2, 0.0F, 0.0F, new PoseStack(), buffers, 15728880);
        zombie.discard();
        // a bar is its frame, then health, scar and missing; none without a scar
        assertTrue(scarred >= 4 && buffers.asked == 0, scarred + " " + buffers.asked);
    }
}
