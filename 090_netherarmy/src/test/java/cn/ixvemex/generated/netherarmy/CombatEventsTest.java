/*
 * Runs netherarmy's combat and item handlers on one shared host, acting through console commands
 * and checking effects, health, arrows, played sounds and experience orbs. The "as" command picks
 * which player the following commands act for, and dev() reads that player back from the server's
 * player list. Tests share the host, so what one leaves in the level (players, entities, effects)
 * is still there for the next.
 */
package cn.ixvemex.generated.netherarmy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.Arrow;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat and item events the NeoForge stand-in posts, as netherarmy's handlers hear them. */
class CombatEventsTest {
    /**
     * Started once for the class and shared by all four tests.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static ServerPlayer dev() {
        // Looks the player up by name on each call; the player list returns null if no such player
        // is online.
        return host.server().getPlayerList().getPlayerByName("Dev");
    }

    @Test
    void theSoulShieldWithersWhoHitsIt() {
        // A second player joins to be the one that strikes the shield.
        run("join Shield");
        run("as Dev");
        run("goto 0 64 0");
        run("give netherarmy:soul_shield");
        // Using the shield raises it, and it stays raised until the release below.
        run("use item");
        // Shield, in front of Dev, hits its raised shield
        run("as Shield");
        run("goto 0 64 2");
        run("attack Dev");
        run("as Dev");
        run("release");
        ServerPlayer attacker = host.server().getPlayerList().getPlayerByName("Shield");
        // The attacker is withered by its own hit on the raised shield, while the shield's holder
        // loses no health.
        assertTrue(attacker.hasEffect(MobEffects.WITHER));
        assertEquals(dev().getMaxHealth(), dev().getHealth());
    }

    @Test
    void theNetherCrystalBowDrawsTwiceAsFast() {
        run("as Dev");
        run("give minecraft:arrow 8");
        run("select 1");
        run("give netherarmy:nether_crystal_bow");
        run("use item");
        // Draws the bow for only 10 ticks before releasing.
        run("tick 10");
        run("release");
        run("select 0");
        // 10 ticks drawn count as 20: a full draw, a critical arrow
        var arrows = dev().serverLevel().getEntitiesOfClass(Arrow.class, dev().getBoundingBox().inflate(8));
        assertEquals(1, arrows.size());
        assertTrue(arrows.get(0).isCritArrow());
        arrows.get(0).discard();
    }

    @Test
    void rebellionRunningOutPlaysItsClearSound() {
        run("as Dev");
        // Clears the level's list of played sounds, so only sounds from this test are looked at.
        dev().serverLevel().playedSounds.clear();
        run("effect netherarmy:rebellion 1");
        run("tick 21");
        assertTrue(dev().serverLevel().playedSounds.stream().anyMatch(sound -> sound.sound() == GeneratedMod.REBELLION_CLEAR.get()));
    }

    @Test
    void aWitherKilledByAPlayerDrops12000Experience() {
        run("as Dev");
        run("/summon minecraft:wither 0 64 4");
        WitherBoss wither = dev().serverLevel().getEntitiesOfClass(WitherBoss.class, dev().getBoundingBox().inflate(16)).get(0);
        // Brought down to 1 health, so the single sword hit kills the wither and it drops its orb.
        wither.setHealth(1.0F);
        run("give minecraft:netherite_sword");
        run("attack minecraft:wither");
        var orbs = dev().serverLevel().getEntitiesOfClass(ExperienceOrb.class, wither.getBoundingBox().inflate(2));
        assertEquals(1, orbs.size());
        // The whole drop is one orb worth 12000.
        assertEquals(12000, orbs.get(0).getValue());
    }
}
