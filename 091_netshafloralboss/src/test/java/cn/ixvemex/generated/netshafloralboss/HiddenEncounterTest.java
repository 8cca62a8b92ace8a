package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area c's hidden encounter, on a server of its own (the world is hidden by an awakening of 9). */
class HiddenEncounterTest {
    static Host host;

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void enteringTheCitadelOfAHiddenWorldBreaksTheDoorwayTellsItsLinesAndOpensTheCache(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
        run("op 2");
        run("/netsha_state awakening set 9");
        // to the battlefield, then the citadel (built after the first try)
        run("goto -18 64 18");
        // A battlefield frame (kind 0) at (-20, 64, 20), two blocks from the player.
        RealmTravel.frame(host.player().serverLevel(), new BlockPos(-20, 64, 20), 0);
        run("give netsha_floral_boss:realm_key");
        run("use block -20 64 20");
        // 61 ticks, one past the gate's 60-tick cooldown.
        run("tick 61");
        // The return frame on the battlefield platform, this time of kind 2, toward the citadel.
        RealmTravel.frame(host.player().serverLevel(), new BlockPos(-2, 66, 6), 2);
        run("use block -2 66 6");
        // 490 ticks, the same wait the realm tests give the build: 224 slices, then the upgrade to
        // 256.
        run("tick 490");
        run("use block -2 66 6");
        assertEquals(RealmTravel.BOSS, host.player().level().dimension());
        run("tick 20");
        // entered: the realm twisted, the sealed doorway broken
        assertTrue(HiddenEncounter.participant(host.player()) && RealmTravel.data(host.player().serverLevel()).twisted);
        assertTrue(host.player().serverLevel().getBlockState(new BlockPos(0, 161, 3)).isAir());
        // her lines, at least 100 ticks apart
        var story = host.player().getPersistentData().getCompound("NetshaNightmare");
        run("tick 40");
        // 40 ticks after entry the first line is told.
        assertEquals(1, story.getInt("HiddenLine"));
        run("tick 60");
        // At 100 ticks the second line is still held back.
        assertEquals(1, story.getInt("HiddenLine"));
        run("tick 60");
        // At 160 ticks the second line has come.
        assertEquals(2, story.getInt("HiddenLine"));
        // the cache chest: the five awakening gifts in slots 10 to 14, enchanted golden apples topping up the first empty slots
        BlockPos cache = HiddenEncounter.cachePos(host.player().serverLevel());
        run("goto 3 161 " + (cache.getZ() - 2));
        run("use block 3 161 " + cache.getZ());
        var menu = host.player().containerMenu;
        assertEquals(AwakeningEquipment.HELMET.get(), menu.getSlot(10).getItem().getItem());
        assertEquals(AwakeningEquipment.SWORD.get(), menu.getSlot(14).getItem().getItem());
        // Slot 0 holds an apple because the slots before the gifts are the first empty ones.
        assertEquals(net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE, menu.getSlot(0).getItem().getItem());
    }
}
