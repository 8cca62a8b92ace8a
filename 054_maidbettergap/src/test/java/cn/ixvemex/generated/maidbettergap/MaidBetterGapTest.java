/*
 * End-to-end tests that start one shared host in a temporary directory before all tests and drive
 * it with text commands, reading its replies as lists of lines. Helpers bind a filled chest to a
 * gap item by sneak-using it, capture messages sent outside a command, and summon and tame a maid
 * that wears the terminal as a bauble. All tests share the host, its player and its world, so each
 * uses its own coordinates, and several close the screen or clear the inventory at the end so
 * their state does not reach later tests.
 */
package cn.ixvemex.generated.maidbettergap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.maidbettergap.client.GapTerminalScreen;
import cn.ixvemex.generated.maidbettergap.network.GapActionPacket;
import cn.ixvemex.generated.maidbettergap.network.ModNetwork;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Output;

/** The gap terminals on the stand-in host, with Touhou Little Maid's stand-in on the class path. */
class MaidBetterGapTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        // Kept for the whole class: configIsWrittenWithItsDefaults later reads the config file the
        // host wrote under this directory.
        dir = tmp;
        host = Host.start(dir, true);
    }

    /** A chest at x 0 z holding the items, bound (sneak-use) to the gap item given in hand. */
    private static List<String> boundChest(String gap, int x, int z, String items) {
        // The gap item is given first so that it is in hand for the sneak-use, and sneak is
        // switched off again so the caller starts from a normal stance. Only the lines printed by
        // the sneak-use are returned, since that is where the bind reply appears.
        host.run("give " + gap);
        host.run("place minecraft:chest " + x + " 0 " + z);
        host.run("insert " + x + " 0 " + z + " " + items);
        host.run("sneak on");
        List<String> said = host.run("use block " + x + " 0 " + z);
        host.run("sneak off");
        host.run("tick 5");
        return said;
    }

    /** What players are told while the action runs outside a console line. */
    private static List<String> told(Runnable action) {
        List<String> lines = new ArrayList<>();
        // The sink is swapped for a list collector and restored in finally, so even an action that
        // throws leaves the previous sink in place for later tests.
        var previous = Output.sink;
        Output.sink = lines::add;
        try {
            action.run();
        } finally {
            Output.sink = previous;
        }
        return lines;
    }

    private static EntityMaid maidWearingGap() {
        // Slot 0 of the maid's bauble inventory holds the maid terminal, and the tame command then
        // makes the current player her owner.
        host.run("/summon touhou_little_maid:maid 3 0 3 {MaidBaubleInventory:{Items:[{Slot:0b,id:\"maid_better_gap:maid_gap_terminal\",Count:1b}],Size:9}}");
        host.run("tame touhou_little_maid:maid");
        // reduce keeps the last maid in the level's iteration order, taken as the one just
        // summoned, since maids from other tests may still exist; orElseThrow fails the test if
        // there is none.
        return (EntityMaid) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void startRegistersTerminalsAndGrantsTheRootAdvancement() {
        // Checks the creative tab listing of both terminals, that the gap terminal does not stack
        // beyond 1, and that the player already has the mod's root advancement.
        assertEquals(List.of("Tab tools_and_utilities: maid_better_gap:maid_gap_terminal, maid_better_gap:gap_terminal"), host.run("tab tools_and_utilities"));
        assertEquals(1, ModItems.GAP_TERMINAL.get().getMaxStackSize());
        var root = host.server().getAdvancements().getAdvancement(ResourceLocation.parse("maid_better_gap:root"));
        assertTrue(host.player().getAdvancements().isDone(root));
    }

    @Test
    void configIsWrittenWithItsDefaults() throws Exception {
        // Reads the common config from the temp directory and looks for each default line
        // verbatim, so a change in spacing or value formatting also fails the test.
        String toml = Files.readString(dir.resolve("config/maid_gap_enhanced-common.toml"));
        for (String line : List.of("max_bind_distance = 32", "max_bound_containers = 4", "auto_refill_interval_ticks = 40", "maid_io_interval_ticks = 100")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void sneakUseBindsUnbindsAndRefusesBeyondTheLimitAndRange() {
        // The bind reply names the chest at 10, 0, 0; the menu check then confirms that no chest
        // menu opened, because the sneak-use bound the chest instead of opening it.
        assertEquals("[Dev actionbar] msg.maidgap.bound[10, 0, 0 · block.minecraft.chest]", boundChest("maid_better_gap:maid_gap_terminal", 10, 0, "minecraft:coal 1").get(0));
        assertEquals(List.of(), host.run("menu").stream().filter(l -> l.contains("chest")).toList());
        host.run("sneak on");
        assertEquals("[Dev actionbar] msg.maidgap.unbound[10, 0, 0]", host.run("use block 10 0 0").get(0));
        // Four chests at x 11 are bound in turn, after which a fifth is refused with full[4] for
        // the default max_bound_containers of 4. A chest at x 40 is refused with range[32] by
        // max_bind_distance. A stone block gets neither reply, only the command's own result line.
        for (int z = 0; z < 4; z++) {
            host.run("place minecraft:chest 11 0 " + z);
            host.run("use block 11 0 " + z);
        }
        host.run("place minecraft:chest 12 0 0");
        assertEquals("[Dev actionbar] msg.maidgap.full[4]", host.run("use block 12 0 0").get(0));
        host.run("place minecraft:chest 40 0 0");
        assertEquals("[Dev actionbar] msg.maidgap.range[32]", host.run("use block 40 0 0").get(0));
        host.run("place minecraft:stone 13 0 0");
        assertEquals(List.of("Dev use block 13 0 0: PASS"), host.run("use block 13 0 0"));
        host.run("sneak off");
    }

    @Test
    void terminalOpensOnTheKeyAndExtractsTheClickedStack() {
        // The 20 coal bound at 20, 0, 0 reach the player's inventory after the key opens the
        // terminal and the stack's cell at 79, 52 is clicked.
        boundChest("maid_better_gap:maid_gap_terminal", 20, 0, "minecraft:coal 20");
        host.run("key key.maidgap.open_terminal");
        assertInstanceOf(GapTerminalScreen.class, Minecraft.getInstance().screen);
        host.run("click 79 52");
        assertEquals(20, host.player().getInventory().items.stream().filter(s -> s.is(Items.COAL)).mapToInt(s -> s.getCount()).sum());
        host.run("give minecraft:coal");
        host.run("tick");
        // Action code 2 is sent straight through the network channel rather than by a command, so
        // told captures the action-bar reply, which must be needheld.
        assertEquals(List.of("[Dev actionbar] msg.maidgap.needheld"), told(() -> ModNetwork.sendToServer(new GapActionPacket(2, 0, 0))));
        // Closing the screen and clearing the inventory keep this test's screen and coal from
        // affecting others that share the host.
        host.run("screen close");
        host.player().getInventory().clearContent();
    }

    @Test
    void slotLocksAreSavedOnDone() {
        boundChest("maid_better_gap:maid_gap_terminal", 30, 0, "minecraft:coal 1");
        // use item opens the terminal; the two coordinate clicks are positions inside it, and
        // pressing widget 0 must reply slots_saved with a count of 1.
        host.run("use item");
        host.run("click 251 201");
        host.run("click 130 47");
        assertTrue(host.run("click widget 0").contains("[Dev actionbar] msg.maidgap.slots_saved[1]"));
        host.run("screen close");
    }

    @Test
    void autoRefillTopsUpALowStackFromTheBoundChest() {
        boundChest("maid_better_gap:maid_gap_terminal", 25, 5, "minecraft:coal 20");
        // Slot 1 starts with 2 coal and the chest holds 20. After the click at 183, 201 and 40
        // ticks, the default auto_refill_interval_ticks, the slot holds 22, so all 20 coal were
        // moved into it.
        host.player().getInventory().setItem(1, new net.minecraft.world.item.ItemStack(Items.COAL, 2));
        host.run("use item");
        host.run("click 183 201");
        host.run("screen close");
        host.run("tick 40");
        assertEquals(22, host.player().getInventory().getItem(1).getCount());
        host.run("tick");
        // Action code 3 is then sent and its reply is ignored, and the inventory is cleared so the
        // coal does not carry over.
        told(() -> ModNetwork.sendToServer(new GapActionPacket(3, 0, 0)));
        host.player().getInventory().clearContent();
    }

    @Test
    void gapTerminalLinksYourMaidAndBindsHerBaubleWhichFeedsHer() {
        // Using the gap terminal on the maid links her, as the linked reply shows.
        EntityMaid maid = maidWearingGap();
        host.run("give maid_better_gap:gap_terminal");
        assertEquals("[Dev actionbar] msg.maidgap.linked[entity.touhou_little_maid.maid]", host.run("use entity touhou_little_maid:maid").get(0));
        host.run("screen close");
        host.run("place minecraft:chest 15 0 5");
        host.run("insert 15 0 5 minecraft:coal 10");
        host.run("sneak on");
        // Sneak is still on, so this binds the chest at 15, 0, 5 with its 10 coal to the held gap
        // terminal.
        host.run("use block 15 0 5");
        host.run("tick");
        // the chest's coal into the (white) filter list, as a shift-click on it in the terminal
        told(() -> ModNetwork.sendToServer(new GapActionPacket(7, 0, 0)));
        // 100 ticks is the default maid_io_interval_ticks; after them, slot 0 of the maid's own
        // inventory holds all 10 coal from the chest.
        host.run("tick 100");
        assertEquals(10, maid.getMaidInv().getStackInSlot(0).getCount());
        // A plain use while still sneaking now unlinks; only the first reply line is checked.
        assertEquals(List.of("[Dev actionbar] msg.maidgap.unlinked"), host.run("use item").subList(0, 1));
        host.run("sneak off");
        // A second player joins and tames the maid, which makes her theirs. The first player, back
        // in control with a fresh gap terminal, then gets not_owner when trying to link her.
        host.run("join Alex");
        host.run("tame touhou_little_maid:maid");
        host.run("as Dev");
        host.run("give maid_better_gap:gap_terminal");
        assertEquals("[Dev actionbar] msg.maidgap.not_owner", host.run("use entity touhou_little_maid:maid").get(0));
    }
}
