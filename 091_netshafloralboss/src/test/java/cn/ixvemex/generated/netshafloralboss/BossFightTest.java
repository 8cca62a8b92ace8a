/*
 * Drives the Netsha boss, her minions and her items through the host's text commands on one shared
 * server, checking health, phases, effects, cooldowns and messages as a player sees them. Several
 * tests join an extra player and, in finally, leave and switch back to Dev, and several discard
 * the boss or mobs they made, because every test shares one world and boss() takes the last living
 * boss it finds. summon discards the previous boss before summoning, so boss() then returns the
 * new one.
 */
package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Netsha boss fight, its effects and the items that come with it, as a player meets them. */
class BossFightTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // the story keeps its state under user.home (Documents/Netsha): pointed at the game folder, as ./run does
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** The last living boss summoned. */
    static NetshaEntity boss() {
        NetshaEntity found = null;
        // Keeps overwriting found, so the result is the last living match in iteration order, or
        // null when none lives.
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n && n.isAlive()) found = n;
        return found;
    }

    static NetshaEntity summon(int x) {
        NetshaEntity old = boss();
        // Without this, boss() could return an older living boss instead of the one just summoned.
        if (old != null) old.discard();
        run("/summon netsha_floral_boss:netsha " + x + " 64 0");
        return boss();
    }

    @Test
    void dormantBossIgnoresNothingButWakesOnAHit() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        assertEquals(1000, boss.getMaxHealth());
        assertFalse(boss.active());
        run("attack netsha_floral_boss:netsha");
        // the hit while dormant takes nothing but starts the awakening (action 7, 52 ticks)
        assertEquals(1000, boss.getHealth());
        assertEquals(7, boss.action());
        // 60 ticks covers the 52-tick awakening.
        run("tick 60");
        assertTrue(boss.active());
        run("attack netsha_floral_boss:netsha");
        // Once active, a hit does take health.
        assertTrue(boss.getHealth() < 1000);
    }

    @Test
    void atHalfHealthThePhaseTwoTransformationHoldsHealth() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        run("attack netsha_floral_boss:netsha");
        run("tick 60");
        boss.setHealth(500.1F); // the stand-in sword's 1 is 0.21 through her armour 20
        run("give minecraft:netherite_sword");
        // 500.1 less the 0.21 that gets through is 499.89, past half of 1000; the transformation
        // starts instead and holds her at exactly 500.
        run("attack netsha_floral_boss:netsha");
        assertEquals(2, boss.phase());
        assertEquals(1, boss.action());
        assertEquals(500, boss.getHealth());
    }

    @Test
    void undamagedForSixHundredTicksSheHeals() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        run("attack netsha_floral_boss:netsha");
        run("tick 60");
        boss.setHealth(900);
        // counted from the waking hit: nothing before 600 ticks, 5 a second after
        run("tick 530");
        // After 60 + 530 = 590 ticks, still under 600, health is unchanged.
        assertEquals(900, boss.getHealth());
        // 40 more makes 630, past the 600 mark, so healing has begun.
        run("tick 40");
        assertTrue(boss.getHealth() > 900, "health " + boss.getHealth());
    }

    @Test
    void thornlingMinion() {
        run("/summon netsha_floral_boss:thornling 10 64 10");
        ThornlingEntity thornling = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof ThornlingEntity t) thornling = t;
        assertEquals(24, thornling.getMaxHealth());
        assertEquals(6, thornling.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
    }

    @Test
    void twistedFormAndItsCorruption() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        boss.makeTwisted();
        assertTrue(boss.twisted());
        // Turning twisted raises her maximum health from 1000 to 1400.
        assertEquals(1400, boss.getMaxHealth());
        // a twisted boss infects with corruption, never both, and a second infection does not refresh
        ThornEffect.infect(host.player(), boss, 120);
        MobEffectInstance corruption = host.player().getEffect(GeneratedMod.CORRUPTION_EFFECT.get());
        assertNotNull(corruption);
        // With a twisted source the thorn effect itself is not applied.
        assertEquals(null, host.player().getEffect(GeneratedMod.THORN_EFFECT.get()));
        run("tick 10");
        ThornEffect.infect(host.player(), boss, 120);
        // 120 less the 10 ticks run: the second infect left the running effect's duration as it
        // was.
        assertEquals(110, host.player().getEffect(GeneratedMod.CORRUPTION_EFFECT.get()).getDuration());
        run("/effect clear @s");
    }

    @Test
    void thornHurtsEveryFortyTicks() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        ThornEffect.infect(host.player(), boss, 200);
        assertNotNull(host.player().getEffect(GeneratedMod.THORN_EFFECT.get()));
        float before = host.player().getHealth();
        run("tick 40");
        assertEquals(before - 1, host.player().getHealth(), 0.01);
        run("/effect clear @s");
        // Restores full health for the tests that follow.
        host.player().setHealth(20);
    }

    @Test
    void greatswordWaveHurtsAndCoolsDown() {
        run("goto 0 64 0");
        // the stand-in finds entities by their feet, so the zombie stands in the wave's band
        run("/summon minecraft:zombie 5 65 0");
        net.minecraft.world.entity.LivingEntity zombie = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof net.minecraft.world.entity.monster.Zombie z && z.isAlive()) zombie = z;
        run("give netsha_floral_boss:netsha_greatsword");
        // Yaw -90 faces positive x, toward the zombie at x 5.
        run("look -90 0");
        assertEquals("Dev use item: CONSUME", run("use item"));
        // the wave's 20 damage kills it
        assertFalse(zombie.isAlive());
        assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.GREATSWORD.get()));
        // on cooldown the game does not use the item
        assertEquals("Dev use item: PASS", run("use item"));
    }

    @Test
    void twistedEggIsUsedUpAndSeedsCallAFriendlyNetsha() {
        run("goto 0 64 0");
        NetshaEntity old = boss();
        if (old != null) old.discard();
        run("give netsha_floral_boss:twisted_netsha_spawn_egg");
        assertEquals("Dev use block 0 63 4: CONSUME", run("use block 0 63 4"));
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(boss().twisted());
        boss().discard();
        run("give netsha_floral_boss:oath_seed");
        assertTrue(run("use block 3 63 0").contains("Netsha 回应了誓约。"));
        assertTrue(boss().friendly());
        // the seed stays, and the shared cooldown refuses a second companion
        assertEquals(1, host.player().getMainHandItem().getCount());
        // A second use within the cooldown gets the waiting message instead of a second companion.
        assertTrue(run("use block 3 63 0").contains("誓约还需 60 秒恢复。"));
    }

    @Test
    void hiddenStateCommandRunsThroughTheCommandEvent() {
        // The reply is checked as the player sees it: a translation key with its five arguments.
        assertEquals("[Dev] command.netsha.status[0, false, false, 0, false]", run("/netsha_state status"));
    }

    @Test
    void guideCommandGivesAGuideOnlyWithRoom() {
        run("join Gil");
        // the first login gave one; a second is given only when none is carried and a slot is free
        host.player().getInventory().clearContent();
        // An empty reply with a guide now carried means the guide was given.
        assertEquals("", run("/netsha_guide"));
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.FIELD_GUIDE.get())));
        host.player().getInventory().clearContent();
        // Full stacks in all 36 main slots leave no free slot, so the guide is refused.
        for (int i = 0; i < 36; i++) host.player().getInventory().setItem(i, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COBBLESTONE, 64));
        assertEquals("[Gil] 请先在背包中空出一格，再补领引导书。", run("/netsha_guide"));
        // Switches the acting player back to Dev for later tests.
        run("as Dev");
    }

    @Test
    void netshaTabListsEachOwnItemOnce() {
        String tab = run("tab netsha_floral_boss:netsha");
        // The tab listing is split on ', ' to count its 74 entries.
        assertEquals(74, tab.split(", ").length);
        // Equal first and last positions mean no second thorn_sickle entry.
        assertEquals(tab.indexOf("thorn_sickle"), tab.lastIndexOf("thorn_sickle"));
    }

    @Test
    void twistedGreatswordRaisesASwordArrayOnTheGroundItAimsAt() {
        run("join Tw");
        try {
            run("goto -40 64 40");
            // Stone under the player gives the downward look a block to aim at.
            host.player().serverLevel().setBlock(new net.minecraft.core.BlockPos(-40, 63, 40), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
            run("/summon minecraft:zombie -37 64 40");
            net.minecraft.world.entity.monster.Zombie zombie = null;
            for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof net.minecraft.world.entity.monster.Zombie z && z.isAlive()) zombie = z;
            run("give netsha_floral_boss:twisted_greatsword");
            run("look 0 90");
            run("sneak");
            run("use item");
            assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.TWISTED_GREATSWORD.get()));
            // the swords rise for 20 ticks, then strike 40 within radius 5
            run("tick 19");
            assertTrue(zombie.isAlive());
            // 19 + 2 = 21 ticks passes the 20 of rising; the zombie 3 blocks away is inside radius
            // 5.
            run("tick 2");
            assertFalse(zombie.isAlive());
        } finally {
            run("sneak off");
            run("leave Tw");
            run("as Dev");
        }
    }

    @Test
    void oathBellCallsAFriendlyKnightOfFiveHundredHealth() {
        run("join Bel");
        try {
            run("goto -50 64 50");
            run("give netsha_floral_boss:oath_bell");
            assertTrue(run("use block -50 63 52").contains("誓约骑士已回应"));
            NetshaEntity knight = boss();
            assertTrue(knight.friendly());
            assertEquals(500, knight.getMaxHealth());
            // A second ring inside the 60-second cooldown is refused.
            assertTrue(run("use block -50 63 52").contains("誓约花铃还需 60 秒恢复。"));
            knight.discard();
        } finally {
            run("leave Bel");
            run("as Dev");
        }
    }

    @Test
    void thornHeartAddsOneCharmSlotOncePerPlayer() {
        run("join Hea");
        try {
            run("give netsha_floral_boss:thorn_heart 2");
            assertTrue(run("use item").contains("message.netsha_floral_boss.charm_added[2]"));
            run("tick 20");
            // The second use is refused for this player and does not spend the heart: of the 2
            // given, 1 remains.
            assertTrue(run("use item").contains("message.netsha_floral_boss.charm_used"));
            assertEquals(1, host.player().getMainHandItem().getCount());
        } finally {
            run("leave Hea");
            run("as Dev");
        }
    }

    static java.util.List<TentacleEntity> tentacles() {
        java.util.List<TentacleEntity> found = new java.util.ArrayList<>();
        // Only living tentacles count, so a dying one drops out at once.
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof TentacleEntity t && t.isAlive()) found.add(t);
        return found;
    }

    @Test
    void twistedBossDrainsHalfWhatItDealsAndRegrowsAKilledTentacle() {
        run("goto 0 64 0");
        NetshaEntity boss = summon(30);
        boss.makeTwisted();
        run("attack netsha_floral_boss:netsha");
        // a creative player is no enemy: she stays awake without fighting
        run("/gamemode creative");
        try {
            run("tick 60");
            // four tentacles of 70 health grow on the awake twisted body, the last 140 ticks after waking
            run("tick 140");
            // 60 + 140 = 200 ticks after waking, all four have grown.
            assertEquals(4, tentacles().size());
            assertEquals(70, tentacles().get(0).getMaxHealth());
            // half of a 10-damage blow on an enemy heals her
            run("/summon netsha_floral_boss:imperial_knight 34 64 0");
            WarMob knight = null;
            for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof WarMob w && w.isAlive()) knight = w;
            boss.setHealth(900);
            float knightBefore = knight.getHealth(); // what the blow deals after the knight's armour
            knight.hurt(boss.damageSources().mobAttack(boss), 10);
            // Half of the health the knight actually lost: for example, 6 lost after armour heals
            // her from 900 to 903.
            assertEquals(900 + (knightBefore - knight.getHealth()) / 2, boss.getHealth(), 0.01);
            knight.discard();
            // a killed tentacle grows back 400 ticks after its body is gone (20 ticks of dying)
            TentacleEntity cut = tentacles().get(0);
            // 100 damage is more than a tentacle's 70 health.
            cut.hurt(cut.damageSources().generic(), 100);
            assertFalse(cut.isAlive());
            run("tick 300");
            // 300 ticks is short of the 20 of dying plus 400, so only three remain.
            assertEquals(3, tentacles().size());
            run("tick 150");
            // 300 + 150 = 450 passes 420, so the fourth has grown back.
            assertEquals(4, tentacles().size());
            boss.discard();
            run("tick 1");
            // Discarding the boss removes her tentacles within one tick.
            assertEquals(0, tentacles().size());
        } finally {
            // Back to survival so later tests do not run in creative.
            run("/gamemode survival");
        }
    }

    @Test
    void friendlyCompanionFollowsItsSummonerFromBeyondSixBlocks() {
        run("join Fol");
        try {
            run("goto -60 64 -60");
            run("give netsha_floral_boss:nocturne_seed");
            run("use block -60 63 -58");
            NetshaEntity companion = boss();
            assertTrue(companion.friendly());
            // The companion was called near z -58; moving to z -48 puts the player roughly 10
            // blocks from it, past six.
            run("goto -60 64 -48");
            double before = companion.distanceTo(host.player());
            // 40 ticks of the boss's AI, judged by distance: it must close in by more than 2
            // blocks.
            run("ai netsha_floral_boss:netsha 40");
            assertTrue(companion.distanceTo(host.player()) < before - 2, "distance " + companion.distanceTo(host.player()));
            companion.discard();
        } finally {
            run("leave Fol");
            run("as Dev");
        }
    }

    @Test
    void greatswordsChainThornBindsItsTargetForFortyTicks() {
        run("join Chn");
        net.minecraft.world.entity.monster.Zombie zombie = null;
        try {
            run("goto -70 64 -70");
            run("/summon minecraft:zombie -66 64 -70");
            for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof net.minecraft.world.entity.monster.Zombie z && z.isAlive()) zombie = z;
            run("give netsha_floral_boss:netsha_greatsword");
            run("look -90 0");
            run("sneak");
            run("use item");
            // the chain flies at 0.8 a tick: 6 damage, thorn, then a binding holds the zombie
            for (int i = 0; i < 10 && zombie.getHealth() == 20; i++) run("tick 1");
            // 20 less the chain's 6.
            assertEquals(14, zombie.getHealth(), 0.01);
            assertNotNull(zombie.getEffect(GeneratedMod.THORN_EFFECT.get()));
            // A living ThornProjectile of kind 2 is the binding.
            java.util.function.Supplier<Boolean> bound = () -> host.player().serverLevel().getAllEntities().stream().anyMatch(e -> e instanceof ThornProjectile t && t.kind() == 2 && t.isAlive());
            assertTrue(bound.get());
            run("tick 41");
            // After 41 ticks the 40-tick binding is gone.
            assertFalse(bound.get());
        } finally {
            // Discarded in finally so a surviving zombie does not reach later tests.
            if (zombie != null) zombie.discard();
            run("sneak off");
            run("leave Chn");
            run("as Dev");
        }
    }
}
