package cn.ixvemex.generated.netherarmy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of netherarmy, from the console. */
class NetherArmyTest {
    static Host host;
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        server = host.server();
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void startLogsAndTheLegionTabHoldsTheGeardleFirst() {
        String tab = run("tab netherarmy:nether_legion");
        assertTrue(tab.contains("netherarmy:geardle"), tab);
        assertTrue(tab.indexOf("netherarmy:geardle") < tab.indexOf("netherarmy:royal_longsword"), tab);
        assertTrue(!tab.contains("netherarmy:mesmerizer_orb"), tab);
    }

    @Test
    void spellCardRulesCancelsTheHoldersMeleeDamage() {
        run("join Alex");
        run("as Dev");
        run("effect netherarmy:spell_card_rules 60");
        run("attack Alex");
        var alex = server.getPlayerList().getPlayerByName("Alex");
        assertEquals(alex.getMaxHealth(), alex.getHealth());
    }

    @Test
    void rebellionLocksTheSelectedHotbarSlot() {
        run("as Dev");
        run("select 3");
        run("effect netherarmy:rebellion 10");
        run("tick 1");
        var tag = host.player().getPersistentData();
        assertTrue(tag.contains("generated_mod_rebellion_locked_slot"), tag.toString());
        assertEquals(3, tag.getInt("generated_mod_rebellion_locked_slot"));
        run("effect netherarmy:rebellion 0");
    }

    @Test
    void aReactorPlacedOutsideTheNetherActivatesItsChunk() {
        run("as Dev");
        run("place stone 0 63 0");
        run("give netherarmy:nether_reactor_core");
        String placed = run("use block 0 63 0");
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(0, 64, 0);
        ReactorChunkState state = ReactorChunkState.get(server.overworld(), pos);
        assertTrue(state.hasActiveReactor(pos), placed);
        assertTrue(state.targetBiome(pos) != null);
    }

    @Test
    void witherMaxHealthIsDoubledByTheMixin() {
        assertEquals(600.0, net.minecraft.world.entity.boss.wither.WitherBoss.createAttributes().build()
            .getBaseValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH));
    }

    @Test
    void geardleOnForcesHardAndFailsTwice() {
        run("as Dev");
        run("op 2");
        String first = run("/geardle on");
        assertEquals(Difficulty.HARD, server.overworld().getDifficulty(), first);
        assertTrue(GeardleHandler.isApocalypse(host.player()), first);
        String second = run("/geardle on");
        assertTrue(!second.equals(first), second);
    }
}
