/*
 * Drives the roguelike trial through console commands and direct calls: the intro, starting and
 * ending a run, death inside a run, the soul altar, class equipment rules, gear modifiers, the
 * coin sidebar, the skill key and tooltips, and xp and coin rewards. Every test shares one player
 * and its TrialStore profile. For that reason startRun first ends any active run and picks a class
 * when none is set, and tests that start a run end it again or let a death settle it. The
 * assertions match fragments of the Chinese lines the commands print.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.Random;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trial's jobs from the console: the intro, the run from class hall to settlement, the altar, combat. */
class TrialTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        run("tick 100"); // the intro takes the new player to the camp
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static ServerPlayer dev() {
        return host.player();
    }

    static TrialStore.Profile profile() {
        // The profile is fetched from the server-wide store on each call. Assigning its fields
        // changes what the trial code reads next.
        return TrialStore.of(host.server()).profile(dev().getUUID());
    }

    /** Classless: the class hall; slot 1 makes a berserker; then round 1 room 1 under a run name. */
    static void startRun() {
        // This ends a run another test left active, because /trial start refuses to begin while
        // one is still going.
        if (TrialRun.get(dev()).active) {
            run("/trial end");
        }
        // For a player with no class, the first /trial start opens the class podium and slot 1
        // picks the class, so the second start begins the run.
        if (profile().cls == null || profile().cls.isEmpty()) {
            assertTrue(run("/trial start").contains("职业讲台"));
            assertTrue(run("slot 1").contains("狂战士"));
        }
        String out = run("/trial start");
        assertTrue(out.contains("试炼开始") && out.contains("本局代号"), out);
    }

    @Test
    void introTakesANewPlayerToTheCampOnce() {
        // The 100 ticks in start are enough for the intro to move the player into the trial
        // dimension and mark the intro as seen.
        assertEquals(GeneratedMod.TRIAL_WORLD, dev().level().dimension());
        assertTrue(profile().seenIntro);
        assertTrue(run("/trial dim").contains("大厅就绪：§a是"));
    }

    @Test
    void aRunStartsInRoomOneAndEndsBackAtTheCamp() {
        startRun();
        TrialRun trial = TrialRun.get(dev());
        assertTrue(trial.active);
        assertEquals(1, trial.round);
        assertEquals(1, trial.room);
        assertTrue(dev().getZ() > 20, "sent into the room");
        // A second start during a run is refused with the still-running message.
        assertTrue(run("/trial start").contains("本局仍在进行"));
        String end = run("/trial end");
        assertTrue(end.contains("本局结算卡"), end);
        assertFalse(trial.active);
        // The settled player is returned to the camp point, the block centres of x 0 and z 9.
        assertEquals(0.5, dev().getX());
        assertEquals(9.5, dev().getZ());
        // Ending a second time reports that no trial is active instead of settling again.
        assertTrue(run("/trial end").contains("当前没有进行中的试炼"));
    }

    @Test
    void deathInARunIsCancelledAndSettlesTheRun() {
        startRun();
        // 1000 damage exceeds any health here. The player survives only because the death is
        // cancelled, and is left at full health.
        dev().hurt(dev().damageSources().generic(), 1000.0F);
        assertTrue(dev().isAlive());
        assertEquals(dev().getMaxHealth(), dev().getHealth());
        assertFalse(TrialRun.get(dev()).active);
    }

    @Test
    void aCampRebuiltAfterADeathInARunIsReady() {
        startRun();
        // the sea lantern under the roof, one of the blocks the readiness test looks at
        run("break 0 76 0");
        // The death settles the run, and the camp rebuilt afterwards must pass the readiness check
        // with the broken block back in place.
        dev().hurt(dev().damageSources().generic(), 1000.0F);
        assertTrue(run("/trial dim").contains("大厅就绪：§a是"));
    }

    static java.util.List<Zombie> zombies() {
        // The box covers x and z from −200 to 200 and z up to 400, which reaches both the camp and
        // the rooms further along +z.
        return dev().serverLevel().getEntitiesOfClass(Zombie.class, new AABB(-200, 0, -200, 200, 200, 400));
    }

    @Test
    void theCampIsSafeAndHitsInARoomMarkTheMob() {
        run("/trial camp");
        run("/summon minecraft:zombie 1 65 10");
        run("attack minecraft:zombie"); // the last zombie: this one
        // Picks the camp zombie as the one within 2 blocks (squared distance under 4) of where it
        // was summoned.
        Zombie atCamp = zombies().stream().filter(z -> z.distanceToSqr(1, 65, 10) < 4).findFirst().orElseThrow();
        assertEquals(atCamp.getMaxHealth(), atCamp.getHealth(), "no player hits on mobs at the camp");
        startRun();
        // Summons a zombie one block south of the player inside the room, where hits count.
        run("/summon minecraft:zombie " + dev().getX() + " " + dev().getY() + " " + (dev().getZ() + 1));
        run("give roguelike_a_roguelike_ar:rog_iron_double_axe");
        run("attack minecraft:zombie");
        // Inside a room a hit both damages the zombie and marks it with glowing.
        assertTrue(zombies().stream().anyMatch(z -> z.getHealth() < z.getMaxHealth() && z.hasEffect(MobEffects.GLOWING)));
        run("/trial end");
    }

    @Test
    void theAltarTakesUnlockedGearForSoulsAndSellsASkillPoint() {
        run("/trial camp");
        dev().getInventory().clearContent();
        // Seeded Randoms give the same gear on each run. The tier-0 piece is locked, so the altar
        // must leave it alone.
        ItemStack kept = TrialItems.gear(new Random(1), 0, false);
        TrialItems.setLocked(kept, true);
        dev().getInventory().add(kept);
        dev().getInventory().add(TrialItems.gear(new Random(2), 2, false));
        // With zero souls the slot-22 purchase fails before any sacrifice.
        profile().souls = 0;
        run("use block -5 65 4");
        assertTrue(run("slot 22").contains("灭魂不足"));
        String out = run("slot 10");
        assertTrue(out.contains("献祭了 1 件装备"), out);
        assertEquals(9, profile().souls); // tier 2: (2 + 1) x 3
        assertTrue(dev().getInventory().contains(TrialItems::isLocked), "the locked piece stays");
        // 60 souls buy exactly one point and leave 0, so the point costs 60 here.
        profile().souls = 60;
        int points = profile().skillPoints;
        run("slot 22");
        assertEquals(points + 1, profile().skillPoints);
        assertEquals(1, profile().soulSkills);
        assertEquals(0, profile().souls);
    }

    @Test
    void aClassWithoutAxesKeepsAPickaxeInHand() {
        dev().getInventory().clearContent();
        run("give minecraft:iron_pickaxe");
        // For class 1, enforce returns null and the pickaxe stays in the main hand.
        assertEquals(null, TrialEquip.enforce(dev(), 1)); // the ranger: bows, daggers, polearms
        assertFalse(dev().getMainHandItem().isEmpty());
    }

    @Test
    void aGearDropKeepsItsItemsBaseModifiers() {
        int weapons = 0;
        for (int seed = 0; seed < 20; seed++) {
            // Tier-0 gear is made from seeds 0 to 19. Items without modifiers of their own pass
            // trivially, and weapons counts the rest so at least one real check happens.
            ItemStack gear = TrialItems.gear(new Random(seed), 0, false);
            var own = new ItemStack(gear.getItem()).getAttributeModifiers().modifiers();
            if (!own.isEmpty()) weapons++;
            assertTrue(gear.getAttributeModifiers().modifiers().containsAll(own), gear.getItem() + " lost its base modifiers");
        }
        assertTrue(weapons > 0);
    }

    @Test
    void theSidebarShowsTheWallet() {
        TrialItems.addCoins(dev(), 5);
        var board = host.server().getScoreboard();
        var objective = board.getObjective("trial_coins");
        // After adding 5 coins, the trial_coins score equals the counted coins, so the sidebar
        // follows the wallet.
        assertEquals(TrialItems.countCoins(dev()), board.getOrCreatePlayerScore(dev(), objective).get());
    }

    @Test
    void theSkillKeyCastsAndTooltipsShowTheSyncedLevel() {
        startRun();
        assertTrue(run("key key.roguelike_a_roguelike_ar.cast_skill").contains("技能已释放"));
        run("/trial end");
        dev().getInventory().clearContent();
        dev().getInventory().add(TrialItems.gear(new Random(3), 2, false));
        String tip = run("tooltip");
        // The tooltip joins the held gear's required level with the profile's current level in one
        // line.
        assertTrue(tip.contains("需 Lv." + TrialItems.reqLevel(dev().getMainHandItem()) + "，当前 Lv." + TrialLevels.levelOf(profile())), tip);
        assertFalse(tip.contains("Shift 详情"));
        // The details line shows only when the tooltip is asked for with shift.
        assertTrue(run("tooltip shift").contains("Shift 详情"));
    }

    @Test
    void aWaveKillGivesXpAndALevelUpPaysCoins() {
        startRun();
        TrialRun trial = TrialRun.get(dev());
        // Takes the first room monster whose name lacks the elite mark, so the xp gained is the
        // plain kill value.
        LivingEntity mob = trial.monsters.stream().map(id -> (LivingEntity) dev().serverLevel().getEntity(id))
                .filter(m -> m.getCustomName() == null || !m.getCustomName().getString().contains("精英")).findFirst().orElseThrow();
        TrialStore.Profile prof = profile();
        prof.level = 1;
        prof.xp = 0;
        mob.hurt(dev().damageSources().playerAttack(dev()), 1000.0F);
        assertEquals(1, trial.kills);
        // A kill in round r gives 2 + r xp, so 3 in round 1.
        assertEquals(2 + trial.round, prof.xp);
        int coins = TrialItems.countCoins(dev());
        // With 3 xp held: 40 − 3 + 70 = 107, which finishes level 1 (37) and level 2 (70) exactly,
        // ending on level 3 with 0 xp.
        TrialLevels.addXp(dev(), 40 - prof.xp + 70, "test"); // level 1 needs 40, level 2 needs 70
        assertEquals(3, prof.level);
        assertEquals(0, prof.xp);
        // Each level reached pays 10 + 2 × level coins: 14 for level 2 plus 16 for level 3.
        assertEquals(coins + (10 + 2 * 2) + (10 + 3 * 2), TrialItems.countCoins(dev()));
        run("/trial end");
    }
}
