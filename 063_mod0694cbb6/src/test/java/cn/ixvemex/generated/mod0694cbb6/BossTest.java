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
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static int spot;

    /** The player summons on its own spot, away from the others, so that the boss fights none of them. */
    static String summon(String player) {
        host.run("join " + player);
        host.run("as " + player);
        host.run("goto " + (200 * ++spot) + " " + host.player().getY() + " 0");
        var ground = host.player().blockPosition().offset(3, -1, 0);
        host.player().level().setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        host.run("give slashblade_brainhole_sa_se:myriad_incarnation_summon");
        return String.join("\n", host.run("use block " + ground.getX() + " " + ground.getY() + " " + ground.getZ()));
    }

    @Test
    void theSummonOnFlatGroundBringsTheBossWithItsHealth() {
        String out = summon("Caller");
        assertTrue(out.contains("已现身，持刀："), out);
        var boss = host.player().level().getEntitiesOfClass(MyriadSwordBoss.class, host.player().getBoundingBox().inflate(8)).get(0);
        assertEquals(4096, boss.getMaxHealth(), 0.01);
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
        return host.player().level().getEntitiesOfClass(MyriadSwordBoss.class, host.player().getBoundingBox().inflate(64),
            boss -> host.player().getUUID().equals(boss.ownerId().orElse(null))).get(0);
    }

    @Test
    void withLeftClicksOnlyTheBossStrikesItsChallengerInReach() {
        summon("Duelist");
        MyriadBossConfig.COMBO_TECHNIQUES.set(false);
        MyriadBossConfig.COMBO_TECHNIQUES.save();
        try {
            var player = host.player();
            player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
            player.setHealth(1000);
            for (int t = 0; t < 200 && player.getHealth() == 1000; t++) {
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
    void theBossDefeatedDropsTheConfiguredExtras() {
        MyriadBossConfig.EXTRA_DROPS.set(java.util.List.of("slashblade_brainhole_sa_se:hongmeng_qi|2|1"));
        MyriadBossConfig.EXTRA_DROPS.save();
        try {
            summon("Victor");
            host.run("tick");
            var boss = mine();
            boss.setHealth(1);
            boss.hurt(host.player().damageSources().playerAttack(host.player()), 1000);
            var drops = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, boss.getBoundingBox().inflate(2));
            assertTrue(drops.stream().anyMatch(item -> item.getItem().toString().equals("2 slashblade_brainhole_sa_se:hongmeng_qi")));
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
        host.run("die");
        host.run("ai slashblade_brainhole_sa_se:myriad_sword_incarnation");
        host.run("respawn");
        assertTrue(boss.isRemoved());
    }
}
