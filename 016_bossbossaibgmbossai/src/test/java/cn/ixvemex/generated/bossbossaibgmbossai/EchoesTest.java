/*
 * Drives the terraria_echoes mod through one host started for the whole class. Each test sends
 * text commands through run, reads entities back through near, and asserts on the joined command
 * output, entity state or player state. The host, world and player are shared by every test. So a
 * test that summons a boss, equips a curio or hurts the player clears, unequips or heals at the
 * end, which keeps later tests' entity counts and health checks valid. World time is set before
 * every night-only step instead of trusting what an earlier test left behind.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod on the stand-in host with its client side: one start for all the jobs. */
class EchoesTest {
    /**
     * Shared by all tests; set once in start before any test runs.
     */
    static Host host;
    /**
     * The temp directory the host runs in; the mod's config file is written under it, which
     * configFileHoldsTheCatalogKeys reads back.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path temp) {
        dir = temp;
        host = Host.start(dir, true);
    }

    /**
     * Joins the output lines with newlines, so a one-line reply compares directly against a single
     * expected string.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static <T extends Entity> List<T> near(Class<T> type) {
        // The search box is the player's block grown by 96 on every side, and only living entities
        // pass, so discarded or dead ones drop out of the result at once.
        return host.player().serverLevel().getEntitiesOfClass(type, new AABB(host.player().blockPosition()).inflate(96), Entity::isAlive);
    }

    @Test
    void tabListsTheModsItems() {
        // The expected string fixes both the tab's members and their order; adding or reordering
        // an item in the tab breaks this check.
        assertEquals("Tab terraria_echoes:echoes: terraria_echoes:prismatic_sigil, terraria_echoes:rainbow_relic, terraria_echoes:lacewing_bottle, "
            + "terraria_echoes:prismatic_lacewing_spawn_egg, terraria_echoes:prismatic_shard, terraria_echoes:lihzahrd_altar, "
            + "terraria_echoes:lihzahrd_power_cell, terraria_echoes:guardian_heart, terraria_echoes:mobius_ring, terraria_echoes:sunstone, "
            + "terraria_echoes:renewal_band, terraria_echoes:avenger_emblem, terraria_echoes:solar_fragment, terraria_echoes:echo_ingot",
            run("tab terraria_echoes:echoes"));
    }

    @Test
    void configFileHoldsTheCatalogKeys() throws Exception {
        String toml = Files.readString(dir.resolve("config/terraria_echoes.toml"));
        // The whole file is passed as the failure message so a mismatch shows what was written.
        assertTrue(toml.contains("phaseTwoHealthRatio = 0.7"), toml);
        assertTrue(toml.contains("sigilTriggerKey = \"jump\""));
        assertTrue(toml.contains("[content.crystal]"));
    }

    @Test
    void summonCallsTheEmpressOnceAtNightAndPhaseSetsHerHealth() {
        // Time 1000 is daytime here, so the night-only summon must refuse; 14000 then lets it
        // through.
        run("/time set 1000");
        assertEquals("[Dev] command.terraria_echoes.need_night", run("/terraria_echoes summon night"));
        run("/time set 14000");
        assertEquals("[Dev] command.terraria_echoes.summoned_night", run("/terraria_echoes summon night"));
        // A second summon while she is alive reports the existing boss instead of spawning
        // another, so near(...).get(0) finds exactly one.
        assertEquals("[Dev] command.terraria_echoes.existing", run("/terraria_echoes summon"));
        EmpressEntity boss = near(EmpressEntity.class).get(0);
        assertEquals(600.0F, boss.getMaxHealth());
        run("/terraria_echoes phase 2");
        // Phase 2 must leave her at 330 of her 600 maximum.
        assertEquals(330.0F, boss.getHealth(), 0.01F);
        assertEquals("[Dev] command.terraria_echoes.attack_failed", run("/terraria_echoes attack nothing"));
        // The reply carries the number of bosses removed, one here.
        assertEquals("[Dev] command.terraria_echoes.clear[1]", run("/terraria_echoes clear"));
        // One tick lets the removal take effect before the phase command looks for her and reports
        // her missing.
        run("tick 1");
        assertEquals("[Dev] command.terraria_echoes.missing", run("/terraria_echoes phase 1"));
    }

    @Test
    void sheTakesNothingWhileArrivingAndAtMost24AHitAfter() {
        run("/time set 14000");
        run("/terraria_echoes summon night");
        EmpressEntity boss = near(EmpressEntity.class).get(0);
        // A 1000-point hit during her arrival must leave her at full 600 health.
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 1000.0F);
        assertEquals(600.0F, boss.getHealth());
        // Seventy ticks carry her past the arrival window, after which damage lands but is capped.
        run("tick 70");
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 1000.0F);
        // The hit must land (below 600) yet take off no more than 24, even though 1000 was dealt.
        assertTrue(boss.getHealth() < 600.0F && boss.getHealth() >= 600.0F - 24.0F, "health " + boss.getHealth());
        run("/terraria_echoes clear");
        run("tick 1");
    }

    @Test
    void aBrokenCrystalWeakensHer() {
        run("/time set 14000");
        run("/terraria_echoes summon night");
        // Two ticks give the boss time to spawn her four crystals.
        run("tick 2");
        List<LightCrystalEntity> crystals = near(LightCrystalEntity.class);
        assertEquals(4, crystals.size());
        EmpressEntity boss = near(EmpressEntity.class).get(0);
        LightCrystalEntity crystal = crystals.get(0);
        // A 30-point player hit breaks a crystal; the broadcast message carries 12.0 as its
        // argument.
        crystal.hurt(host.player().damageSources().playerAttack(host.player()), 30.0F);
        assertTrue(host.player().messages.stream().anyMatch(m -> m.contains("message.terraria_echoes.crystal_broken[12.0]")), host.player().messages.toString());
        // Breaking one crystal weakens her for 240 ticks and leaves 3 of the 4 crystals counted.
        assertEquals(240, boss.weakTicks());
        assertEquals(3, boss.crystalCount());
        run("/terraria_echoes clear");
        // Clearing the boss removes her crystals too.
        assertTrue(near(LightCrystalEntity.class).isEmpty());
    }

    @Test
    void aBottledLacewingIsReleasedOnABlock() {
        run("/summon terraria_echoes:prismatic_lacewing 2 0 2");
        run("give minecraft:glass_bottle");
        // Using an empty glass bottle on the lacewing captures it: the hand now holds the mod's
        // bottle and the lacewing is gone from the world.
        run("use entity terraria_echoes:prismatic_lacewing");
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.LACEWING_BOTTLE.get()));
        assertTrue(near(PrismaticLacewingEntity.class).isEmpty());
        run("place minecraft:stone 3 0 3");
        // Using the filled bottle on the stone block releases the lacewing and gives the empty
        // glass bottle back.
        run("use block 3 0 3");
        assertTrue(host.player().getMainHandItem().is(Items.GLASS_BOTTLE));
        PrismaticLacewingEntity lacewing = near(PrismaticLacewingEntity.class).get(0);
        // x 3.5 is the centre of the clicked block at x 3.
        assertEquals(3.5, lacewing.getX());
        // Discarded directly so the lacewing does not linger into other tests.
        lacewing.discard();
    }

    @Test
    void aLacewingsDeathCallsTheEmpress() {
        run("/time set 14000");
        run("/summon terraria_echoes:prismatic_lacewing 4 0 4");
        PrismaticLacewingEntity lacewing = near(PrismaticLacewingEntity.class).get(0);
        // Ten points kill the lacewing at night, and its death must summon the empress.
        lacewing.hurt(host.player().damageSources().playerAttack(host.player()), 10.0F);
        EmpressEntity boss = near(EmpressEntity.class).get(0);
        // She appears at z 14.0, ten blocks past the lacewing's z of 4.
        assertEquals(14.0, boss.getZ());
        run("/terraria_echoes clear");
    }

    @Test
    void aPowerCellOnTheAltarWakesTheGolemWhichStrikes() {
        // Five stone blocks are placed before the altar and power cell are used.
        for (String at : new String[] {"6 0 3", "5 0 2", "7 0 2", "5 0 4", "7 0 4"}) run("place minecraft:stone " + at);
        run("place terraria_echoes:lihzahrd_altar 0 0 3");
        run("give terraria_echoes:lihzahrd_power_cell");
        assertTrue(run("use block 0 0 3").contains("message.terraria_echoes.golem_summoned"));
        // The power cell is used up from the main hand.
        assertTrue(host.player().getMainHandItem().isEmpty());
        run("tick 100");
        assertEquals("[Dev] command.terraria_echoes.golem_attack[attack.terraria_echoes.golem.punch]", run("/terraria_echoes golem attack punch"));
        // Ticks one at a time, at most 60, stopping as soon as the golem's punch has hurt the
        // player.
        for (int i = 0; i < 60 && host.player().getHealth() == 20.0F; i++) run("tick 1");
        assertTrue(host.player().getHealth() < 20.0F);
        assertEquals("[Dev] command.terraria_echoes.golem_attack_failed", run("/terraria_echoes golem attack nothing"));
        assertEquals("[Dev] command.terraria_echoes.golem_clear[1]", run("/terraria_echoes golem clear"));
        // Restores full health so later tests start from 20.
        host.player().setHealth(20.0F);
    }

    @Test
    void theGuardianHeartChargesALayerAndSpendsItOnAHit() {
        host.player().setHealth(20.0F);
        run("curio curio terraria_echoes:guardian_heart");
        // 120 ticks of wearing the heart charge one layer.
        run("tick 120");
        net.minecraft.world.entity.monster.Zombie zombie = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, host.player().serverLevel());
        // in the air: the grounded 0.9 does not count, so 10 x 0.65 (a layer spent)
        host.player().setOnGround(false);
        host.player().hurt(host.player().damageSources().mobAttack(zombie), 10.0F);
        // 10 x 0.65 = 6.5 taken, leaving 13.5, and the stored Layers count falls to 0.
        assertEquals(20.0F - 6.5F, host.player().getHealth(), 0.01F);
        assertEquals(0, host.player().getPersistentData().getCompound("terraria_echoes:guardian_heart").getInt("Layers"));
        host.player().hurt(host.player().damageSources().mobAttack(zombie), 10.0F);
        // With no layer left the second 10-point hit lands in full: 20 - 6.5 - 10 = 3.5.
        assertEquals(20.0F - 6.5F - 10.0F, host.player().getHealth(), 0.01F);
        run("curio curio minecraft:air");
        host.player().setHealth(20.0F);
    }

    @Test
    void theMobiusRingDoublesEveryFifthAttack() {
        run("curio ring terraria_echoes:mobius_ring");
        net.minecraft.world.entity.monster.Zombie zombie = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, host.player().serverLevel());
        float[] dealt = new float[5];
        // Five 1-point hits with a tick between each; only the fifth is doubled to 2.
        for (int i = 0; i < 5; i++) {
            float before = zombie.getHealth();
            zombie.hurt(host.player().damageSources().playerAttack(host.player()), 1.0F);
            dealt[i] = before - zombie.getHealth();
            run("tick 1");
        }
        assertEquals("[1.0, 1.0, 1.0, 1.0, 2.0]", java.util.Arrays.toString(dealt));
        run("curio ring minecraft:air");
    }

    @Test
    void theSigilPutsALightStepUnderAJumpingPlayer() {
        run("curio charm terraria_echoes:prismatic_sigil");
        // the server looks at the worn curios once a tick
        run("tick 1");
        // Jump, hold the jump key for two ticks, then release; exactly one light step must appear.
        run("jump");
        run("hold key.jump 2");
        run("hold none");
        assertEquals(1, near(LightStepEntity.class).size());
        run("curio charm minecraft:air");
    }
}
