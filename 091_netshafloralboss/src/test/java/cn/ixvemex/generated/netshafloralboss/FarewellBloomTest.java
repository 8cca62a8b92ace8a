package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area c's farewell bloom, on a server of its own (finishing the cycle resets the story's user store). */
class FarewellBloomTest {
    /**
     * Set inside the only test, since its server starts there.
     */
    static Host host;

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void threeConfirmationsFinishTheCycleAndTheSeedGrowsATreeWithASign(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
        run("op 2");
        run("/netsha_state fragments complete confirm");
        run("/netsha_state liberate confirm");
        // Emptied before the keepsake is given on the next tick, so the sneak-use below uses the
        // keepsake.
        host.player().getInventory().clearContent();
        run("tick 20");
        // the keepsake, sneak-used, calls the companion onto a floor (the stand-in's world is empty)
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) host.player().serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        run("goto 0 64 0");
        run("sneak");
        run("use item");
        run("sneak off");
        NetshaEntity companion = null;
        // The last living NetshaEntity is taken as the companion.
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n && n.isAlive()) companion = n;
        // three confirmations (actions 16, 17, 18 from its chat screen), each with the bloom's current revision
        for (int action = 16; action <= 18; action++) {
            // The action, the companion's UUID and the revision are sent as the message's
            // arguments.
            run("message cn.ixvemex.generated.netshafloralboss.LiberatedNetwork$Action " + companion.getUUID() + " " + action + " " + FarewellBloom.revision(host.player()));
            run("tick 10");
        }
        assertTrue(FarewellBloom.finished(host.player()));
        assertFalse(companion.isAlive());
        int slot = -1;
        // If several slots hold the seed, the last one found is selected.
        for (int i = 0; i < 36; i++) if (host.player().getInventory().getItem(i).is(FarewellBloom.SEED.get())) slot = i;
        run("select " + slot);
        // planted on grass in the overworld: a birch trunk, leaves and the farewell sign
        host.player().serverLevel().setBlock(new BlockPos(10, 63, 10), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        assertTrue(run("use block 10 63 10").contains("message.netsha.bloom_planted"));
        // The trunk reaches y 68, five blocks above the grass; the leaves stand two blocks east at
        // y 67.
        assertEquals(Blocks.BIRCH_LOG, host.player().serverLevel().getBlockState(new BlockPos(10, 68, 10)).getBlock());
        assertEquals(Blocks.FLOWERING_AZALEA_LEAVES, host.player().serverLevel().getBlockState(new BlockPos(12, 67, 10)).getBlock());
        // Planting uses up the seed in the hand.
        assertTrue(host.player().getMainHandItem().isEmpty());
    }
}
