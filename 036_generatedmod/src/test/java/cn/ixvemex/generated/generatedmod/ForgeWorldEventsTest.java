/*
 * Checks that a sound tied to a summoned zombie reaches the client as a wave whose source entity
 * id is that zombie's.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge world events the stand-ins post, as the part's handlers hear them. */
class ForgeWorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void aSoundPlayedAtAZombieIsHeardAsTheZombies() throws Exception {
        host.run("/summon minecraft:zombie 10 0 0");
        Zombie zombie = host.player().level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(20)).get(0);
        // The sound is given the zombie's entity type instead of coordinates; the assertion below
        // checks that the wave's source id matches the zombie.
        host.run("sound minecraft:entity.zombie.ambient minecraft:zombie");
        host.run("tick 2");
        // Reads the client's recorded waves through the reflective helper shared with
        // SoundprintTest.
        List<SoundWave> waves = SoundprintTest.clientField("waves");
        assertEquals(zombie.getId(), waves.get(0).sourceEntityId());
    }
}
