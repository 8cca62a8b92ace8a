package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoonRainbowTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static MoonRainbowWarden lastWarden() {
        List<MoonRainbowWarden> all = host.player().level().getEntitiesOfClass(MoonRainbowWarden.class,
            host.player().getBoundingBox().inflate(200));
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    void tabListsFifteenItemsEggsFirst() {
        String tab = run("tab boss_boss_1_png_boss_bos:moon_rainbow");
        assertTrue(tab.startsWith("Tab boss_boss_1_png_boss_bos:moon_rainbow: boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg, "
            + "boss_boss_1_png_boss_bos:legendary_wither_spawn_egg, boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg, "), tab);
        assertEquals(15, tab.split(", ").length);
    }

    @Test
    void wardenAltarRaisesTheBoss() {
        run("join Alt");
        for (int x = 29; x <= 31; x++) {
            for (int z = 29; z <= 31; z++) {
                run("place minecraft:crying_obsidian " + x + " 5 " + z);
            }
        }
        for (int x = 29; x <= 31; x += 2) {
            for (int z = 29; z <= 31; z += 2) {
                run("place minecraft:wither_skeleton_skull " + x + " 6 " + z);
            }
        }
        run("place minecraft:sculk_catalyst 30 6 30");
        assertTrue(run("place minecraft:sculk_shrieker 30 7 30").contains("[Alt actionbar] boss.boss_boss_1_png_boss_bos.altar.awaken"));
        assertTrue(run("tick 99").isEmpty());
        assertTrue(run("tick 1").contains("[Alt] boss.boss_boss_1_png_boss_bos.altar.emerge"));
        assertEquals("Block at 30 7 30: minecraft:air", run("block 30 7 30"));
        MoonRainbowWarden boss = lastWarden();
        assertEquals(30.5, boss.getX());
        assertEquals(6.0, boss.getY());
        boss.discard();
    }

    @Test
    void lethalHitTransformsIntoPhaseTwo() {
        run("join Egg");
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block -20 -1 3");
        MoonRainbowWarden boss = lastWarden();
        assertEquals("boss_boss_1_png_boss_bos:moon_rainbow_warden: health 1000.0/1000.0, armor 50, effects []",
            run("inspect boss_boss_1_png_boss_bos:moon_rainbow_warden"));
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 5000.0F);
        assertTrue(boss.isAlive());
        assertEquals(MoonRainbowWarden.TRANSITION_TICKS, boss.getTransitionTicks());
        run("tick 180");
        assertEquals(2, boss.getPhase());
        assertEquals(2000.0F, boss.getMaxHealth());
        // phase 2: a hit takes at most 3 % of the maximum health
        float before = boss.getHealth();
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 500.0F);
        assertEquals(before - 60.0F, boss.getHealth(), 0.001F);
        boss.discard();
    }

    @Test
    void witherAndNailongEggsSpawnTheirBosses() {
        run("join Eve");
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block 60 -1 5");
        assertEquals("boss_boss_1_png_boss_bos:legendary_wither: health 888.0/888.0, armor 25, effects []",
            run("inspect boss_boss_1_png_boss_bos:legendary_wither"));
        run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        run("use block 90 -1 5");
        assertEquals("boss_boss_1_png_boss_bos:nailong_huhushi: health 2000.0/2000.0, armor 111, effects [effect.minecraft.regeneration x 1, Duration: -1]",
            run("inspect boss_boss_1_png_boss_bos:nailong_huhushi"));
    }

    @Test
    void witherAltarRaisesAnInvulnerableWither() {
        run("join Wit");
        run("place minecraft:netherrack 9 5 -30");
        run("place minecraft:quartz_block 11 5 -30");
        run("place minecraft:soul_sand 10 5 -30");
        run("place minecraft:wither_skeleton_skull 9 6 -30");
        run("place minecraft:wither_skeleton_skull 11 6 -30");
        assertTrue(run("place minecraft:wither_skeleton_skull 10 6 -30").contains("boss.boss_boss_1_png_boss_bos.altar.wither"));
        assertTrue(run("tick 100").contains("[Wit] boss.boss_boss_1_png_boss_bos.altar.wither_emerge"));
        assertEquals("Block at 10 5 -30: minecraft:air", run("block 10 5 -30"));
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            new net.minecraft.world.phys.AABB(5, 0, -35, 15, 12, -25));
        assertEquals(1, wither.size());
        assertTrue(wither.get(0).getInvulnerableTicks() > 200);
        wither.get(0).discard();
    }

    @Test
    void naturalSurfaceSpawnsAddTheWardenButNeverTheNailong() {
        run("join Nat");
        run("place minecraft:grass_block 120 10 120");
        boolean warden = false;
        for (int i = 0; i < 80 && !warden; i++) {
            String out = run("spawnat 120 11 120");
            assertTrue(!out.contains("nailong_huhushi"), out);
            warden = out.contains("boss_boss_1_png_boss_bos:moon_rainbow_warden");
        }
        assertTrue(warden);
        run("/difficulty peaceful");
        for (int i = 0; i < 40; i++) {
            assertTrue(!run("spawnat 120 11 120").contains("moon_rainbow_warden"));
        }
        run("/difficulty easy");
        host.player().level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, new net.minecraft.world.phys.AABB(100, 0, 100, 140, 30, 140))
            .forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void chiyouSwordHitDealsItsOwnDamageAndWears() {
        run("join Sw");
        run("/summon minecraft:zombie 2 0 0");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("tick 20");
        run("attack minecraft:zombie");
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"));
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }
}
