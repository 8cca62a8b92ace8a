package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The death events the Forge stand-in posts, as the void ending hears them. */
class CombatEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
    }

    /** The experience the boss summoned with that data drops when the player brings her down. */
    static int experienceOf(String data) {
        host.run("/summon netsha_floral_boss:netsha 0 64 3 " + data);
        NetshaEntity boss = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n && n.isAlive()) boss = n;
        // a hit wakes her (52 ticks); then, out of her immune move (action 1), a hit at half a point brings her down
        host.run("attack netsha_floral_boss:netsha");
        host.run("tick 60");
        for (int i = 0; i < 200 && boss.isAlive(); i++) {
            if (boss.action() != 1) {
                boss.setHealth(0.5F);
                host.run("attack netsha_floral_boss:netsha");
            }
            host.run("tick 1");
        }
        assertFalse(boss.isAlive());
        var orbs = host.player().serverLevel().getEntitiesOfClass(ExperienceOrb.class, boss.getBoundingBox().inflate(4));
        orbs.forEach(Entity::discard);
        return orbs.stream().mapToInt(ExperienceOrb::getValue).sum();
    }

    @Test
    void theAwakenedBossDropsNoExperience() {
        host.run("give minecraft:netherite_sword");
        // Forge's LivingExperienceDropEvent: a plain boss drops her 100, an awakened one none
        assertEquals(100, experienceOf("{}"));
        assertEquals(0, experienceOf("{NetshaAwakened:1b}"));
    }
}
