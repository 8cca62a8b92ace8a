package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat events the Forge stand-in posts, as the addon's handlers hear them. */
class CombatEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void threeFlowersMakesEveryAttackACriticalHit() {
        host.run("give slashblade:slashblade_wood");
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.THREE_FLOWERS);
        host.run("/summon minecraft:zombie 0 0 3");
        Zombie zombie = host.player().level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(8)).get(0);
        // on the ground, no vanilla critical: Forge's CriticalHitEvent is forced (ALLOW, x 1.5)
        // on the wooden blade's 3, then Three Flowers triples the final damage
        host.run("attack minecraft:zombie");
        assertEquals(3 * 1.5F * 3, zombie.getMaxHealth() - zombie.getHealth(), 0.01F);
    }
}
