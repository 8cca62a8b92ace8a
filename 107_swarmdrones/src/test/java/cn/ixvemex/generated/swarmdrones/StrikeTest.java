/*
 * Exercises the swarm phone, the attack drones, DroneBlast damage, the sentry gun, the nuke case,
 * split minis, chunk forcing and stuck charges on a server-only host. Entities stay in the shared
 * level between tests. Counts are therefore taken against a baseline, and tests that call a swarm
 * clear KillstreakManager and discard the drones and carriers afterwards. last picks the last
 * listed entity of a type, so a test can hold the zombie it just summoned. Several tests move far
 * off so their blasts and drones don't reach one another.
 */
package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.entity.StuckChargeEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoType;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.util.DroneBlast;
import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drone swarm, its blast, the sentry gun and the nuke (107-b); each test with its own player. */
class StrikeTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static long drones() {
        // Counts every SwarmDroneEntity in the level, including those left by earlier tests.
        return host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof SwarmDroneEntity).count();
    }

    static LivingEntity last(String type) {
        // reduce keeps the last match in getAllEntities' order, which the tests use right after a
        // summon. No match throws NoSuchElementException.
        return (LivingEntity) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e.getType().toString().contains(type)).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void phoneCallsTheSwarmOnceThenCountsDown() {
        run("join Pho");
        run("give swarm_drones:swarm_drone_phone 2");
        assertTrue(run("use item").contains("[Pho] 【蜂群空袭】Pho 呼叫了蜂群空袭！"));
        // A second use during the 180 s countdown fails, so the stack of 2 drops only to 1.
        assertEquals("[Pho actionbar] 【蜂群无人机】正在准备中，请稍等，倒计时 180s\nPho use item: FAIL", run("use item"));
        assertEquals(1, host.player().getMainHandItem().getCount());
        // the drones leave the carrier's belly 60 ticks after the call, 4 every 2 ticks
        long before = drones();
        run("tick 59");
        assertEquals(before, drones());
        run("tick 1");
        // The first 4 drones appear at tick 60, and 2 ticks later 4 more, 8 in all.
        assertEquals(before + 4, drones());
        run("tick 2");
        assertEquals(before + 8, drones());
    }

    @Test
    void attackDronesHuntAndBlastAZombie() {
        run("join Hun");
        run("goto -300 0 0");
        run("/summon minecraft:zombie -290 0 0");
        LivingEntity zombie = last("zombie");
        run("give swarm_drones:swarm_drone_phone");
        run("use item");
        // out at 60 ticks, they claim the zombie within 64 blocks, dive and detonate on it
        for (int ticks = 0; ticks < 1500 && zombie.getHealth() == 20.0F; ticks += 10) {
            run("tick 10");
        }
        assertTrue(zombie.getHealth() < 20.0F);
        // The blast credits the player who called the swarm.
        assertEquals(host.player(), zombie.getLastHurtByMob());
        KillstreakManager.clearAll();
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof SwarmDroneEntity || e instanceof DroneCarrierEntity || e == zombie).toList().forEach(e -> e.discard());
    }

    @Test
    void explosiveBlastFallsOffWithDistance() {
        run("join Bla");
        run("/summon minecraft:zombie 30 0 30");
        LivingEntity zombie = last("zombie");
        // tier 0: damage 10, explosive (radius 4): 1 block from its box, 3/4 of it
        DroneBlast.impact(host.player().serverLevel(), host.player(), new Vec3(31.3, 0, 30), host.player().getUUID(),
            new SwarmStats(4, 10, 10.0F, AmmoType.EXPLOSIVE, 0, 0), null);
        assertEquals(12.5F, zombie.getHealth(), 0.01F);
    }

    @Test
    void sentryShootsTheZombieInRange() {
        run("join Sen");
        run("goto 0 1 -40");
        run("place minecraft:stone 2 0 -40");
        run("give swarm_drones:sentry_gun");
        // The sentry goes on the stone block.
        assertTrue(run("use block 2 0 -40").contains("[Sen actionbar] gui.swarm_drones.shop.sentry_placed"));
        run("/summon minecraft:zombie 6 1 -40");
        LivingEntity zombie = last("zombie");
        // One 3-point hit within the first 13 ticks takes the zombie from 20 to 17, and the next
        // within 12 more takes it to 14.
        run("tick 13");
        assertEquals(17.0F, zombie.getHealth());
        run("tick 12");
        assertEquals(14.0F, zombie.getHealth());
    }

    @Test
    void nukeKillsNearItsTargetAndPaysTheCaller() {
        run("join Nuk");
        run("goto 200 0 0");
        run("give swarm_drones:nuke_case");
        run("/summon minecraft:zombie 200 0 50");
        LivingEntity zombie = last("zombie");
        run("use item");
        // The case has to be used for 160 ticks before it is authorized.
        assertTrue(run("tick 160").contains("[Nuk actionbar] gui.swarm_drones.payload.nuke_case_authorized"));
        String fall = run("tick 300");
        // Within 300 more ticks the bomb lands and the caller is paid in chat.
        assertTrue(fall.contains("[Nuk] swarm_drones.nuke.points[20, 800]"), fall);
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void splitMinisHoverWhereTheySplitNotAtTheOwner() {
        run("join Spl");
        Vec3 at = new Vec3(600, 40, 600);
        // Spawns the minis at a point far from the owner, so hovering near the owner would show up
        // as a large distance.
        SwarmDroneEntity.spawnMiniSplits(host.player().serverLevel(), at, host.player().getUUID(), 0L,
            new SwarmStats(4, 10, 10.0F, AmmoType.SPLIT, 0, 0));
        run("tick 40");
        List<SwarmDroneEntity> minis = host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e instanceof SwarmDroneEntity d && d.isMini() && d.position().distanceTo(at) < 100)
            .map(e -> (SwarmDroneEntity) e).toList();
        assertEquals(4, minis.size());
        // the owner stands 850 blocks off: the minis orbit the split point, 6 to 12 blocks out
        minis.forEach(d -> assertTrue(d.position().distanceTo(at) < 16, d.position().toString()));
        minis.forEach(d -> d.discard());
    }

    @Test
    void attackDronesSharingAChunkKeepItForcedUntilTheLastGoes() {
        run("join Chu");
        ServerLevel level = host.player().serverLevel();
        // 808 / 16 = 50.5, so the point lies in chunk 50, 50.
        Vec3 centre = new Vec3(808, 60, 808);   // chunk 50 50
        List<SwarmDroneEntity> pair = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SwarmDroneEntity d = new SwarmDroneEntity(ModContent.SWARM_DRONE.get(), level);
            d.setup(SwarmDroneEntity.ROLE_ATTACK, centre, null, i, 0L, new SwarmStats(4, 10, 10.0F, AmmoType.EXPLOSIVE, 0, 0));
            d.setPos(centre);
            level.addFreshEntity(d);
            pair.add(d);
        }
        // held in the chunk's middle for ten ticks each time (the manager looks every 10)
        Runnable hold = () -> {
            for (int t = 0; t < 10; t++) {
                pair.stream().filter(d -> !d.isRemoved()).forEach(d -> d.setPos(centre));
                run("tick 1");
            }
        };
        hold.run();
        pair.get(0).discard();
        hold.run();
        // the other drone still holds it: forcing it again changes nothing
        assertFalse(level.setChunkForced(50, 50, true));
        pair.get(1).discard();
        hold.run();
        // and once the last is gone it is released: releasing it again changes nothing
        assertFalse(level.setChunkForced(50, 50, false));
    }

    @Test
    void stuckChargeKeepsBurningItsHostAfterAReload() {
        run("join Thm");
        run("/summon minecraft:zombie -500 0 60");
        LivingEntity zombie = last("zombie");
        ServerLevel level = host.player().serverLevel();
        StuckChargeEntity.stick(level, zombie, null, null, StuckChargeEntity.Mode.THERMITE, 12, 2.0F);
        // both saved and loaded again, as when their chunk unloads and loads: the zombie gets a new entity number
        run("reload minecraft:zombie");
        run("reload swarm_drones:stuck_charge");
        LivingEntity reloaded = last("zombie");
        run("tick 40");
        // The charge still burns the reloaded zombie within the following 40 ticks.
        assertTrue(reloaded.getHealth() < 20.0F);
    }
}
