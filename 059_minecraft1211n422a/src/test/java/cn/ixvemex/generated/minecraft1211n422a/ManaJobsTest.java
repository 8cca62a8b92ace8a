package cn.ixvemex.generated.minecraft1211n422a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dimensional Mana's jobs past the start, each on its own player: spells, qi, grinders, slimes. */
class ManaJobsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void aTalentScrollUnlocksItsElementAndTheSelectedSpellAndTechniqueResolve() {
        run("as Dev");
        run("op 2");
        run("give dimensional_mana:fire_talent_scroll");
        assertTrue(run("use item").startsWith("[Dev] message.dimensional_mana.element_unlocked[gui.dimensional_mana.element.fire]"));
        run("/dimensional_mana unlock_all");
        run("look 0 0");
        run("/summon minecraft:zombie 0 0 4");
        run("key key.dimensional_mana.cast_spell");
        run("tick 80");
        assertTrue(run("inspect minecraft:zombie").contains("health 0.0/20.0, armor 0, effects [effect.dimensional_mana.arcane_attachment"), "arcane_ray hit");
        run("give minecraft:iron_sword");
        int qi = ManaData.get(host.player()).battleQi();
        run("hold key.dimensional_mana.qi_cast 2");
        assertTrue(run("hold none 2").contains("message.dimensional_mana.qi_iai_charge"));
        assertEquals(qi - 30, ManaData.get(host.player()).battleQi());
    }

    @Test
    void anIronGrinderGrindsACrystalIntoFourDustAndASpecialCrystalTamesAManaSlime() {
        run("join Dee");
        run("give dimensional_mana:iron_grinder");
        run("use item");
        run("give dimensional_mana:lesser_mana_crystal");
        run("slot 29");
        run("slot 0");
        assertEquals("Button 0 taken", run("button 0"));
        run("tick 280");
        assertTrue(run("menu").contains(" 1: 4 dimensional_mana:lesser_mana_crystal_dust"));
        run("screen close");
        run("/summon dimensional_mana:mana_elemental_slime 1 0 1");
        run("give dimensional_mana:special_mana_crystal");
        assertTrue(run("use entity dimensional_mana:mana_elemental_slime").startsWith("[Dee] entity.dimensional_mana.elemental_slime.tamed"));
    }

    @Test
    void theDetectorReadsTheConcentrationAndCombatReportsAGoblinInView() {
        run("join Eve");
        run("give dimensional_mana:mana_detector");
        run("use item");
        String reading = run("tick 61");
        assertTrue(reading.contains("[Eve] message.dimensional_mana.detector.concentration[") && reading.contains("[Eve] message.dimensional_mana.detector.no_cave"), reading);
        run("goto 20 0 20");
        run("look 90 20");
        run("/summon dimensional_mana:goblin_warrior 17 0 20");
        String combat = run("/dimensional_mana combat");
        assertTrue(combat.startsWith("[Eve] command.dimensional_mana.combat.header[entity.dimensional_mana.goblin_warrior, "), combat);
        String line = combat.split("\n")[0];
        String[] header = line.substring(line.indexOf("header[") + 7, line.lastIndexOf(']')).split(", ");
        int health = Integer.parseInt(header[1]), qi = Integer.parseInt(header[4]);
        assertEquals(800 + health * 0.6 + 50, qi, 1.0, "a warrior's own 800 qi on top of the easy pool");
    }

    @Test
    void aPerfectSwordParryCancelsAPlayersHit() {
        run("join Gus");
        run("as Dev");
        run("give minecraft:iron_sword");
        run("hold use 6");
        run("hold both 1");
        run("as Gus");
        assertEquals("[Dev actionbar] message.dimensional_mana.parry_full_power", run("attack Dev"));
        assertTrue(run("inspect Dev").startsWith("minecraft:player: health 20.0/20.0"));
        run("as Dev");
        run("hold none");
    }

    @Test
    void aWornMagicAmuletRaisesMaxMana() {
        run("join Hal");
        run("curio charm dimensional_mana:magic_amulet");
        run("tick 20");
        assertEquals(100 * 1.15, ManaData.get(host.player()).maxMana(), 1.0e-9);
    }
}
