/*
 * Exercises the blink_berserker mod by typing commands into one shared Host as a single player and
 * watching the boss, the vampire mobs, the items and the blocks they affect. Because every test
 * shares the host, reset() revives the player if needed, returns it to survival at full health
 * with an empty inventory and removes every boss in a wide box. Most tests also stage their fight
 * in a separate corner of the world and walk back to the origin at the end. Long fights are
 * stepped by hand: the player is put 3 blocks beside the boss and kept alive with keepAlive, then
 * the boss's AI is advanced one "ai" step at a time until the sought phase or flag appears, within
 * a capped number of steps. boss() returns the last BlinkBerserker in the box, which the tests
 * take as the one just spawned.
 */
package cn.ixvemex.generated.blinkberserker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.item.EnergyWardItem;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampirePigGirl;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of 013 (Blink Berserker), each driven from the console as a player would. */
class BlinkBerserkerTest {
    /**
     * Shared by all tests, so anything a test leaves behind (effects, blocks, raised max health)
     * reaches later tests unless it is cleaned up.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @BeforeEach
    void reset() {
        // A boss hit in an earlier test may have killed the player, and most commands below assume
        // a living one.
        if (!host.player().isAlive()) {
            run("respawn");
        }
        run("/gamemode survival");
        host.player().setHealth(20.0F);
        host.player().getInventory().clearContent();
        // The box spans x and z from -200 to 200 and the whole build height, which covers every
        // spot where these tests spawn a boss, out to z = -190.
        level().getEntitiesOfClass(BlinkBerserker.class, new AABB(-200, -64, -200, 200, 320, 200)).forEach(b -> b.discard());
    }

    static String run(String line) {
        // Output lines are joined with newlines, so a contains check can span two lines, as the
        // HUD assertion after the phantom placement does.
        return String.join("\n", host.run(line));
    }

    static ServerLevel level() {
        return (ServerLevel) host.player().level();
    }

    /** A boss's hit may kill the player outright, whatever its health: a dead player comes back first. */
    static void keepAlive(float health) {
        if (!host.player().isAlive()) {
            run("respawn");
            // A respawned player may not keep a raised maximum, so the base max health is set
            // again before the health. For example, keepAlive(1000) after a death sets both to
            // 1000, while keepAlive(20) leaves the maximum alone.
            if (health > 20.0F) {
                host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
            }
        }
        host.player().setHealth(health);
    }

    /** Places that block (a bare name is vanilla's) under y = 0 over x0..x1, z0..z1. */
    static void floor(String block, int x0, int x1, int z0, int z1) {
        // Both bounds are inclusive. floor("stone", -120, -100, -13, 13) places 21 x 27 = 567
        // blocks.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                run("place " + block + " " + x + " -1 " + z);
            }
        }
    }

    static BlinkBerserker boss() {
        List<BlinkBerserker> all = level().getEntitiesOfClass(BlinkBerserker.class, new AABB(-200, -64, -200, 200, 320, 200));
        // Throws when no boss is in the box, because get(-1) on an empty list is out of range.
        return all.get(all.size() - 1);
    }

    /**
     * The stand-in's mobs move with no gravity, so each leap leaves a boss higher than the game's would, and one near
     * or above the world's top (320) can neither blink up to the sky nor warp within reach. A test that follows a boss
     * starts over with a new one of that form at x z once it stands above y 128 (a leap or sky skill rises less than
     * 100), or once it is gone.
     */
    static BlinkBerserker keepInWorld(BlinkBerserker boss, String form, int x, int z) {
        // The same boss is kept while it lives at or below y 128.
        if (boss.isAlive() && boss.getY() <= 128.0D) {
            return boss;
        }
        // Returns a different object after a restart. Callers compare it with their old reference
        // to reset flags earned by the lost boss.
        boss.discard();
        run("goto " + x + " 0 " + z);
        run("/lzc spawn " + form);
        return boss();
    }

    @Test
    void lzcSpawnsAFormAndSwitchesTheNearest() {
        // /lzc with no argument replies with its usage, which includes the spawn form.
        assertTrue(run("/lzc").contains("/lzc spawn"));
        assertTrue(run("/lzc spawn diamond").contains("钻石剑形态"));
        assertEquals(BlinkBerserker.Weapon.DIAMOND, boss().weapon());
        assertTrue(run("/lzc form netherite").contains("下界合金"));
        run("tick"); // its first tick takes up the weapon again
        assertEquals(BlinkBerserker.Weapon.NETHERITE, boss().weapon());
        // The netherite form has 888 max health and 30 armor.
        assertEquals(888.0F, boss().getMaxHealth());
        assertEquals(30, boss().getArmorValue());
        // An unknown form word is answered with an error reply, not a spawn.
        assertTrue(run("/lzc spawn bogus").contains("认不出这个形态词"));
        boss().discard();
        // With the only boss gone, /lzc form finds nothing to switch, so no stone-form reply comes
        // back.
        assertFalse(run("/lzc form stone").contains("石剑形态"));
        // a player without operator rights may not spawn one
        run("op 0");
        String refused = run("/lzc spawn diamond");
        // Rights are restored before the assertion, so a failing check does not leave the player
        // without operator rights for the later tests.
        run("op 4");
        assertFalse(refused.contains("钻石剑形态"), refused);
    }

    @Test
    void aHitTakesAtMostFifteenPercentThenTenTicksOfImmunity() {
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        // Standing 30 blocks away keeps the hits outside the five-block reach in which the boss
        // may parry, as the parry test shows, so the damage stays predictable.
        run("goto 30 0 0");
        // 500 damage is capped: the wooden form drops from its 800 maximum to 680, a loss of 120,
        // which is 15% of 800.
        boss.hurt(level().damageSources().playerAttack(host.player()), 500.0F);
        assertEquals(680.0F, boss.getHealth());
        // Within the ten ticks of immunity, a second hit changes nothing.
        boss.hurt(level().damageSources().playerAttack(host.player()), 5.0F);
        assertEquals(680.0F, boss.getHealth());
        // After 11 ticks the immunity has ended, and 5 damage takes the boss from 680 to 675.
        run("tick 11");
        boss.hurt(level().damageSources().playerAttack(host.player()), 5.0F);
        assertEquals(675.0F, boss.getHealth());
        run("goto 0 0 0");
    }

    @Test
    void dyingAsIronWalksTheFinalTransitionIntoTheDiamondForm() {
        run("/lzc spawn iron");
        BlinkBerserker boss = boss();
        run("goto 30 0 0");
        boss.setHealth(1.0F);
        // The lethal hit leaves it alive in FRENZY_HIGH, not dead.
        boss.hurt(level().damageSources().playerAttack(host.player()), 50.0F);
        assertTrue(boss.isAlive());
        assertEquals(BlinkBerserker.Phase.FRENZY_HIGH, boss.combatPhase());
        // 300 AI steps bring it into the final transition while it still holds the iron weapon.
        // 150 more steps finish the transition into the diamond form.
        run("ai blink_berserker:blink_berserker 300");
        assertTrue(boss.isFinalTransition(), boss.combatPhase().toString());
        assertEquals(BlinkBerserker.Weapon.IRON, boss.weapon());
        run("ai blink_berserker:blink_berserker 150");
        assertEquals(BlinkBerserker.Weapon.DIAMOND, boss.weapon());
        assertFalse(boss.isFinalTransition(), boss.combatPhase().toString());
        run("goto 0 0 0");
    }

    @Test
    void coffinAltarHoldsASleepingBossThatWakesOnUse() {
        // Placing the altar spawns a boss in COFFIN_SLEEP, and breaking the altar removes that
        // boss.
        run("place blink_berserker:coffin_altar 6 0 6");
        BlinkBerserker boss = boss();
        assertEquals(BlinkBerserker.Phase.COFFIN_SLEEP, boss.combatPhase());
        run("break 6 0 6");
        assertTrue(boss.isRemoved());
        run("place blink_berserker:coffin_altar 12 0 12");
        BlinkBerserker sleeper = boss();
        run("use block 12 0 12");
        assertEquals(BlinkBerserker.Phase.COFFIN_BURST, sleeper.combatPhase());
        // a coffin 10 up: by the burst's tick 14 he stands inside it, a sixteenth above its floor
        run("place blink_berserker:coffin_altar 18 10 18");
        BlinkBerserker high = boss();
        run("use block 18 10 18");
        run("tick 14");
        // 10 + 1/16 = 10.0625: the altar's y plus a sixteenth.
        assertEquals(10.0625D, high.getY(), 1e-6);
        run("break 18 10 18");
    }

    @Test
    void waterAndCoalBrewTheMarkPotionThenSplashAndLingering() {
        // The brew command keeps the last potion between calls. Coal into water makes the mark
        // potion, and dragon breath then turns it lingering. A fresh mark potion is brewed before
        // gunpowder turns it into a splash potion.
        assertTrue(run("brew minecraft:coal minecraft:water").contains("blink_berserker:copy_mark_potion"));
        assertTrue(run("brew minecraft:dragon_breath").contains("blink_berserker:copy_mark_lingering_potion"));
        run("brew minecraft:coal minecraft:water");
        assertTrue(run("brew minecraft:gunpowder").contains("blink_berserker:copy_mark_splash_potion"));
        // Coal into an awkward potion brews nothing.
        assertTrue(run("brew minecraft:coal minecraft:awkward").startsWith("Nothing brews"));
    }

    @Test
    void wingsTakeAQuarterOfTheFall() {
        run("wear chest blink_berserker:zecheng_wings");
        // 20.0 -> 15.75 is a loss of 4.25, a quarter of the 17 that vanilla deals for a 20-block
        // fall once the first 3 blocks are spared.
        assertTrue(run("fall 20").contains("20.0 -> 15.75"));
        run("wear chest minecraft:air");
    }

    @Test
    void raisedWardBlocksAHitForItsEnergy() {
        run("give blink_berserker:energy_ward");
        // Using the ward raises it, and the HUD then shows full energy, 100/100.
        run("use item");
        var ward = host.player().getMainHandItem();
        assertTrue(EnergyWardItem.isActive(ward));
        assertTrue(run("hud").contains("[hud] 100/100"));
        run("/summon minecraft:zombie 1 0 0");
        var zombie = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(-3, -3, -3, 3, 3, 3)).get(0);
        // All 25 damage is blocked, so health stays 20, and the ward pays 3 energy: 100 -> 97.
        host.player().hurt(level().damageSources().mobAttack(zombie), 25.0F);
        assertEquals(20.0F, host.player().getHealth());
        assertEquals(97, EnergyWardItem.energyOf(ward));
        zombie.discard();
    }

    @Test
    void anInfectedPigDiesIntoAVampirePigGirl() {
        run("/summon minecraft:pig 10 0 10");
        Pig pig = level().getEntitiesOfClass(Pig.class, new AABB(8, -2, 8, 12, 2, 12)).get(0);
        // An infected pig killed outright turns into a VampirePigGirl. The box is one block taller
        // than the pig's box, leaving room for her height.
        pig.addEffect(new MobEffectInstance(VampireInit.VAMPIRE_INFECTION.get(), 200, 0));
        pig.hurt(level().damageSources().playerAttack(host.player()), 100.0F);
        assertFalse(level().getEntitiesOfClass(VampirePigGirl.class, new AABB(8, -2, 8, 12, 3, 12)).isEmpty());
    }

    @Test
    void overchargeCoreWithNoWardSaysSoAndStays() {
        run("give blink_berserker:overcharge_core");
        // Used with no ward held, the core answers no_ward and stays in the hand, one item.
        assertTrue(run("use item").contains("message.blink_berserker.overcharge_core.no_ward"));
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    @Test
    void sneakUseOfTheGazeKatanaOnABlockPlacesAPhantom() {
        run("give blink_berserker:gaze_katana");
        run("sneak on");
        // Sneak-using the katana on a block places exactly one phantom.
        run("use block 4 -1 4");
        run("sneak off");
        assertEquals(1, level().getEntitiesOfClass(cn.ixvemex.generated.blinkberserker.entity.GazePhantom.class,
                new AABB(-30, -30, -30, 30, 30, 30)).size());
        run("tick");
        // the SkillState payload feeds the HUD: the volley is ready with a phantom placed
        assertTrue(run("hud").contains("hud.blink_berserker.gaze.volley\n[hud] hud.blink_berserker.gaze.ready"));
    }

    @Test
    void theNetheriteFormCopiesAMobBesideItIntoAMarkedAlly() {
        // Far from the origin so no other mob is near. Within 30 ticks the netherite form adds a
        // copy beside the zombie: two zombies, one of them marked.
        run("goto -40 0 -40");
        run("/lzc spawn netherite");
        run("/summon minecraft:zombie -39 0 -40");
        run("tick 30");
        var zombies = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(-50, -5, -50, -30, 5, -30));
        assertEquals(2, zombies.size());
        assertEquals(1, zombies.stream().filter(z -> z.hasEffect(VampireInit.COPY_MARK.get())).count());
        zombies.forEach(z -> z.discard());
        run("goto 0 0 0");
    }

    @Test
    void theBossHuntsTheNearestPlayerAndItsWoodenSwordBreaksAfterFiveSwingsIntoStone() {
        run("goto 0 0 0");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        boolean hurt = false;
        boolean heldHead = false;
        // Steps the boss's AI at most 3000 times and stops once it holds a stone sword. Each pass
        // puts the player 3 blocks on +x of the boss and refills its health, so any drop below 20
        // marks a hit.
        for (int i = 0; i < 3000 && boss.getMainHandItem().getItem() != Items.STONE_SWORD; i++) {
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ()); // the player keeps by it
            keepAlive(20.0F);
            run("ai blink_berserker:blink_berserker");
            hurt |= host.player().getHealth() < 20.0F;
            heldHead |= boss.combatPhase() == BlinkBerserker.Phase.HOLD_HEAD;
        }
        assertTrue(hurt);
        assertTrue(heldHead);
        assertEquals(BlinkBerserker.Weapon.STONE, boss.weapon());
        assertEquals(Items.STONE_SWORD, boss.getMainHandItem().getItem());
        run("goto 0 0 0");
    }

    @Test
    void theStoneSwordBreaksAfterTenSwingsAndTheBossSummonsItsIronOne() {
        run("goto 0 0 -60");
        run("/lzc spawn stone");
        BlinkBerserker boss = boss();
        boolean summoned = false;
        // The raised maximum is reset to 20 after the loop and before the assertions, so a failed
        // check does not carry it into later tests.
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D); // a stone sword hits for 20
        for (int i = 0; i < 20000 && boss.getMainHandItem().getItem() != Items.IRON_SWORD; i++) {
            BlinkBerserker kept = keepInWorld(boss, "stone", 0, -60);
            // The and resets the flag whenever keepInWorld replaces the boss. A SUMMON counts only
            // if it comes from the boss that finally takes up the iron sword.
            summoned &= kept == boss;
            boss = kept;
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(1000.0F);
            run("ai blink_berserker:blink_berserker");
            summoned |= boss.combatPhase() == BlinkBerserker.Phase.SUMMON;
        }
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        assertTrue(summoned);
        assertEquals(BlinkBerserker.Weapon.IRON, boss.weapon());
        run("goto 0 0 0");
    }

    @Test
    void theNetheriteFormDiesDroppingTheGazeKatanaAndTheWings() {
        run("goto 0 0 60");
        run("/lzc spawn netherite");
        BlinkBerserker boss = boss();
        run("goto 30 0 60");
        boss.setHealth(1.0F);
        // The killing blow at 1 health drops both items near the boss's spawn point at z 60,
        // inside the box below.
        boss.hurt(level().damageSources().playerAttack(host.player()), 50.0F);
        var drops = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(-5, -5, 55, 5, 5, 65));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(GeneratedMod.GAZE_KATANA.get())));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(GeneratedMod.ZECHENG_WINGS.get())));
        drops.forEach(d -> d.discard());
        run("goto 0 0 0");
    }

    @Test
    void aHitFromWithinFiveBlocksIsSometimesParriedIntoAGuard() {
        run("goto 60 0 0");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        boolean parried = false;
        // Up to 60 hits. A hit counts as parried only if the phase is GUARD and the health has not
        // moved. The 11-tick wait between hits rules out immunity as the cause of unchanged
        // health.
        for (int i = 0; i < 60 && !parried; i++) {
            float before = boss.getHealth();
            boss.hurt(level().damageSources().playerAttack(host.player()), 5.0F);
            parried = boss.combatPhase() == BlinkBerserker.Phase.GUARD && boss.getHealth() == before;
            run("tick 11");
            // Refills the player after each hit, in case a guard answers it.
            host.player().setHealth(20.0F);
        }
        assertTrue(parried);
        run("goto 0 0 0");
    }

    @Test
    void gazeStrikeHeldWithAnAttackChainsHitsOnTheLookedAtTarget() {
        run("goto -60 0 0");
        run("give blink_berserker:gaze_katana");
        run("/summon minecraft:zombie -60 0 10");
        var zombie = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(-65, -5, 5, -55, 5, 15)).get(0);
        run("look 0 0");
        // Aims at the zombie, holds the gaze-strike key and presses attack, then waits up to 60
        // ticks for the chained hits to land.
        run("aim minecraft:zombie");
        run("hold key.blink_berserker.gaze_strike");
        run("key key.attack");
        run("hold none");
        run("aim none");
        for (int i = 0; i < 60 && zombie.getHealth() == zombie.getMaxHealth(); i++) {
            run("tick");
        }
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
        run("goto 0 0 0");
    }

    @Test
    void aTauntingBossHealsUntilHit() {
        run("goto 0 0 120");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        // Set below the 800 maximum, so a heal shows as a rise.
        boss.setHealth(400.0F);
        // the taunt is one of the boss's random picks and may end early: step until a taunt heals it
        boolean healed = false;
        for (int i = 0; i < 3000 && !healed; i++) {
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(20.0F);
            run("ai blink_berserker:blink_berserker");
            if (boss.isTaunting()) {
                float before = boss.getHealth();
                // Four ticks of taunt have to raise the health, otherwise the search goes on.
                run("tick 4");
                healed = boss.getHealth() > before;
            }
        }
        assertTrue(healed);
        run("goto 0 0 0");
    }

    @Test
    void theDashKickTakesAFifthOfTheVictimsHealth() {
        run("goto 0 0 -120");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        float least = 100.0F;
        // Health is refilled only on steps that start without a dash, so the reading after a
        // dashing step shows the kick alone. With a maximum of 100, the kick leaves 80, a fifth
        // taken.
        for (int i = 0; i < 3000 && least == 100.0F; i++) {
            run("goto " + (boss.getX() + 1.5D) + " " + boss.getY() + " " + boss.getZ());
            boolean dashing = boss.isDashing();
            if (!dashing) host.player().setHealth(100.0F);
            run("ai blink_berserker:blink_berserker");
            if (dashing) least = host.player().getHealth();
        }
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        assertEquals(80.0F, least);
        run("goto 0 0 0");
    }

    @Test
    void theIronFormsSkySkillEndsInTheVoidEcho() {
        run("goto 120 0 0");
        run("/lzc spawn iron");
        BlinkBerserker boss = boss();
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        boolean sky = false;
        for (int i = 0; i < 20000 && !boss.isVoidEcho(); i++) {
            BlinkBerserker kept = keepInWorld(boss, "iron", 120, 0); // one above the top leaps but leaves no echo
            // Resets the flag when a new boss replaces a lost one, so the sky skill must come from
            // the boss that ends in the echo.
            sky &= kept == boss;
            boss = kept;
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(1000.0F);
            run("ai blink_berserker:blink_berserker");
            run("tick");
            sky |= boss.isSkySkill();
        }
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        assertTrue(sky);
        assertTrue(boss.isVoidEcho());
        var speed = boss.getAttribute(Attributes.MOVEMENT_SPEED);
        // The void echo raises the boss's movement speed to 1.6 times its base value.
        assertEquals(speed.getBaseValue() * 1.6D, speed.getValue(), 1.0E-6D);
        run("goto 0 0 0");
    }

    @Test
    void theDiamondFormsPerformShowCagesThePlayerInBedrockRestoredWhenItGoes() {
        run("goto 0 0 180");
        run("/lzc spawn diamond");
        BlinkBerserker boss = boss();
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        for (int i = 0; i < 6000 && boss.combatPhase() != BlinkBerserker.Phase.PERFORM_SHOW; i++) {
            // The player stays put during the show, so the cage forms around its position.
            if (!boss.isPerformShow()) run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(1000.0F);
            run("ai blink_berserker:blink_berserker");
            run("tick"); // the phantom pose counts its hold here
        }
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        host.player().setHealth(20.0F);
        // The cage's bedrock stands 2 blocks on +x of the player, and discarding the boss turns it
        // back to air.
        net.minecraft.core.BlockPos wall = host.player().blockPosition().offset(2, 0, 0);
        assertEquals(net.minecraft.world.level.block.Blocks.BEDROCK, level().getBlockState(wall).getBlock());
        boss.discard();
        assertEquals(net.minecraft.world.level.block.Blocks.AIR, level().getBlockState(wall).getBlock());
        run("goto 0 0 0");
    }

    @Test
    void theBossThemeFollowsTheWeaponOfTheBossNearby() {
        run("/lzc spawn wood");
        // The wooden form plays stage 1, stone plays stage 2 and iron plays stage 3. Sixty blocks
        // away, no theme plays.
        assertEquals("blink_berserker:boss_theme_stage1", theme());
        run("/lzc form stone");
        assertEquals("blink_berserker:boss_theme_stage2", theme());
        run("/lzc form iron");
        assertEquals("blink_berserker:boss_theme_stage3", theme());
        run("goto 60 0 0");
        assertEquals("none", theme());
        run("goto 0 0 0");
    }

    static String theme() {
        // Five ticks, releasing input each time, let the client sound manager start or stop the
        // theme before the check.
        for (int i = 0; i < 5; i++) {
            run("tick");
            run("hold none");
        }
        // Reads the client's playing sounds and returns the first whose id contains boss_theme, or
        // "none".
        return Minecraft.getInstance().getSoundManager().playing.stream().map(s -> s.getLocation().toString())
                .filter(id -> id.contains("boss_theme")).findFirst().orElse("none");
    }

    @Test
    void clientKeysSwitchTheWingsModeAndBlinkOrCallBackWithTheGazeKatana() {
        run("wear chest blink_berserker:zecheng_wings");
        // Each press of the mode key cycles the wings, first to glide, then to cruise.
        assertTrue(run("key key.blink_berserker.wing_flight_mode").contains("message.blink_berserker.wingflight.glide"));
        assertTrue(run("key key.blink_berserker.wing_flight_mode").contains("message.blink_berserker.wingflight.cruise"));
        run("wear chest minecraft:air");
        run("goto 0 0 0");
        run("give blink_berserker:gaze_katana");
        // A plain blink moves the player more than 1 block from the origin.
        run("key key.blink_berserker.gaze_blink");
        run("tick");
        assertTrue(host.player().position().distanceTo(net.minecraft.world.phys.Vec3.ZERO) > 1.0D);
        // The no_phantom message may come with the key press or the tick after it, so both outputs
        // are joined.
        assertTrue((run("key key.blink_berserker.gaze_volley") + run("tick")).contains("message.blink_berserker.gaze.no_phantom"));
        // a wall 4 blocks ahead ends the short blink before it, not beyond it
        wall("minecraft:stone");
        run("tick 40");
        run("goto 0 0 0");
        run("look 0 0");
        run("key key.blink_berserker.gaze_blink");
        run("tick");
        // Facing +z, the blink has to stop between z 1 and z 4, short of the wall at z = 4.
        assertTrue(host.player().getZ() > 1.0D && host.player().getZ() < 4.0D, host.player().position().toString());
        wall("air");
        run("goto 0 0 0");
    }

    /** A wall at z = 4 over x -1..1 and every height a short blink tries (y -3..2). */
    static void wall(String block) {
        // Three blocks wide and six high: 18 placements.
        for (int y = -3; y <= 2; y++) {
            for (int x = -1; x <= 1; x++) {
                run("place " + block + " " + x + " " + y + " 4");
            }
        }
    }

    @Test
    void aVampireGirlHitsBackInReachAndHerHitsInfect() {
        run("goto 20 0 20");
        run("/summon blink_berserker:vampire_zombie_girl 21 0 20");
        // After the player's attack, each pass steps her AI 20 times and heals the player, for up
        // to 20 passes, until infection shows.
        run("attack blink_berserker:vampire_zombie_girl");
        for (int i = 0; i < 20 && !host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()); i++) {
            host.player().setHealth(20.0F);
            run("ai blink_berserker:vampire_zombie_girl 20");
        }
        assertTrue(host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()));
        host.player().removeAllEffects();
        // Removes every mob in the box, the girl included, so none remains for later tests.
        level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, new AABB(15, -5, 15, 25, 5, 25)).forEach(m -> m.discard());
        run("goto 0 0 0");
    }

    @Test
    void theDiamondFormsPhantomFlurryStrikesThenRests() {
        run("goto 180 0 0");
        run("/lzc spawn diamond");
        BlinkBerserker boss = boss();
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        boolean flurry = false;
        boolean struck = false;
        // Ends once a flurry has been seen and the boss rests afterwards. A lost boss is respawned
        // on the next pass.
        for (int i = 0; i < 6000 && !(flurry && boss.isFlurryResting()); i++) {
            if (!boss.isAlive()) { // as in the sky-skill test: a lost boss starts over
                run("/lzc spawn diamond");
                boss = boss();
            }
            boolean active = boss.isPhantomFlurryActive();
            // During a show or a flurry the player is not moved, so the flurry's hits meet it
            // where it stands.
            if (!boss.isPerformShow() && !active) run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(1000.0F);
            run("ai blink_berserker:blink_berserker");
            run("tick");
            flurry |= active;
            struck |= active && host.player().getHealth() < 1000.0F; // no combo runs during the flurry
        }
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        host.player().setHealth(20.0F);
        assertTrue(flurry);
        assertTrue(struck);
        assertTrue(boss.isFlurryResting());
        boss.discard();
        run("goto 0 0 0");
    }

    @Test
    void aFarewellFliesTheBossAwayFromItsTarget() {
        run("goto -160 0 160");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        double from = -1.0D;
        // from stays -1 until a farewell flight starts, then holds the distance at that step and
        // ends the loop.
        for (int i = 0; i < 20000 && from < 0.0D; i++) {
            boss = keepInWorld(boss, "wood", -160, 160);
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(20.0F);
            run("ai blink_berserker:blink_berserker");
            if (boss.isFarewellFlight()) from = boss.distanceTo(host.player());
            else run("tick"); // the farewell's cooldown counts here (after a bluff)
        }
        run("tick 4"); // turned up to 1.2 radians off straight away, 4 ticks from 3 blocks still gain about 4.99
        // Four more ticks have to add more than 4.9 blocks of distance, and the boss flies with no
        // gravity.
        assertTrue(boss.distanceTo(host.player()) > from + 4.9D, from + " -> " + boss.distanceTo(host.player()));
        assertTrue(boss.isNoGravity());
        boss.discard();
        run("goto 0 0 0");
    }

    @Test
    void aFarewellFlightWarpsBackAndChargesItsTarget() {
        run("goto -160 0 -160");
        run("/lzc spawn wood");
        BlinkBerserker boss = boss();
        for (int i = 0; i < 20000 && !boss.isFarewellFlight(); i++) {
            boss = keepInWorld(boss, "wood", -160, -160);
            run("goto " + (boss.getX() + 3.0D) + " " + boss.getY() + " " + boss.getZ());
            keepAlive(20.0F);
            run("ai blink_berserker:blink_berserker");
            if (!boss.isFarewellFlight()) run("tick");
        }
        // Up to 46 tick-and-step pairs are allowed for the flight phase to hand over to the
        // charge.
        for (int i = 0; i < 46 && boss.combatPhase() == BlinkBerserker.Phase.FAREWELL_FLY; i++) {
            run("tick");
            run("ai blink_berserker:blink_berserker");
        }
        assertEquals(BlinkBerserker.Phase.FAREWELL_CHARGE, boss.combatPhase()); // warped, its target kept beyond 16 blocks
        assertTrue(boss.distanceTo(host.player()) > 16.0D);
        for (int i = 0; i < 46 && boss.combatPhase() == BlinkBerserker.Phase.FAREWELL_CHARGE; i++) {
            run("tick");
            run("ai blink_berserker:blink_berserker");
        }
        // The ball's 6 damage takes 20 down to 14 or less.
        assertTrue(host.player().getHealth() <= 14.0F, "health " + host.player().getHealth()); // the ball's 6
        boss.discard();
        run("goto 0 0 0");
    }

    @Test
    void theBossBarShowsTheFormWithin128Blocks() {
        run("goto 0 0 -190");
        run("/lzc spawn diamond");
        run("goto 0 0 -180"); // out of the netherite form's copying reach
        run("tick 20");
        // The diamond form shows second_form on a red bar. After the switch, netherite shows
        // third_form on a white bar.
        assertEquals("[entity.blink_berserker.blink_berserker.second_form 100% RED]",
            net.minecraft.server.level.ServerBossEvent.shownTo(host.player().getUUID()).toString());
        run("/lzc form netherite");
        run("tick 20");
        assertEquals("[entity.blink_berserker.blink_berserker.third_form 100% WHITE]",
            net.minecraft.server.level.ServerBossEvent.shownTo(host.player().getUUID()).toString());
        // From z -50 the boss at z -190 is 140 blocks away, beyond 128, so the bar is no longer
        // shown.
        run("goto 0 0 -50");
        run("tick 20");
        assertTrue(net.minecraft.server.level.ServerBossEvent.shownTo(host.player().getUUID()).isEmpty());
        boss().discard();
        run("goto 0 0 0");
    }

    @Test
    void aBossWithNoTargetSometimesDrinks() {
        run("goto 0 0 0");
        // Summoned 150 blocks from the player, so it has no target.
        run("/summon blink_berserker:blink_berserker 0 0 150");
        BlinkBerserker boss = boss();
        for (int i = 0; i < 6000 && !boss.isDrinking(); i++) {
            run("ai blink_berserker:blink_berserker");
        }
        assertTrue(boss.isDrinking());
        for (int i = 0; i < 70 && boss.isDrinking(); i++) { // a new drink may start on the step after it ends
            run("ai blink_berserker:blink_berserker");
        }
        // After the drink ends, the boss is back in IDLE.
        assertEquals(BlinkBerserker.Phase.IDLE, boss.combatPhase());
        boss.discard();
    }

    @Test
    void anArrowComingAtTheBossIsDodgedByABlink() {
        run("goto -120 0 0");
        floor("stone", -120, -100, -13, 13); // a blink lands on ground: a side step reaches 12.3 blocks in z
        run("/summon blink_berserker:blink_berserker -110 0 0");
        BlinkBerserker boss = boss();
        // The arrow starts 5 blocks short of the boss and moves +x at one block per tick. Its
        // owner is set to the player.
        run("/summon minecraft:arrow -115 1 0 {Motion:[1.0d,0.0d,0.0d]}");
        var arrow = level().getEntitiesOfClass(net.minecraft.world.entity.projectile.Arrow.class, new AABB(-117, -1, -2, -113, 3, 2)).get(0);
        arrow.setOwner(host.player());
        var before = boss.position();
        run("tick 3"); // the arrow is still short of it: with no dodge it stands still
        assertTrue(boss.position().distanceTo(before) > 0.0D); // a random blink, when no side step lands, may land near
        arrow.discard();
        boss.discard();
        floor("air", -120, -100, -13, 13);
        run("goto 0 0 0");
    }

    @Test
    void sneakHoldingGazeBlinkVBlinksFarToTheLookedAtPoint() {
        run("goto 0 0 -180");
        run("give blink_berserker:gaze_katana");
        run("look 0 0");
        // Ground 30 blocks ahead, at z -150, where the far blink can land.
        floor("stone", -1, 1, -151, -149); // ground to land on, 30 blocks ahead
        run("tick 40"); // a blink cooldown of an earlier test runs out
        run("hold key.sneak");
        run("hold key.blink_berserker.gaze_blink_v 0");
        run("key key.blink_berserker.gaze_blink"); // the press starts the charge (Z and V are one), V stays held
        run("hold key.blink_berserker.gaze_blink_v 10");
        run("hold none");
        run("tick");
        // The far blink has to carry the player more than 20 blocks from where it stood.
        assertTrue(host.player().position().distanceTo(new net.minecraft.world.phys.Vec3(0, 0, -180)) > 20.0D,
                host.player().position().toString());
        floor("air", -1, 1, -151, -149);
        run("goto 0 0 0");
    }

    @Test
    void aRaisedWardDrainsEveryTenTicksAndRechargesWhenLowered() {
        run("give blink_berserker:energy_ward");
        run("use item");
        var ward = host.player().getMainHandItem();
        // Raised for 30 ticks, the ward drains 1 energy every 10 ticks: 100 -> 97. Lowered, it
        // regains 2 in 2 ticks, to 99.
        run("tick 30");
        assertEquals(97, EnergyWardItem.energyOf(ward));
        run("release");
        run("tick 2");
        assertEquals(99, EnergyWardItem.energyOf(ward));
    }

    @Test
    void aVampireBatsBiteInfects() {
        run("goto -20 0 20");
        // The bat is one block above and one ahead. Each pass steps its AI 20 times until a bite
        // infects.
        run("/summon blink_berserker:vampire_bat -20 1 21");
        for (int i = 0; i < 20 && !host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()); i++) {
            keepAlive(20.0F);
            run("ai blink_berserker:vampire_bat 20");
        }
        assertTrue(host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()));
        host.player().removeAllEffects();
        level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, new AABB(-25, -5, 15, -15, 5, 25)).forEach(m -> m.discard());
        run("goto 0 0 0");
    }

    @Test
    void theSkeletonGirlThrowsAFangThatInfects() {
        run("goto 20 0 -20");
        run("/summon blink_berserker:vampire_skeleton_girl 20 0 -25");
        for (int i = 0; i < 20 && !host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()); i++) {
            keepAlive(20.0F);
            // Each pass steps the girl's AI 30 times, then lets 10 ticks pass for a thrown fang to
            // fly and land.
            run("ai blink_berserker:vampire_skeleton_girl 30");
            run("tick 10");
        }
        assertTrue(host.player().hasEffect(VampireInit.VAMPIRE_INFECTION.get()));
        host.player().removeAllEffects();
        // Clears every entity but the player, so the girl and any fang left in flight are removed.
        level().getEntitiesOfClass(net.minecraft.world.entity.Entity.class, new AABB(10, -5, -35, 30, 5, -10), e -> e != host.player()).forEach(e -> e.discard());
        run("goto 0 0 0");
    }

    @Test
    void aVampireGirlBurnsInTheSun() {
        // Noon, then 41 ticks in daylight, set the girl on fire.
        run("/time set noon");
        run("/summon blink_berserker:vampire_cow_girl -20 0 -20");
        var girl = level().getEntitiesOfClass(cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl.class, new AABB(-22, -2, -22, -18, 3, -18)).get(0);
        run("tick 41");
        assertTrue(girl.isOnFire());
        girl.discard();
    }

    @Test
    void aMarkedPlayerTurnsTheBlockUnderItIntoMarkStone() {
        run("place minecraft:stone 40 -1 -40");
        // Stands on the center of the stone at 40, -1, -40, so that block is the one under the
        // player.
        run("goto 40.5 0 -39.5");
        run("effect blink_berserker:blink_copy_mark 5");
        run("tick 10");
        assertEquals(GeneratedMod.MARK_STONE.get(), level().getBlockState(new net.minecraft.core.BlockPos(40, -1, -40)).getBlock());
        host.player().removeAllEffects();
        run("break 40 -1 -40");
        run("goto 0 0 0");
    }

    @Test
    void theBossKeepsItsFormAndSwordHitsWhenReloaded() {
        run("goto 0 0 0");
        run("/lzc spawn netherite");
        // The reload command prints the saved data, in which the netherite form's SwordStage is 5
        // and SwordHits 0.
        String saved = run("reload blink_berserker:blink_berserker");
        assertTrue(saved.contains("SwordStage=5, SwordHits=0"), saved);
        run("tick"); // its first tick takes up the weapon again
        assertEquals(BlinkBerserker.Weapon.NETHERITE, boss().weapon());
        assertEquals(888.0F, boss().getMaxHealth());
    }

    @Test
    void theDiamondAndNetheriteEggsSpawnTheBossInThatForm() {
        run("goto 90 0 -90");
        run("give blink_berserker:blink_berserker_diamond_spawn_egg");
        // Each egg is used on a block near the player and spawns the boss in its egg's form.
        run("use block 90 -1 -88");
        assertEquals(BlinkBerserker.Weapon.DIAMOND, boss().weapon());
        run("give blink_berserker:blink_berserker_netherite_spawn_egg");
        run("use block 92 -1 -88");
        assertEquals(BlinkBerserker.Weapon.NETHERITE, boss().weapon());
        run("goto 0 0 0");
    }

    @Test
    void theNetheriteFormCopiesAPlayerBesideItIntoAShadow() {
        run("goto -80 0 80");
        run("/lzc spawn netherite");
        // Within 30 ticks the netherite form makes one shadow copy of the player beside it.
        run("tick 30");
        var box = new AABB(-90, -5, 70, -70, 5, 90);
        assertEquals(1, level().getEntitiesOfClass(cn.ixvemex.generated.blinkberserker.entity.PlayerCopyShadow.class, box).size());
        level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box).forEach(m -> m.discard());
        host.player().removeAllEffects();
        run("goto 0 0 0");
    }

    @Test
    void aVolleyFiresThePlacedPhantomsLaserAtTheLookedAtMob() {
        run("goto 60 0 -60");
        run("give blink_berserker:gaze_katana");
        run("tick 200"); // a volley of an earlier test ends, its phantoms called back, its cooldown out
        run("sneak on");
        run("use block 58 -1 -62"); // the beam runs toward +x, +y, +z: the stand-in's AABB keeps its corners unordered
        run("sneak off");
        run("/summon minecraft:zombie 60 1 -50");
        var zombie = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(55, -5, -55, 65, 5, -45)).get(0);
        run("look 0 0");
        // The volley fires the placed phantom's laser at the looked-at zombie, which ends at 80%
        // of its maximum health.
        run("key key.blink_berserker.gaze_volley");
        for (int i = 0; i < 80 && zombie.getHealth() == zombie.getMaxHealth(); i++) {
            run("tick");
        }
        assertEquals(zombie.getMaxHealth() * 0.8F, zombie.getHealth(), 0.01F);
        level().getEntitiesOfClass(net.minecraft.world.entity.Entity.class, new AABB(50, -5, -70, 70, 5, -40), e -> e != host.player()).forEach(e -> e.discard());
        run("goto 0 0 0");
    }

    @Test
    void anOverchargedWardBlocksAHitForNoEnergyAndTheCoreIsUsedUp() {
        run("give blink_berserker:energy_ward");
        var ward = host.player().getMainHandItem();
        run("select 1");
        run("give blink_berserker:overcharge_core");
        // The core is used from slot 1 while the ward sits in slot 0. It reports applied and is
        // used up, leaving the hand empty.
        assertTrue(run("use item").contains("message.blink_berserker.overcharge_core.applied"));
        assertTrue(host.player().getMainHandItem().isEmpty());
        run("select 0");
        // Raises the overcharged ward: the 25-damage hit below is fully blocked and the energy
        // stays at 100.
        run("use item");
        run("/summon minecraft:zombie 1 0 0");
        var zombie = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(-3, -3, -3, 3, 3, 3)).get(0);
        host.player().hurt(level().damageSources().mobAttack(zombie), 25.0F);
        assertEquals(20.0F, host.player().getHealth());
        assertEquals(100, EnergyWardItem.energyOf(ward));
        zombie.discard();
        // Lowers the ward so that it does not stay raised into later tests.
        run("release");
    }

    @Test
    void theWokenBossDancesThenLeavesItsCoffin() {
        run("place blink_berserker:coffin_altar -12 0 12");
        BlinkBerserker boss = boss();
        run("use block -12 0 12");
        boolean danced = false;
        // Ticks at most 600 times while the ritual lasts, noting whether COFFIN_DANCE is ever
        // seen.
        for (int i = 0; i < 600 && boss.isCoffinRitual(); i++) {
            run("tick");
            danced |= boss.combatPhase() == BlinkBerserker.Phase.COFFIN_DANCE;
        }
        assertTrue(danced);
        assertFalse(boss.isCoffinRitual(), boss.combatPhase().toString());
        run("break -12 0 12");
    }

    @Test
    void aHurtBossSometimesBlinksNextToItsAttacker() {
        run("goto -100 0 -100");
        floor("stone", -108, -92, -108, -92); // a blink lands on ground
        run("/summon blink_berserker:blink_berserker -100 0 -90");
        BlinkBerserker boss = boss();
        // Hits up to 30 times with 31 ticks between hits, until the boss stands within 6 blocks of
        // the player.
        for (int i = 0; i < 30 && boss.distanceTo(host.player()) > 6.0D; i++) {
            boss.hurt(level().damageSources().playerAttack(host.player()), 5.0F);
            run("tick 31"); // the wooden sword's hurt-blink cooldown
        }
        assertTrue(boss.distanceTo(host.player()) <= 6.0D);
        boss.discard();
        floor("air", -108, -92, -108, -92);
        run("goto 0 0 0");
    }

    @Test
    void theVampireTabHoldsTheEggs() {
        String tab = run("tab blink_berserker:vampire_infection");
        assertTrue(tab.contains("vampire_bat_spawn_egg") && tab.contains("vampire_creeper_girl_spawn_egg"), tab);
    }

    @Test
    void aCopyTouchingAnotherMobCopiesItToo() {
        run("goto -140 0 140");
        run("/lzc spawn netherite");
        BlinkBerserker boss = boss();
        run("goto -140 0 100"); // the player keeps out of its reach
        run("/summon minecraft:zombie -139 0 140");
        run("tick 30");
        boss.discard();
        var box = new AABB(-150, -5, 130, -130, 5, 150);
        var copy = level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, box).stream()
                .filter(z -> z.hasEffect(VampireInit.COPY_MARK.get())).findFirst().orElseThrow();
        // A skeleton summoned one block on +z of the marked copy is copied within 30 ticks, which
        // makes two skeletons in the box.
        run("/summon minecraft:skeleton " + copy.getX() + " 0 " + (copy.getZ() + 1.0D));
        run("tick 30");
        assertEquals(2, level().getEntitiesOfClass(net.minecraft.world.entity.monster.Skeleton.class, box).size());
        // Removes every mob in the box, copies included.
        level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box).forEach(m -> m.discard());
        run("goto 0 0 0");
    }
}
