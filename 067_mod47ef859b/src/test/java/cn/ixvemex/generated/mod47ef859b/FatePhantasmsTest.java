package cn.ixvemex.generated.mod47ef859b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of mod_47ef859b, from the console as a player drives them. */
class FatePhantasmsTest {
    static Host host;
    static MinecraftServer server;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(tmp, true);
        server = host.server();
    }

    @BeforeEach
    void asDev() {
        run("as Dev");
        run("op 2");
        // a cinematic of an earlier test is cancelled (Backspace)
        run("key key.mod_47ef859b.cancel_cinematic");
        host.player().getInventory().clearContent();
        host.player().removeAllEffects();
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void startListsTheTabAndWritesTheConfig() {
        String tab = run("tab mod_47ef859b:fate_phantasms");
        for (String id : new String[] {"ea_sword", "ea_key", "excalibur", "records_of_king_arthur", "rhongomyniad",
                "lion_king_rhongomyniad", "ishtar_maanna", "rin_pendant", "kanshou_bakuya", "emiya_black_bow"}) {
            assertTrue(tab.contains("mod_47ef859b:" + id), tab);
        }
        assertTrue(Files.exists(dir.resolve("config/mod_47ef859b-common.toml")));
    }

    @Test
    void heldWeaponsGiveTheirEffects() {
        run("give mod_47ef859b:ea_sword");
        run("tick 1");
        assertEquals(2, host.player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        host.player().getInventory().clearContent();
        run("give mod_47ef859b:excalibur");
        run("tick 5");
        assertEquals(2, host.player().getEffect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void stageKeyReleasesRhongomyniad() {
        run("give mod_47ef859b:rhongomyniad");
        String said = run("key key.mod_47ef859b.add_stage_toggle");
        assertEquals(1, host.player().getMainHandItem().get(ModDataComponents.ADD_STAGE.get()), said);
    }

    @Test
    void enumaElishPinsTheCasterUntilItEnds() {
        run("give mod_47ef859b:ea_sword");
        run("use item");
        run("tick 10");
        ServerPlayer dev = host.player();
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        assertTrue(dev.isNoGravity());
        run("tick " + EaCinematicState.TOTAL_TICKS);
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        assertFalse(dev.isNoGravity());
    }

    @Test
    void venusLiftsTheCasterAndTheCancelKeyStopsIt() {
        run("give mod_47ef859b:ishtar_maanna");
        double y = host.player().getY();
        run("use item");
        run("tick 40");
        assertTrue(IshtarVenusManager.isInvincible(host.player().getUUID()));
        assertTrue(host.player().getY() > y + 5, "y " + host.player().getY());
        assertTrue(run("key key.mod_47ef859b.cancel_cinematic").contains("已取消寶具過場演出"));
        assertFalse(IshtarVenusManager.isInvincible(host.player().getUUID()));
    }

    @Test
    void eaSwordMeleeHitKillsAnUnarmouredPlayer() {
        run("join Alex");
        ServerPlayer alex = server.getPlayerList().getPlayerByName("Alex");
        alex.setHealth(alex.getMaxHealth());
        run("as Dev");
        run("give mod_47ef859b:ea_sword");
        run("tick 1");
        String said = run("attack Alex");
        assertEquals(0.0F, alex.getHealth(), said + " health " + alex.getHealth());
    }

    @Test
    void gameRuleStopsCarving() {
        assertTrue(NoblePhantasmDestruction.isTerrainDestructionAllowed(host.player().level()));
        run("/gamerule noblePhantasmTerrainDestruction false");
        assertFalse(NoblePhantasmDestruction.isTerrainDestructionAllowed(host.player().level()));
        run("/gamerule noblePhantasmTerrainDestruction true");
    }

    @Test
    void gateOfBabylonOpensAndFires() {
        run("give mod_47ef859b:ea_key");
        assertTrue(run("hud").contains("王之財寶 · gate.volley.medium(15~25)"));
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 6");
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 60");
        String killed = run("/kill @e[type=mod_47ef859b:gate_projectile]");
        assertTrue(killed.contains("commands.kill.success"), killed);
    }

    @Test
    void eaKeySummonsTheSword() {
        run("give mod_47ef859b:ea_key");
        run("use item");
        run("tick 215");
        run("use entity mod_47ef859b:ea_summoning");
        run("tick 158");
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.EA_SWORD.get()), host.player().getMainHandItem().toString());
        // the client's finale overlay (it locks the keys) plays out on client ticks
        run("hold none 200");
    }

    static boolean halving;

    @Test
    void skillDamageGoesThroughAHalvingHandler() {
        run("join Bea");
        ServerPlayer bea = server.getPlayerList().getPlayerByName("Bea");
        run("as Dev");
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            if (halving) {
                event.setAmount(event.getAmount() / 2.0F);
            }
        });
        halving = true;
        try {
            DamagePenetration.hurt(bea, host.player().damageSources().playerAttack(host.player()), 10.0F);
        } finally {
            halving = false;
        }
        assertEquals(bea.getMaxHealth() - 10.0F, bea.getHealth(), 0.01F);
    }
}
