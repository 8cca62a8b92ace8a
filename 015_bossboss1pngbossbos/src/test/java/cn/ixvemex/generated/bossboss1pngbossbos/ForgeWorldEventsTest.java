package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge world events the stand-ins post, as the part's handlers hear them. */
class ForgeWorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void aNewLibrarianOffersThePalmManualFromItsNoviceTrades() {
        host.run("/summon minecraft:villager 2 0 0 {VillagerData:{profession:\"minecraft:librarian\"}}");
        Villager villager = host.player().level().getEntitiesOfClass(Villager.class, host.player().getBoundingBox().inflate(5)).get(0);
        // no one has touched it: its offers are its job's level 1 trades
        assertEquals(1, villager.getOffers().size());
        assertEquals(GeneratedMod.TATHAGATA_PALM_MANUAL.get(), villager.getOffers().get(0).getResult().getItem());
    }
}
