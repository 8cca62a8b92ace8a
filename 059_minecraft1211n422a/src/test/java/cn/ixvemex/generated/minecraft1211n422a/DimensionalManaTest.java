/*
 * Starts one client-side host for Dimensional Mana and checks the state right after start. It
 * covers the main tab and the codices in the inventory, full pools on status and the HUD, op-only
 * mob resistance commands, and mana exhaustion followed by potion recovery. run joins all printed
 * lines with newlines so that one contains check can span several lines.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dimensional Mana started on the stand-in host with its client side: tabs, pools, commands, HUD. */
class DimensionalManaTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Runs a console line and returns everything it printed as one text. */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void theStartRegistersTheTabAndGivesTheCodices() {
        // The trailing comma matches the whole entry and not only the start of a longer id.
        assertTrue(run("tab dimensional_mana:main").contains("dimensional_mana:special_mana_crystal,"));
        assertTrue(host.player().getInventory().items.stream().anyMatch(s -> s.getItem().toString().equals("dimensional_mana:arcane_codex")));
    }

    @Test
    void aPlayerStartsWithFullPoolsShownByStatusAndHud() {
        run("as Dev");
        // Status shows both current and max for mana and qi, all at 100.
        assertEquals("[Dev] command.dimensional_mana.status[Dev, 100, 100, 100, 100]", run("/dimensional_mana status"));
        run("tick 20");
        String hud = run("hud");
        assertTrue(hud.contains("[hud] 100\n[hud] / 100"), hud);
    }

    @Test
    void anOpSetsAMobResistanceThatShowShows() {
        run("as Dev");
        run("op 2");
        // The rate 0.5 is echoed as 0.50 along with a hint line, and the show command lists it as
        // 50%.
        assertEquals("[Dev] command.dimensional_mana.mob.set[minecraft:zombie, fire, 0.50]\n[Dev] command.dimensional_mana.mob.set_hint",
                run("/dimensional_mana mob set minecraft:zombie fire 0.5"));
        assertTrue(run("/dimensional_mana mob show minecraft:zombie").contains("resist_entry[hud.dimensional_mana.appraisal.trait.fire, 50%]"));
    }

    @Test
    void aMobSwitchedOffInTheConfigStaysOffWhenAnOpSetsItsResistance() {
        run("as Dev");
        run("op 2");
        // A copy of the configured rows gets "creeper off" added and is written back, because the
        // list is changed as a whole.
        java.util.List<String> rows = new java.util.ArrayList<>(MobCombatConfig.RESISTANCES.get());
        rows.add("creeper off");
        MobCombatConfig.RESISTANCES.set(rows);
        run("/dimensional_mana mob set minecraft:creeper fire 0.5");
        // The config's off switch wins over the op's set; the message prints the rows if it fails.
        assertTrue(MobProfile.byId("minecraft:creeper").disabled(), MobCombatConfig.RESISTANCES.get().toString());
    }

    @Test
    void emptyManaExhaustsAndAPotionRestoresAShareOfMaxPlusFlat() {
        run("join Bea");
        run("op 2");
        run("/dimensional_mana mana Bea 0");
        // Setting mana to 0 applies MANA_EXHAUSTION for 260 ticks.
        assertEquals(260, host.player().getEffect(GeneratedMod.MANA_EXHAUSTION).getDuration());
        double max = ManaData.get(host.player()).maxMana();
        run("give dimensional_mana:lesser_mana_potion");
        run("use item");
        run("tick 40");
        // From 0 mana, the potion restores 2.5% of max plus 64; a max of 100 gives 2.5 + 64 =
        // 66.5.
        assertEquals(max * 0.025 + 64, ManaData.get(host.player()).mana(), 1.0e-6);
        assertTrue(host.player().getInventory().items.stream().anyMatch(s -> s.getItem().toString().equals("minecraft:glass_bottle")), "the bottle comes back");
    }
}
