/*
 * Starts a server-only host, lays a stone floor, summons the figure with the nightmare command,
 * turns the player's view onto its centre and checks that the advancement is granted ten ticks
 * later.
 */
package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The figure behind the player, looked at, awards `nightmare/her` (on a server of its own, no other test's figures about). */
class NightmareHerTest {
    @Test
    void lookingAtTheFigureAwardsHer(@TempDir Path dir) {
        // Set before Host.start, so whatever is read from the home folder resolves inside this
        // test's temporary directory.
        System.setProperty("user.home", dir.toString());
        Host host = Host.start(dir, false);
        // A 25 by 25 stone floor at y 63, from -12 to 12, under the player standing at y 64.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++)
            host.player().serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        host.run("op 2");
        host.run("goto 0.5 64 0.5");
        NightmareEntity figure = null;
        // Up to five tries, stopping once a figure shows among the level's entities.
        for (int i = 0; i < 5 && figure == null; i++) {
            host.run("/netsha_nightmare behind");
            for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NightmareEntity n) figure = n;
        }
        // turned to it: it counts a look after its 8th tick
        Vec3 d = figure.getBoundingBox().getCenter().subtract(host.player().getEyePosition());
        // Yaw is atan2(-dx, dz) in degrees and pitch the negated elevation; a figure two blocks
        // straight along -z gives yaw 180.
        host.run("look " + (float) Math.toDegrees(Math.atan2(-d.x, d.z)) + " " + (float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance())));
        host.run("tick 10");
        assertTrue(host.player().getAdvancements().isDone(host.player().server.getAdvancements().getAdvancement(new ResourceLocation("netsha_floral_boss", "nightmare/her"))));
        host.run("/netsha_nightmare clear");
    }
}
