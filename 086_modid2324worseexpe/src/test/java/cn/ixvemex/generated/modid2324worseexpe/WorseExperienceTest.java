/*
 * Integration tests for one shared running game: they send command lines through host.run, check
 * the lines it returns, and also read and change the server player and the client directly. The
 * Host is started once for the class, so every test works on the same world and the same player
 * Dev. The reset method runs after each test and undoes what tests change: effects, health,
 * inventory, fire, open container, the ENDER_TUNED flag, dimension, client screen and non-player
 * entities. Several behaviours are random, so tests loop a bounded number of times until the
 * expected HUD key shows.
 */
package cn.ixvemex.generated.modid2324worseexpe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.modid2324worseexpe.client.AdScreen;
import cn.ixvemex.generated.modid2324worseexpe.client.ChestSearchingScreen;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's punishments, medical kit, ads and chest search, on the server and the client. */
class WorseExperienceTest {
    /**
     * Shared by all tests; anything a test changes leaks into the next unless reset undoes it.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Static @BeforeAll runs once; the @TempDir directory holds the world for the whole class.
        host = Host.start(dir, true);
    }

    @AfterEach
    void reset() {
        ServerPlayer dev = host.player();
        dev.removeAllEffects();
        dev.setHealth(20.0F);
        dev.getInventory().clearContent();
        dev.setRemainingFireTicks(0);
        dev.closeContainer();
        PlayerFlags.setBoolean(dev, PlayerFlags.ENDER_TUNED, false);
        // The dimension is assigned directly, so tests that move Dev to the End put him back here;
        // otherwise ENDER_RESONANCE could reappear in a later test.
        dev.level().dimension = Level.OVERWORLD;
        Minecraft.getInstance().setScreen(null);
        // Entities summoned by one test are discarded so that last() in the next test cannot pick
        // them up.
        host.server().overworld().getAllEntities().forEach(e -> {
            if (!(e instanceof ServerPlayer)) {
                e.discard();
            }
        });
        host.run("tick");
    }

    /** Runs the line until the HUD shows the key (at most tries times); the HUD text then. */
    static String until(String line, String key, int tries) {
        // With tries 0 the loop never runs and the result is "", which the log test uses to enter
        // its own loop with an empty hud.
        for (int i = 0; i < tries; i++) {
            host.run(line);
            // HUD lines are joined with | so one contains check covers all of them, and the joined
            // text is what failed assertions print.
            String hud = String.join("|", host.run("hud"));
            if (hud.contains(key)) {
                return hud;
            }
        }
        return "";
    }

    static <T extends Entity> T last(Class<T> type) {
        // Keeps the last matching entity in iteration order, which the tests treat as the one just
        // summoned; throws NoSuchElementException when there is none.
        return host.server().overworld().getAllEntities().stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void creepersHideOnOneTeamWithThePlayersAndGolemsReachFurther() {
        host.run("/summon minecraft:creeper");
        Creeper creeper = last(Creeper.class);
        // A summoned creeper must have infinite invisibility and share a team with Dev that sees
        // friendly invisibles and allows friendly fire.
        assertTrue(creeper.getEffect(MobEffects.INVISIBILITY).isInfiniteDuration());
        var team = host.server().getScoreboard().getPlayerTeam("worse_experience_sneaky");
        assertTrue(team.canSeeFriendlyInvisibles() && team.isAllowFriendlyFire());
        assertTrue(team.getPlayers().containsAll(List.of("Dev", creeper.getScoreboardName())));
        creeper.discard();
        host.run("tick");
        // After discard and one tick, the creeper's scoreboard name must be gone from the team.
        assertFalse(team.getPlayers().contains(creeper.getScoreboardName()));

        host.run("/summon minecraft:iron_golem");
        IronGolem golem = last(IronGolem.class);
        // The golem's interaction range must be 6.0 in total, with the longer_golem_arms
        // modifier's amount being 3.0.
        assertEquals(6.0, golem.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
        assertEquals(3.0, golem.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).getModifier(WorseExperience.rl("longer_golem_arms")).amount());
    }

    @Test
    void brokenBlocksLoseTheirDropsAndLogsPunish() {
        // Breaking the same spot is repeated up to 60 times, because mine_broken does not show on
        // every break.
        String hud = until("break 0 64 0", "mine_broken", 60);
        assertTrue(hud.contains("worse_experience.hud.mine_broken"), hud);
        host.run("place oak_log 0 64 0");
        hud = until("break 0 64 0", "nature_punishment", 0);
        // Up to 200 rounds of placing and breaking an oak log, one try each, until
        // nature_punishment shows.
        for (int i = 0; i < 200 && !hud.contains("nature_punishment"); i++) {
            host.run("place oak_log 0 64 0");
            hud = until("break 0 64 0", "nature_punishment", 1);
        }
        assertTrue(hud.contains("worse_experience.hud.nature_punishment"), hud);
    }

    @Test
    void fishSlapTheirCatcher() {
        assertEquals(List.of("Dev caught 2 minecraft:diamond"), host.run("fish minecraft:diamond 2"));
        // Cod is fished up to 40 times until fish_slap shows. Health must then be 18.0 after
        // reset's 20.0, so the slap costs 2.0.
        String hud = until("fish minecraft:cod", "fish_slap", 40);
        assertTrue(hud.contains("worse_experience.hud.fish_slap"), hud);
        assertEquals(18.0F, host.player().getHealth());
    }

    @Test
    void endermenLeaveBoatsAndSmashThem() {
        host.run("/summon minecraft:enderman");
        host.run("/summon minecraft:chest_boat");
        // The enderman must be refused by the mount command, while a player riding the boat is
        // thrown off and the boat destroyed within 400 ticks.
        assertEquals(List.of("minecraft:enderman could not ride minecraft:chest_boat"), host.run("mount minecraft:enderman minecraft:chest_boat"));
        host.run("join Alex");
        host.run("as Dev");
        Boat boat = last(Boat.class);
        host.server().getPlayerList().getPlayerByName("Alex").startRiding(boat);
        host.run("tick 400");
        assertTrue(boat.isRemoved());
        assertNull(host.server().getPlayerList().getPlayerByName("Alex").getVehicle());
        List<String> items = host.run("items");
        // The items listing must show both the oak chest boat and a chest after the boat is gone.
        assertTrue(items.toString().contains("oak_chest_boat") && items.toString().contains("minecraft:chest"), items.toString());
        host.run("leave Alex");
    }

    @Test
    void piglinsTurnOnTheSecondGoldOffer() {
        host.run("/summon minecraft:piglin");
        Piglin piglin = last(Piglin.class);
        host.run("give minecraft:gold_ingot 2");
        // The first of two gold offers leaves the piglin without a target. The second makes it
        // target Dev, and its barter_count persistent data reads 2.
        host.run("use entity minecraft:piglin");
        assertNull(piglin.getTarget());
        host.run("use entity minecraft:piglin");
        assertEquals(host.player(), piglin.getTarget());
        assertEquals(2, piglin.getPersistentData().getInt("worse_experience:barter_count"));
    }

    @Test
    void lavaFurnacesVomitAndTheEndEveryTenTicks() {
        host.run("wear offhand minecraft:lava_bucket");
        // Each part of this test waits 10 ticks: here, a lava bucket in the offhand must set Dev
        // on fire.
        host.run("tick 10");
        assertTrue(host.player().isOnFire());
        host.run("wear offhand minecraft:air");
        // The offhand is emptied and fire cleared by hand, so the furnace step must cause its own
        // ignition.
        host.player().setRemainingFireTicks(0);

        // Three iron ingots are smelted, then shift 2 and another 10 ticks must set Dev on fire
        // and show furnace_hot.
        host.run("furnace minecraft:iron_ingot 3");
        host.run("tick 10");
        host.run("shift 2");
        host.run("tick 10");
        assertTrue(host.player().isOnFire());
        assertTrue(String.join("|", host.run("hud")).contains("furnace_hot"));

        host.run("give worse_experience:vomit");
        host.run("tick 100");
        assertTrue(host.player().hasEffect(MobEffects.CONFUSION));

        // Moving to the End must add ENDER_RESONANCE within 10 ticks; reset moves Dev back
        // afterwards.
        host.player().level().dimension = Level.END;
        host.run("tick 10");
        assertTrue(host.player().hasEffect(ModEffects.ENDER_RESONANCE));
    }

    @Test
    void eatingSometimesComesBackUp() {
        boolean vomited = false;
        // Up to 60 golden apples, each followed by 40 ticks, until the status output mentions
        // nausea; the effect is then checked directly as CONFUSION.
        for (int i = 0; i < 60 && !vomited; i++) {
            host.run("give minecraft:golden_apple");
            host.run("use item");
            host.run("tick 40");
            vomited = host.run("status").toString().contains("nausea");
        }
        assertTrue(vomited);
        assertTrue(host.player().hasEffect(MobEffects.CONFUSION));
    }

    @Test
    void endermanHitsResonateAndHeavyHitsInjureUntilAMedicalKitHeals() {
        host.run("/summon minecraft:enderman");
        EnderMan enderman = last(EnderMan.class);
        ServerPlayer dev = host.player();
        dev.hurt(new DamageSource("mob", enderman), 1.0F);
        // invulnerableTime is zeroed before each further hit so every 1.0 hit counts. After two
        // hits there is no resonance; the third applies it and the ENDERMAN_HITS counter is back
        // at 0.
        dev.invulnerableTime = 0;
        dev.hurt(new DamageSource("mob", enderman), 1.0F);
        assertFalse(dev.hasEffect(ModEffects.ENDER_RESONANCE));
        dev.invulnerableTime = 0;
        dev.hurt(new DamageSource("mob", enderman), 1.0F);
        assertTrue(dev.hasEffect(ModEffects.ENDER_RESONANCE));
        assertEquals(0, PlayerFlags.getInt(dev, PlayerFlags.ENDERMAN_HITS));

        host.run("give worse_experience:medical_kit");
        host.run("use item");
        // A medical kit used while unhurt must only report medkit_not_hurt.
        assertTrue(String.join("|", host.run("hud")).contains("medkit_not_hurt"));
        // Up to 40 rounds of 9.0 damage from full health until SERIOUS_INJURY appears.
        for (int i = 0; i < 40 && !dev.hasEffect(ModEffects.SERIOUS_INJURY); i++) {
            dev.setHealth(20.0F);
            dev.invulnerableTime = 0;
            dev.hurt(dev.damageSources().generic(), 9.0F);
        }
        assertTrue(dev.hasEffect(ModEffects.SERIOUS_INJURY));
        // The injury is checked on both sides. On the server, sprinting must be cancelled by the
        // next tick; on the client, the sprint key must be released on the next client tick while
        // the client player has the effect with duration -1.
        dev.setSprinting(true);
        host.run("tick");
        assertFalse(dev.isSprinting());
        Minecraft.getInstance().options.keySprint.setDown(true);
        Minecraft.getInstance().player.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.SERIOUS_INJURY, -1));
        Minecraft.getInstance().tick();
        assertFalse(Minecraft.getInstance().options.keySprint.isDown());
        Minecraft.getInstance().player.removeAllEffects();

        // Using the kit while injured must remove the effect and leave the held kit at damage
        // value 1.
        host.run("use item");
        assertFalse(dev.hasEffect(ModEffects.SERIOUS_INJURY));
        assertEquals(1, dev.getMainHandItem().getDamageValue());
        assertTrue(String.join("|", host.run("hud")).contains("medkit_healed[31]"));

        host.run("give worse_experience:ender_tuner");
        host.run("use item");
        assertTrue(String.join("|", host.run("hud")).contains("tuner_done"));
        dev.removeAllEffects();
        // With the tuner used, 10 ticks in the End must no longer give ENDER_RESONANCE.
        dev.level().dimension = Level.END;
        host.run("tick 10");
        assertFalse(dev.hasEffect(ModEffects.ENDER_RESONANCE));
    }

    @Test
    void adsComeEveryMinuteUntilPaidForWithDiamonds() {
        Minecraft mc = Minecraft.getInstance();
        Predicate<Object> isAd = screen -> screen instanceof AdScreen;
        // Up to 1200 client ticks, one minute at 20 ticks per second, for the first ad screen to
        // open.
        for (int i = 0; i < 1200 && mc.screen == null; i++) {
            mc.tick();
        }
        assertTrue(isAd.test(mc.screen));
        assertFalse(((AdScreen) mc.screen).isVip());
        // Closing the ad through a command must leave it open. Clicking widget 0 with no diamonds
        // must report ad_no_diamond.
        host.run("screen close");
        assertTrue(isAd.test(mc.screen));
        host.run("click widget 0");
        assertTrue(String.join("|", host.run("hud")).contains("ad_no_diamond"));
        host.run("give minecraft:diamond 4");
        // With 4 diamonds, a new non-VIP ad is paid through widget 0. The screen must close,
        // AD_FREE must be set and 3 diamonds must remain, so one diamond is spent.
        mc.setScreen(new AdScreen(0, false));
        host.run("click widget 0");
        assertNull(mc.screen);
        assertTrue(PlayerFlags.getBoolean(host.player(), PlayerFlags.AD_FREE));
        assertEquals(3, host.player().getMainHandItem().getCount());

        // Up to 2400 more ticks for the next ad, which must now be the VIP one; paying it sets
        // VIP_AD_FREE and closes the screen.
        for (int i = 0; i < 2400 && mc.screen == null; i++) {
            mc.tick();
        }
        assertTrue(((AdScreen) mc.screen).isVip());
        host.run("click widget 0");
        assertTrue(PlayerFlags.getBoolean(host.player(), PlayerFlags.VIP_AD_FREE));
        assertNull(mc.screen);
    }

    @Test
    void chestsTakeFiveSecondsToSearch() {
        Minecraft mc = Minecraft.getInstance();
        host.run("chest");
        assertTrue(mc.screen instanceof ChestSearchingScreen);
        host.run("screen close");
        // A close command does not cancel the search. After 100 client ticks the searching screen
        // is still shown, and the 101st opens the container: five seconds at 20 ticks per second.
        for (int i = 0; i < 100; i++) {
            mc.tick();
        }
        assertTrue(mc.screen instanceof ChestSearchingScreen);
        mc.tick();
        assertTrue(mc.screen instanceof ContainerScreen);
    }
}
