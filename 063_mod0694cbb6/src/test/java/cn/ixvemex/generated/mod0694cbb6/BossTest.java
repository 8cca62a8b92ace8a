/*
 * Tests the Myriad Sword boss: summoning it with its items, its health and boss bar, its attacks,
 * healing, damage rules, drops and removal. All tests share one Host started once in a temporary
 * directory. summon joins a player, moves it to a spot of its own further along X on each call,
 * lays a stone block and uses the summon item on that block, returning the printed lines. mine
 * finds the boss owned by the current player, and most tests discard that boss, often before
 * asserting, so it does not linger into later tests. MyriadBossConfig values that a test changes
 * are set back in finally blocks.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Myriad Sword Incarnation (063-e), summoned with its item. */
class BossTest {
    /**
     * Shared by every test in the class and set once in start.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /**
     * Counts summons across tests; it is incremented before use, so the first summon goes to x =
     * 200, the second to x = 400, and so on.
     */
    static int spot;

    /** The player summons on its own spot, away from the others, so that the boss fights none of them. */
    static String summon(String player) {
        return summon(player, "myriad_incarnation_summon");
    }

    /**
     * The player keeps its current height; the stone block 3 east and 1 below gives the summon
     * item solid ground to be used on. item is a path in the mod's namespace.
     */
    static String summon(String player, String item) {
        host.run("join " + player);
        host.run("as " + player);
        host.run("goto " + (200 * ++spot) + " " + host.player().getY() + " 0");
        var ground = host.player().blockPosition().offset(3, -1, 0);
        host.player().level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        host.run("give slashblade_brainhole_sa_se:" + item);
        // Returns the output of using the item on that block, joined with newlines.
        return String.join("\n", host.run("use block " + ground.getX() + " " + ground.getY() + " " + ground.getZ()));
    }

    @Test
    void theSummonOnFlatGroundBringsTheBossWithItsHealth() {
        String out = summon("Caller");
        assertTrue(out.contains("已现身，持刀："), out);
        var boss = host.player().level().getEntitiesOfClass(MyriadSwordBoss.class, host.player().getBoundingBox().inflate(8)).get(0);
        // The standard summon must give the boss 4096 max health.
        assertEquals(4096, boss.getMaxHealth(), 0.01);
    }

    @Test
    void theSummonerSeesTheBossBarWithItsLevel() {
        summon("Watcher");
        host.run("tick");
        // Captures the bars shown to the player as text, then discards the boss before asserting
        // so it is removed even if the check fails.
        String bars = net.minecraft.server.level.ServerBossEvent.shownTo(host.player().getUUID()).toString();
        mine().discard();
        assertTrue(bars.contains(" · Lv.1000 100% PURPLE"), bars);
    }

    @Test
    void theInspectorShowsTheBossDamageRecords() {
        summon("Judge");
        host.run("give slashblade_brainhole_sa_se:myriad_damage_inspector");
        String out = String.join("\n", host.run("use entity slashblade_brainhole_sa_se:myriad_sword_incarnation"));
        assertTrue(out.contains("myriad_damage.title"), out);
    }

    /** The boss the current player summoned. */
    static MyriadSwordBoss mine() {
        // Looks within 64 blocks for the boss whose owner id equals the player's UUID; get(0)
        // throws when none is found.
        return host.player().level().getEntitiesOfClass(MyriadSwordBoss.class, host.player().getBoundingBox().inflate(64),
            boss -> host.player().getUUID().equals(boss.ownerId().orElse(null))).get(0);
    }

    @Test
    void withLeftClicksOnlyTheBossStrikesItsChallengerInReach() {
        summon("Duelist");
        // With combo techniques switched off and saved, the boss has only plain left clicks; the
        // finally block switches them back on and removes the boss.
        MyriadBossConfig.COMBO_TECHNIQUES.set(false);
        MyriadBossConfig.COMBO_TECHNIQUES.save();
        try {
            var player = host.player();
            player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
            player.setHealth(1000);
            // Runs up to 400 rounds of a tick plus an AI step and stops at the first loss of
            // health; 1000 max health keeps the player alive meanwhile.
            for (int t = 0; t < 400 && player.getHealth() == 1000; t++) {
                host.run("tick");
                host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation");
            }
            assertTrue(player.getHealth() < 1000);
        } finally {
            MyriadBossConfig.COMBO_TECHNIQUES.set(true);
            MyriadBossConfig.COMBO_TECHNIQUES.save();
            mine().discard();
        }
    }

    @Test
    void withNativeCombosTheBossStrikesItsChallengerThroughComboA() {
        summon("Fencer");
        var player = host.player();
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        var boss = mine();
        for (int t = 0; t < 400 && player.getHealth() == 1000; t++) {
            host.run("tick");
            host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation");
        }
        // The combo sequence is read before the boss is discarded, and its path must start with
        // combo_a.
        String combo = BladeCompat.state(boss.getMainHandItem()).orElseThrow().getComboSeq().getPath();
        boss.discard();
        assertTrue(player.getHealth() < 1000);
        assertTrue(combo.startsWith("combo_a"), combo);
    }

    @Test
    void aChallengerFarAwayIsReachedByTheSpecialMove() {
        summon("Runner");
        var boss = mine();
        var player = host.player();
        // past the summons' grace, the challenger steps 40 blocks off onto a floor of its own
        host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation 60");
        host.run("goto " + (boss.getX() + 40) + " " + boss.getY() + " " + boss.getZ());
        var below = player.blockPosition().below();
        // Lays a 5 by 5 stone floor centred under the player's new position.
        for (var pos : net.minecraft.core.BlockPos.betweenClosed(below.offset(-2, 0, -2), below.offset(2, 0, 2))) {
            player.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        float before = boss.distanceTo(player);
        // Runs up to 40 rounds and stops once the boss is within 4 blocks; the boss must start
        // more than 16 blocks away and end less than 4 away.
        for (int t = 0; t < 40 && boss.distanceTo(player) > 4; t++) {
            host.run("tick");
            host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation");
        }
        float after = boss.distanceTo(player);
        boss.discard();
        assertTrue(before > 16 && after < 4, before + " then " + after);
    }

    @Test
    void theBossDefeatedDropsItsLootTableAndTheConfiguredExtras() {
        // The assertions below look for one dropped stack of 2 and one of 1 of this item within 2
        // blocks of the boss.
        MyriadBossConfig.EXTRA_DROPS.set(java.util.List.of("slashblade_brainhole_sa_se:hongmeng_qi|2|1"));
        MyriadBossConfig.EXTRA_DROPS.save();
        try {
            summon("Victor");
            host.run("tick");
            var boss = mine();
            // Health 1 and a 1000-point player hit kill the boss in one blow, whatever reduction
            // it applies.
            boss.setHealth(1);
            boss.hurt(host.player().damageSources().playerAttack(host.player()), 1000);
            var drops = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, boss.getBoundingBox().inflate(2));
            drops.forEach(net.minecraft.world.entity.Entity::discard);
            assertTrue(drops.stream().anyMatch(item -> item.getItem().toString().equals("2 slashblade_brainhole_sa_se:hongmeng_qi")));
            assertTrue(drops.stream().anyMatch(item -> item.getItem().toString().equals("1 slashblade_brainhole_sa_se:hongmeng_qi")));
            drops.forEach(net.minecraft.world.entity.Entity::discard);
        } finally {
            MyriadBossConfig.EXTRA_DROPS.set(java.util.List.of());
            MyriadBossConfig.EXTRA_DROPS.save();
        }
    }

    @Test
    void theBossGoesWhenItsChallengerDies() {
        summon("Loser");
        var boss = mine();
        // The AI step after the player's death is what must remove the boss.
        host.run("die");
        host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation");
        host.run("respawn");
        assertTrue(boss.isRemoved());
    }

    @Test
    void theBossTakesLessTheLowerItsHealthAndNoVoidDamage() {
        summon("Striker");
        var boss = mine();
        try {
            var hit = host.player().damageSources().playerAttack(host.player());
            // Worked case: at full health the 100-point hit costs full; at 300 health the same hit
            // must cost full × 0.01, so if full were 100 the boss would drop to 299.
            boss.hurt(hit, 100);
            float full = boss.getMaxHealth() - boss.getHealth();
            // Clearing the invulnerability ticks lets the next hit register at once.
            boss.invulnerableTime = 0;
            boss.setHealth(300);
            boss.hurt(hit, 100);
            assertEquals(full * 0.01, 300 - boss.getHealth(), 0.001);
            boss.invulnerableTime = 0;
            // hurt must return false for out-of-world damage.
            assertTrue(!boss.hurt(host.player().damageSources().fellOutOfWorld(), 100));
        } finally {
            boss.discard();
        }
    }

    @Test
    void theBossHealsAtHalfHealthAndAlways() {
        summon("Healer");
        var boss = mine();
        try {
            String ai = "ai slashblade_brainhole_sa_se:myriad_sword_incarnation";
            // Worked case with the standard max of 4096: from 3686.4 (90%), 20 AI steps must bring
            // health to 3809.28 (93%); from 1638.4 (40%), a single step must bring it to 2252.8
            // (55%).
            boss.setHealth(boss.getMaxHealth() * 0.9f);
            host.run(ai + " 20");
            assertEquals(boss.getMaxHealth() * 0.93f, boss.getHealth(), 0.01);
            boss.setHealth(boss.getMaxHealth() * 0.4f);
            host.run(ai);
            assertEquals(boss.getMaxHealth() * 0.55f, boss.getHealth(), 0.01);
        } finally {
            boss.discard();
        }
    }

    @Test
    void theThousandthKillGivesASummon() {
        host.run("join Hunter");
        host.run("as Hunter");
        var player = host.player();
        var persisted = new net.minecraft.nbt.CompoundTag();
        // Stores 999 kills under the KILLS key in the PlayerPersisted tag; the zombie's death from
        // a player attack is then the 1000th kill, which must give a summon item.
        persisted.putLong(MyriadKillRewards.KILLS, 999);
        player.getPersistentData().put("PlayerPersisted", persisted);
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(player.level());
        zombie.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.level().addFreshEntity(zombie);
        zombie.hurt(player.damageSources().playerAttack(player), 1000);
        assertTrue(player.getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.MYRIAD_SUMMON.get())));
    }

    @Test
    void aPlayerTheBossKillsKeepsTheInventory() {
        summon("Fallen");
        var boss = mine();
        host.run("give minecraft:diamond");
        // A 1000-point hit from the boss kills the player; after respawn the diamond must still be
        // held and the boss must be gone.
        host.player().hurt(boss.damageSources().mobAttack(boss), 1000);
        host.run("respawn");
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND)));
        assertTrue(boss.isRemoved());
    }

    @Test
    void theDaoSummonBringsABossOf32767HealthWithOneDomainOnItsBladeForItsSeconds() {
        // With a lifetime of 1 second, the boss must remain after 15 ticks and be gone after 5
        // more. The finally block sets the value back to 300.
        MyriadBossConfig.DAO_LIFETIME_SECONDS.set(1);
        String out = summon("Daoist", "myriad_dao_summon");
        var boss = mine();
        try {
            assertTrue(out.contains("已现身，持刀："), out);
            assertEquals(32767, boss.getMaxHealth(), 0.01);
            // Exactly one of the blade's special effects may be a domain.
            assertEquals(1, BladeCompat.state(boss.getMainHandItem()).orElseThrow().getSpecialEffects().stream()
                .filter(DomainService::isDomain).count());
            host.run("tick 15");
            assertTrue(!boss.isRemoved());
            host.run("tick 5");
            assertTrue(boss.isRemoved());
        } finally {
            MyriadBossConfig.DAO_LIFETIME_SECONDS.set(300);
            boss.discard();
        }
    }

    @Test
    void theBossWearsACopyOfItsSummonersArmour() {
        host.run("join Knight");
        host.run("as Knight");
        var helmet = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_HELMET);
        // The helmet goes on before the summon; afterwards both the boss and the player must wear
        // an iron helmet, so the boss gets a copy and the player keeps the original.
        host.player().setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, helmet);
        summon("Knight");
        var boss = mine();
        boss.discard();
        assertTrue(boss.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(net.minecraft.world.item.Items.IRON_HELMET));
        assertTrue(host.player().getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(net.minecraft.world.item.Items.IRON_HELMET));
    }

    @Test
    void theOmegaSummonBringsABossOf32767HealthWithThreeFlowersAndEveryDomainOnItsBlade() {
        String out = summon("Omega", "myriad_omega_summon");
        var boss = mine();
        boss.discard();
        assertTrue(out.contains("已现身，持刀："), out);
        assertEquals(32767, boss.getMaxHealth(), 0.01);
        var effects = BladeCompat.state(boss.getMainHandItem()).orElseThrow().getSpecialEffects();
        assertTrue(effects.contains(GeneratedMod.THREE_FLOWERS), effects.toString());
        // The omega blade must carry three flowers and 8 domains.
        assertEquals(8, effects.stream().filter(DomainService::isDomain).count());
    }
}
