/*
 * Tests the sword case through one Host shared by all tests, with both client and server running.
 * It covers wearing the case as a charm curio, the flight toggle key, swings that launch a hotbar
 * sword at a zombie and bring it back, and the login hint. flightOn toggles only when the worn
 * case's tag reads off, so each launch test starts in flight mode whatever an earlier test left.
 * summonZombie discards older zombies first, so each health check sees one fresh zombie at full
 * health.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side runs too (key, swing, Better Combat's hint); Better Combat's stand-in is loaded. */
class SwordCaseTest {
    /**
     * The key press that flips flight mode on the client and sends the toggle to the server.
     */
    private static final String TOGGLE = "key key.mod_curios_mod_curios_ap.toggle_flight";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    private static ItemStack worn() {
        // Throws if no case is worn, so callers put the charm on first.
        return SwordCaseLogic.equippedCase(host.player()).orElseThrow();
    }

    private static void flightOn() {
        host.run("curio charm mod_curios_mod_curios_ap:jianxia");
        // Toggles only when the tag is off. An unconditional press would turn flight off if it was
        // already on.
        if (!SwordCaseLogic.flightFlagOf(worn())) {
            host.run(TOGGLE);
        }
    }

    /** A zombie 5 blocks away, the only live one (an earlier test's is taken away). */
    private static LivingEntity summonZombie() {
        // Collects the zombies into a list before discarding them, so the entity collection is not
        // changed while it is being streamed.
        host.player().serverLevel().getAllEntities().stream().filter(e -> e.getType().toString().contains("zombie")).toList().forEach(Entity::discard);
        host.run("/summon zombie ~5 ~ ~");
        return (LivingEntity) host.player().serverLevel().getAllEntities().stream()
            .filter(e -> e.getType().toString().contains("zombie")).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void caseWornAsCurioShowsItsModeInTheTooltip() {
        // Putting air in the charm slot removes the case, so hasCaseEquipped must report false.
        host.run("curio charm minecraft:air");
        assertFalse(SwordCaseLogic.hasCaseEquipped(host.player()));
        host.run("curio charm mod_curios_mod_curios_ap:jianxia");
        assertTrue(SwordCaseLogic.hasCaseEquipped(host.player()));
        host.run("give mod_curios_mod_curios_ap:jianxia");
        // The tooltip shows flight off together with "5%", which matches the 0.05 melee default as
        // formatPercent writes it.
        assertEquals(List.of("[tooltip] item.mod_curios_mod_curios_ap.jianxia", "[tooltip] item.mod_curios_mod_curios_ap.jianxia.desc",
            "[tooltip] item.mod_curios_mod_curios_ap.jianxia.flight.off[5%]", "[tooltip] item.mod_curios_mod_curios_ap.jianxia.tip"),
            host.run("tooltip"));
    }

    @Test
    void keyFlipsFlightOnClientAndServer() {
        host.run("curio charm mod_curios_mod_curios_ap:jianxia");
        boolean before = SwordCaseLogic.flightFlagOf(worn());
        host.run(TOGGLE);
        assertEquals(!before, SwordCaseLogic.flightFlagOf(worn()));
        // The client flag must agree with the server's tag after each press.
        assertEquals(!before, SwordCaseLogic.isFlightEnabled(null));
        host.run(TOGGLE);
        assertEquals(before, SwordCaseLogic.flightFlagOf(worn()));
        assertEquals(before, SwordCaseLogic.isFlightEnabled(null));
    }

    @Test
    void swingLaunchesTheSwordWhichHitsAndComesBack() {
        flightOn();
        host.run("give diamond_sword");
        host.run("hold none 13");
        LivingEntity zombie = summonZombie();
        host.run("swing");
        // The swing must empty slot 0 right away.
        assertTrue(host.player().getInventory().items.get(0).isEmpty());
        // While the sword is flying, its home slot 0 must be the only deployed slot.
        assertEquals(java.util.Set.of(0), SwordCaseLogic.deployedSlots(host.player()));
        // Forty ticks give the sword time to hit and return. A 7-damage hit leaves the 20-health
        // zombie at 13.
        host.run("tick 40");
        // a diamond sword's attack damage: 1 + 6
        assertEquals(13.0F, zombie.getHealth());
        // The sword must land back in its home slot 0, and no sword may still count as deployed.
        assertEquals(Items.DIAMOND_SWORD, host.player().getInventory().items.get(0).getItem());
        assertTrue(SwordCaseLogic.deployedSlots(host.player()).isEmpty());
    }

    @Test
    void anIronSwordLaunchesAndHitsForItsDamage() {
        flightOn();
        host.run("give iron_sword");
        host.run("hold none 13");
        LivingEntity zombie = summonZombie();
        host.run("swing");
        host.run("tick 40");
        // 1 + the iron sword's 5
        assertEquals(14.0F, zombie.getHealth());
    }

    @Test
    void noVolleyWithFlightOff() {
        flightOn();
        // flightOn followed by one toggle leaves flight mode off.
        host.run(TOGGLE);
        host.run("give diamond_sword");
        host.run("hold none 13");
        host.run("swing");
        // With flight off, the swing must leave the sword in slot 0.
        assertEquals(Items.DIAMOND_SWORD, host.player().getInventory().items.get(0).getItem());
    }

    @Test
    void betterCombatHintAfterLogin() {
        // the other tests tick the client fewer than 60 times in all
        assertTrue(host.run("hold none 60").contains("[Dev client] message.mod_curios_mod_curios_ap.bc_compat"));
    }
}
