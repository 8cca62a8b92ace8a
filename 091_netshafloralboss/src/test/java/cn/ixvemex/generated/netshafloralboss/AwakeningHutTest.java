package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area c's awakening at 9, on a server of its own (a hidden world changes the story for every test). */
class AwakeningHutTest {
    @Test
    void awakeningOfNineHidesTheWorldAndBuildsTheArchiveHut(@TempDir Path dir) {
        // A fresh folder and server per test, so the hidden world cannot reach other tests.
        System.setProperty("user.home", dir.toString());
        Host host = Host.start(dir, false);
        // the stand-in's world is empty: stone ground for the hut's 9x9 patch, 16 blocks out from spawn
        for (int x = -24; x <= 24; x++) for (int z = -24; z <= 24; z++)
            host.player().serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        assertEquals("[Dev] command.netsha.awakening[9]", String.join("\n", host.run("/netsha_state awakening set 9")));
        assertTrue(AwakeningEvents.isHidden(host.player().server));
        host.run("tick 20");
        // the hut on the first free patch of the spiral (16, 64, 0): its chest holds the history book, a twisted watcher stands by
        var chest = (ChestBlockEntity) host.player().serverLevel().getBlockEntity(new BlockPos(16, 65, 0));
        assertTrue(chest.getItem(0).getTag().getBoolean("NetshaArchiveBook"));
        NetshaEntity watcher = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n) watcher = n;
        assertTrue(watcher.twisted() && watcher.getPersistentData().getBoolean("NetshaArchiveWatcher"));
    }
}
