/*
 * Starts the host without Cataclysm's classes and checks that the particle bridge degrades. The
 * engine still records each compat options object it is given, yet createParticle returns null for
 * both; startup reports a failed bind and 0 of 10 record targets resolved; and the drop warning is
 * printed once although two particles were dropped. System.err is swapped for a capture stream
 * around the start and both calls, and the finally restores it even if an assertion inside fails.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The part on the client alone: the build runs this class without the Cataclysm stand-in and somakespells' mixin config. */
class WithoutCataclysmTest {
    @Test
    void providersDropTheParticlesAndWarnOnce(@TempDir Path dir) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        try {
            Host.start(dir, true);
            assertNull(engine.createParticle(new LightningParticle$OrbData(1, 2, 3), 1, 2, 3, 0, 0, 0));
            assertNull(engine.createParticle(new RingParticle$RingData(0F, 0F, 20, 1, 2, 3, 1F, 2F, false, 3), 1, 2, 3, 0, 0, 0));
        } finally {
            System.setErr(err);
        }
        String log = captured.toString();
        assertTrue(log.contains("cannot bind com.github.L_Ender.cataclysm.client.particle.Options.LightningParticleOptions"), log);
        assertTrue(log.contains("particle bridge active (0 of 10 record targets resolved)"), log);
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
        // counts occurrences even when the phrase ends the log. One warning gives two pieces.
        assertEquals(1, log.split("compat particles will be dropped silently", -1).length - 1, log);
        assertEquals(List.of(LightningParticle$OrbData.class, RingParticle$RingData.class),
            engine.created.stream().map(c -> c.options().getClass()).toList());
    }

    @Test
    void somakespellsIsNotSeenOnAPlainStart() {
        assertFalse(SomakeGlowCompat.active());
    }
}
