package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Area c's final departure, on a server of its own (it builds the citadel the realm tests meet unbuilt). */
class FinalDepartureTest {
    /**
     * Shared by the class; its one test builds the citadel itself.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static int stage() {
        // Stage 1 to 3 counts the relic's confirmations, 4 is the duel and 5 is the player sent
        // home.
        return FinalDeparture.record(host.player()).getInt("Stage");
    }

    /** Takes an item of the open chest menu into the first hotbar slot (the stand-in's chest moves nothing on a shift-click). */
    static void take(int slot) {
        // The first click picks the item up, the second puts it down in menu slot 54.
        run("slot " + slot);
        run("slot 54");
    }

    /** Selects the inventory slot holding the item. */
    static void hold(net.minecraft.world.item.Item item) {
        // If several slots hold the item, the last one found is selected.
        for (int i = 0; i < 36; i++) if (host.player().getInventory().getItem(i).is(item)) run("select " + i);
    }

    @Test
    void relicConfirmedThriceThenTheDuelWonSendsThePlayerHome() {
        run("join Fin");
        run("op 2");
        run("/netsha_state bind confirm");
        run("/netsha_state fragments complete confirm");
        run("tick 20");
        host.player().getInventory().clearContent();
        // the vault answers the ten digits with the relic, taken from its chest
        run("goto -72 64 62");
        // The password is the player's ten-digit number.
        run("message cn.ixvemex.generated.netshafloralboss.NightmareNetwork$Password " + FinaleMemory.identity(host.player()));
        take(13);
        hold(FinalDeparture.RELIC.get());
        assertEquals(FinalDeparture.RELIC.get(), host.player().getMainHandItem().getItem());
        // three confirmations 140 ticks apart; one too early does not count
        run("use item");
        run("tick 20");
        run("use item");
        // The second use came 20 ticks after the first, inside the 140-tick gap, so the stage
        // stays at 1.
        assertEquals(1, stage());
        run("tick 140");
        run("use item");
        // 141 ticks, one past the required gap, so that the last use counts.
        run("tick 141");
        run("use item");
        assertEquals(3, stage());
        // the citadel is rebuilt, then the duel: the arena start, full health, Resistance V
        for (int i = 0; i < 60 && stage() == 3; i++) run("tick 20");
        assertEquals(4, stage());
        assertEquals(RealmTravel.BOSS, host.player().level().dimension());
        assertEquals("(0.5, 161.0, 108.5)", host.player().position().toString());
        assertEquals(4, host.player().getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        // the blade waits in the cache chest; past z 176 the boss comes
        var cache = HiddenEncounter.cachePos(host.player().serverLevel());
        // Two blocks short of the chest's z, facing it.
        run("goto 3 161 " + (cache.getZ() - 2));
        run("use block 3 161 " + cache.getZ());
        take(0);
        hold(FinalDeparture.BLADE.get());
        assertEquals(FinalDeparture.BLADE.get(), host.player().getMainHandItem().getItem());
        // z 198 is past the z 176 line that brings the boss.
        run("goto 0.5 161 198");
        run("tick 20");
        NetshaEntity boss = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n && n.isAlive()) boss = n;
        assertNotNull(boss);
        // only the blade's strike within 4 blocks counts, a tenth of her health each, 20 ticks apart
        // her blows are the engine's to dodge: the player is kept alive
        host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(100000);
        // Ten strikes at a tenth each are needed; 40 rounds give room for strikes that miss, and
        // 21 ticks per round are one more than the 20-tick gap.
        for (int i = 0; i < 40 && boss.isAlive(); i++) {
            host.player().setHealth(host.player().getMaxHealth());
            // She is put 2.5 blocks ahead of the player, facing him (yaw 180), inside the 4-block
            // reach.
            boss.moveTo(0.5, 161, 200.5, 180, 0);
            run("goto 0.5 161 198");
            // her echoes aside, so that the strike finds her
            for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n && n.echo()) n.discard();
            run("attack netsha_floral_boss:netsha");
            run("tick 21");
        }
        assertTrue(!boss.isAlive());
        host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20);
        host.player().setHealth(20);
        // the countdown, the last blast, and the player sent home released
        for (int i = 0; i < 30 && stage() != 5; i++) {
            run("tick 10");
            if (!host.player().isAlive()) run("respawn");
        }
        assertEquals(5, stage());
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, host.player().level().dimension());
        assertTrue(FinalDeparture.done(host.player()));
    }
}
