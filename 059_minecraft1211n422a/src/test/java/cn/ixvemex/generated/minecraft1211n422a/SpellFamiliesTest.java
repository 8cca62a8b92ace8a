/*
 * Integration tests that start one Host for the whole class and drive it with text commands. Each
 * test joins a player, places it at its own x coordinate, unlocks every spell and element, and
 * gives it 5000 mana. It then casts spells through SpellActionPayload command lines and steps
 * ticks. The checks read the inspect output of summoned mobs or the caster, or the translation
 * keys the caster was told. Because the server is shared, tests stay apart by position, and
 * leftover mobs and spell entities are killed or discarded.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The spells the other tests leave, by family, each player at a spot of its own with 5000 mana. */
class SpellFamiliesTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // JUnit creates the temp directory once for the class and deletes it after the last test.
        host = Host.start(dir, true);
    }

    static String run(String line) {
        // Joins all output lines with newlines so tests can search one string with contains or
        // startsWith.
        return String.join("\n", host.run(line));
    }

    /**
     * Prefix of the host command that sends a SpellActionPayload; the words after it give the
     * action and its arguments.
     */
    static final String SPELL = "payload cn.ixvemex.generated.minecraft1211n422a.SpellActionPayload ";

    static void mage(String name, int x) {
        run("join " + name);
        run("goto " + x + " 0 0");
        // Yaw 0 faces +z, so zombies summoned at z 6 stand straight ahead at the caster's height.
        run("look 0 0");
        run("/dimensional_mana unlock_spells " + name);
        run("/dimensional_mana unlock_elements " + name);
        run("/dimensional_mana max_mana " + name + " 5000");
        run("/dimensional_mana mana " + name + " 5000");
    }

    /** Slots and casts a spell (a targeted one at what the view ray finds), then steps the ticks; returns what the caster was told. */
    static String cast(String spell, int ticks) {
        run(SPELL + "assign " + spell + " -1");
        String told = run(SPELL + "cast - 0");
        // Only replies containing targeting_started get the select and confirm steps. Their
        // replies are appended so callers see every message.
        if (told.contains("targeting_started")) told += run(SPELL + "target_select - 0") + run(SPELL + "target_confirm - 0");
        return told + run("tick " + ticks);
    }

    /** Discards what a spell left around the current player (its stones, orbs, summons and drops). */
    static void sweep() {
        // Searches 48 blocks around the player's block and discards every non-player entity, so
        // the next round starts without leftovers.
        host.server().overworld().getEntities((Entity) null, new AABB(host.player().blockPosition()).inflate(48), e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /**
     * Kills by type, so mobs left from earlier rounds go too; other spell entities are left to
     * sweep.
     */
    static void clear() {
        run("/kill @e[type=minecraft:zombie]");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void theBasicBoltsHurtTheEnemyAhead() {
        mage("Ann", 400);
        // Each spell gets a fresh zombie 6 blocks ahead and 80 ticks to land before the check.
        for (String spell : new String[] {"fireball", "water_bolt", "ice_spike", "electric_shock", "wind_blade", "thorns", "sharp_edge", "light_bolt", "poison_bolt"}) {
            run("/summon minecraft:zombie 400 0 6");
            cast(spell, 80);
            String zombie = run("inspect minecraft:zombie");
            // Passes unless the output starts with full health 20.0/20.0, so any damage counts as
            // a hit.
            assertFalse(zombie.startsWith("minecraft:zombie: health 20.0/20.0"), spell + ": " + zombie);
            clear();
        }
    }

    @Test
    void theBasicWardsGuardTheCaster() {
        mage("Ben", 460);
        // Pitch -90 points the view straight up, so no mob is in view for these self-cast spells.
        run("look 0 -90");
        cast("stone_armor", 50);
        cast("arcane_surge", 150);
        cast("arcane_ward", 100);
        String me = run("inspect Ben");
        assertTrue(me.contains("effect.minecraft.absorption x 3") && me.contains("effect.dimensional_mana.arcane_surge"), me);
        assertEquals(10, host.player().getAttributeValue(Attributes.ARMOR), "stone armour");
        // Iron wall is expected to raise armour from 10 to 22, which is 12 on top of stone armour.
        cast("iron_wall", 60);
        assertEquals(22, host.player().getAttributeValue(Attributes.ARMOR), "and the iron wall");
    }

    @Test
    void theTargetedControlsAndCursesFallOnTheMobInView() {
        mage("Cat", 520);
        // Each pair is a spell and the text that must follow "effect." in the zombie's inspect
        // output.
        for (String[] spell : new String[][] {{"static_field", "minecraft.slowness x 10"}, {"resonance", "minecraft.slowness x 10"}, {"mud_swamp", "dimensional_mana.mud_swamp"}, {"flame_cage", "dimensional_mana.fire_vulnerability"}}) {
            run("/summon minecraft:zombie 520 0 6");
            cast(spell[0], 70);
            String zombie = run("inspect minecraft:zombie");
            assertTrue(zombie.contains("effect." + spell[1]), spell[0] + ": " + zombie);
            clear();
        }
        run("/summon minecraft:zombie 520 0 6");
        // The husk is sqrt(2*2 + 1*1), about 2.24 blocks, from the zombie, so both stand inside
        // rockfall's radius of 3.
        run("/summon minecraft:husk 522 0 7");
        cast("rockfall", 70);
        for (String mob : new String[] {"minecraft:zombie", "minecraft:husk"})
            assertFalse(run("inspect " + mob).contains("health 20.0/20.0"), "rockfall within 3: " + mob);
        clear();
    }

    @Test
    void theLaterStrikesHurtTheEnemiesAhead() {
        mage("Dan", 580);
        for (String spell : new String[] {"flame_slash", "gale_slashes", "shattering_sound", "venom_heart", "rock_orbs"}) {
            run("/summon minecraft:zombie 580 0 6");
            // The cast replies are kept and added to the failure message to show why a spell
            // missed.
            String told = cast(spell, 170);
            String zombie = run("inspect minecraft:zombie");
            assertFalse(zombie.startsWith("minecraft:zombie: health 20.0/20.0"), spell + ": " + zombie + told);
            clear();
        }
    }

    @Test
    void theLaterWardsAndSensesTellTheCaster() {
        mage("Eli", 640);
        run("look 0 -90");
        assertTrue(cast("mana_sense", 110).contains("message.dimensional_mana.mana_sense_cast["));
        assertTrue(cast("mana_tide", 210).contains("message.dimensional_mana.mana_tide_cast[16, 16]"));
        assertTrue(cast("volt_state", 60).contains("message.dimensional_mana.volt_state_cast[12]"));
        assertTrue(cast("light_shelter", 70).contains("message.dimensional_mana.light_shelter_cast[1, 40]"));
        String me = run("inspect Eli");
        assertTrue(me.contains("effect.dimensional_mana.volt_state") && me.contains("effect.dimensional_mana.light_shelter"), me);
    }

    @Test
    void theChargedSpellsTakeTheirAltAttackAdds() {
        // Each row holds a spell, the add action sent while it charges, and a message fragment
        // proving the add landed. Fragments ending at an open bracket match only the first
        // argument.
        String[][] adds = {{"subzero_domain", "domain_layer", "subzero_added[1, 12]"}, {"blazing_sun", "sun_charge", "blazing_sun_charged[1, 18]"},
                {"thunder_tempest", "tempest_add", "thunder_tempest_extra[1"}, {"radiant_rift", "light_charge", "radiant_rift_charge[1, 6]"},
                {"soul_chord", "sonic_add", "soul_chord_add[1, 2]"}, {"myriad_meteors", "meteor_add", "meteor_added[4, 48"}, {"multi_barrier_ray", "barrier_add", "barrier_added[2, 9]"}};
        for (int i = 0; i < adds.length; i++) {
            // Each spell gets a fresh player 100 blocks further along x, starting at 1000, so
            // charges and their entities do not overlap.
            mage("Add" + i, 1000 + 100 * i);
            cast(adds[i][0], 0);
            String told = "";
            // Up to 20 rounds, each 10 ticks plus one add action (200 ticks at most), stopping as
            // soon as the expected message appears.
            for (int t = 0; t < 20 && !told.contains(adds[i][2]); t++) told += run("tick 10") + run(SPELL + adds[i][1] + " - 0");
            assertTrue(told.contains("message.dimensional_mana." + adds[i][2]), adds[i][0] + ": " + told);
            // The long wait lets the charged spell run out before its entities are swept.
            run("tick 400");
            sweep();
        }
    }

    @Test
    void theSustainedSpellsEndWhenCastAgain() {
        // Each row is a sustained spell and the message its second cast must produce.
        String[][] ends = {{"abyss_dragon_strike", "abyss_dragon_cancelled"}, {"ten_thousand_swords", "ten_thousand_swords_end"}, {"venom_night", "venom_night_stop["},
                {"wind_burial_corridor", "wind_burial_cross["}, {"myriad_meteors", "meteor_throw[3]"}, {"blazing_sun", "blazing_sun_released[0]"},
                {"endless_bankai", "endless_bankai_active"}};
        for (int i = 0; i < ends.length; i++) {
            mage("End" + i, 1000 + 100 * i);
            // These casters share x positions with the charged-spell test, so z 100 keeps them 100
            // blocks away from those.
            run("goto " + (1000 + 100 * i) + " 0 100");
            cast(ends[i][0], 130);
            // A second cast on the same slot ends or releases the running spell, and its reply
            // must carry the end message.
            assertTrue(run(SPELL + "cast - 0").contains("message.dimensional_mana." + ends[i][1]), ends[i][0]);
            run("tick 200");
            sweep();
        }
    }

    @Test
    void aSonicWaveHitsWhatIsNearAndThornVinesWhatIsBehind() {
        mage("Fay", 700);
        // The zombie stands 3 blocks ahead, inside the 4-block reach the failure message names.
        run("/summon minecraft:zombie 700 0 3");
        cast("sonic_wave", 60);
        assertFalse(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 20.0/20.0"), "within 4");
        clear();
        // z -6 lies behind a caster facing +z.
        run("/summon minecraft:zombie 700 0 -6");
        cast("thorn_impale", 100);
        assertFalse(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 20.0/20.0"), "the vines fan out behind");
        clear();
    }

    @Test
    void theHealsMendTheCasterWithNothingInView() {
        mage("Gil", 760);
        run("look 0 -90");
        for (String spell : new String[] {"moisture", "purifying_light", "spring_return"}) {
            // The fall hurts the player first, so a heal shows as a rise in health.
            run("fall 12");
            float hurt = host.player().getHealth();
            cast(spell, 90);
            // Any increase passes; the amount healed is not checked.
            assertTrue(host.player().getHealth() > hurt, spell);
        }
    }
}
