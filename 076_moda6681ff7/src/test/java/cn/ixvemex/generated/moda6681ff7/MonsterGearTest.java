/*
 * Drives the monster_gear mod through one Host shared by all tests, sending text commands and
 * checking the lines printed back. The tests cover the creative tab's contents, how often zombies
 * drop ichor, the venom fang's effects, two armor set bonuses, fall damage with wings, and
 * drinking an elixir. The world and players carry over between tests, so a test that switches the
 * acting player with "as" ends with "as Dev" to hand control back.
 */
package cn.ixvemex.generated.moda6681ff7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonsterGearTest {
    /**
     * Started once in start() and reused by every test, so entities, items and joined players
     * persist from one test to the next.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    private static String out(String line) {
        // Joins the printed lines with newlines so a single contains or startsWith check can cover
        // the whole reply.
        return String.join("\n", host.run(line));
    }

    @Test
    void tabListsTheFortyEntriesInOrder() {
        String tab = out("tab monster_gear:monster_gear_tab");
        assertTrue(tab.startsWith("Tab monster_gear:monster_gear_tab: monster_gear:zombie_ichor, "), tab);
        assertTrue(tab.endsWith(", monster_gear:phantom_elixir"), tab);
        // The reply has the form "Tab <id>: a, b, ...", so splitting on ", " gives one part per
        // entry, and the first part still carries the prefix.
        assertEquals(40, tab.split(", ").length);
    }

    @Test
    void zombiesKilledByDevDropIchorAboutOneTimeInEight() {
        host.run("give monster_gear:withered_scythe");
        // With 300 kills, a one-in-eight drop rate expects about 37.5 ichor, and the bounds below
        // accept any count from 19 to 59.
        int kills = 300;
        for (int i = 0; i < kills; i++) {
            host.run("/summon minecraft:zombie 1 64 0");
            // Keeps attacking until inspect reports health 0, so every summoned zombie is killed
            // by the player's scythe.
            while (!out("inspect minecraft:zombie").contains("health 0")) {
                host.run("attack minecraft:zombie");
            }
        }
        long ichor = host.run("items").stream().filter(l -> l.contains("zombie_ichor")).count();
        assertTrue(ichor > kills * 0.06 && ichor < kills * 0.2, ichor + " of " + kills);
        // These zombies die by /kill and not by a player attack, and the assertion below requires
        // that they add no ichor.
        for (int i = 0; i < 60; i++) {
            host.run("/summon minecraft:zombie 1 64 0");
            host.run("/kill @e[type=minecraft:zombie]");
        }
        assertEquals(ichor, host.run("items").stream().filter(l -> l.contains("zombie_ichor")).count());
    }

    @Test
    void venomFangPoisonsAndSlows() {
        host.run("give monster_gear:venom_fang");
        host.run("/summon minecraft:zombie 1 64 0");
        host.run("attack minecraft:zombie");
        String zombie = out("inspect minecraft:zombie");
        assertTrue(zombie.contains("poison x 3, Duration: 200") && zombie.contains("slowness x 2, Duration: 120")
            && zombie.contains("weakness x 1, Duration: 100"), zombie);
    }

    @Test
    void fullVoidSetHidesAndSpeedsTheWearer() {
        for (String slot : List.of("head", "chest", "legs", "feet")) {
            host.run("join Vera");
            host.run("as Vera");
            // Maps each slot to its piece name, so "head" becomes monster_gear:void_helmet, "feet"
            // becomes void_boots, and so on.
            host.run("wear " + slot + " monster_gear:void_" + Map.of("head", "helmet", "chest", "chestplate", "legs", "leggings", "feet", "boots").get(slot));
        }
        // One tick passes after all four pieces are on, so the set bonus can show up in status.
        host.run("tick");
        String status = out("status");
        assertTrue(status.contains("invisibility") && status.contains("speed") && status.contains("water_breathing"), status);
        host.run("as Dev");
    }

    @Test
    void firstFullLordSetWearerIsBoundOwner() {
        // Dev completes the lord set first and ticks, then Alex does the same. Ownership must stay
        // with the first wearer.
        for (String name : List.of("Dev", "Alex")) {
            host.run("join " + name);
            host.run("as " + name);
            for (String piece : List.of("head helmet", "chest chestplate", "legs leggings", "feet boots")) {
                // Turns "head helmet" into "head monster_gear:lord_helmet".
                host.run("wear " + piece.replace(" ", " monster_gear:lord_"));
            }
            host.run("tick");
        }
        ServerLevel overworld = host.player().serverLevel().getServer().overworld();
        assertEquals("Dev", LordSetRegistry.get(overworld).ownerName());
        String alex = out("status");
        // Alex, who is not the owner, must get resistance at level 3 but no fire_resistance.
        assertTrue(alex.contains("resistance x 3") && !alex.contains("fire_resistance"), alex);
        host.run("as Dev");
    }

    @Test
    void phantomWingsCutTheFallToAQuarter() {
        host.run("join Wren");
        host.run("as Wren");
        host.run("wear chest monster_gear:phantom_wings");
        // A 20-block fall with the wings on must take only 2 health, going from 20.0 to 18.0.
        String fall = out("fall 20");
        host.run("as Dev");
        assertTrue(fall.contains("health 20.0 -> 18.0"), fall);
    }

    @Test
    void hunterElixirGivesItsEffectsAndLeavesABottle() {
        host.run("join Hana");
        host.run("as Hana");
        host.run("give monster_gear:hunter_elixir");
        host.run("use item");
        // Lets 32 ticks pass after "use item" so the drink can finish before status is read.
        host.run("tick 32");
        String status = out("status");
        assertTrue(status.contains("monster_gear.hunter_mark") && status.contains("night_vision") && status.contains("haste"), status);
        // Once the elixir is drunk, the main hand must hold exactly one glass bottle.
        assertEquals("1 minecraft:glass_bottle", host.player().getMainHandItem().toString());
        host.run("as Dev");
    }
}
