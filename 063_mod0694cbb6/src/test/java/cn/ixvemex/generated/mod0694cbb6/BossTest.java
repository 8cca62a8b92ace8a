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

    static String summon(String player) {
        host.run("join " + player);
        host.run("as " + player);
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
}
