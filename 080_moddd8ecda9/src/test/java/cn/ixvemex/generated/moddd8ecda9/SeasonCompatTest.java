package cn.ixvemex.generated.moddd8ecda9;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.moddd8ecda9.client.BlockableWaterDropParticle;
import host.Host;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sereneseasons.season.SeasonHooks;

/** The part on the client, with the Serene Seasons stand-in on the class path. */
class SeasonCompatTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void nullBiomeIsAskedAtThePlayerOnTheClientOnly() {
        // Gives the client level a Biome built with false, so the null-biome client call below is
        // expected to answer false.
        Minecraft.getInstance().level.biome = new Biome(false);
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Captures System.out around the call to catch the patch message. The finally block
        // restores the original stream even if the call throws.
        System.setOut(new PrintStream(captured, true));
        boolean client;
        try {
            client = SeasonHooks.hasPrecipitationSeasonal(Minecraft.getInstance().level, null);
        } finally {
            System.setOut(out);
        }
        assertFalse(client);
        // With a null biome, the server overworld must still answer true.
        assertTrue(SeasonHooks.hasPrecipitationSeasonal(host.server().overworld(), null));
        // An explicit biome built with true must answer true on the client.
        assertTrue(SeasonHooks.hasPrecipitationSeasonal(Minecraft.getInstance().level, Holder.direct(new Biome(true))));
        // The captured output must name both the patched class and the mixin that patched it.
        assertTrue(captured.toString().contains("[bfc] patched sereneseasons.season.SeasonHooks via "
            + "cn.ixvemex.generated.moddd8ecda9.mixin.SeasonHooksNullBiomeMixin"), captured.toString());
    }

    /** The plugin's lines as a run prints them on its start. */
    @Test
    void pluginPrintsOnStart(@TempDir Path dir) throws Exception {
        // Starts a new JVM with the same class path, the custom system class loader and client
        // mode, and merges its stderr into stdout so one read collects everything.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xshare:off",
            "-Djava.system.class.loader=host.mixin.MixinClassLoader", "-Dhost.client=true", "-Dhost.dir=" + dir,
            "-cp", System.getProperty("java.class.path"), "host.Host", "--client").redirectErrorStream(true).start();
        // Closing the child's stdin gives it end-of-input at once.
        run.getOutputStream().close();
        // readAllBytes returns only when the child closes its output, so the run has to finish.
        String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The two plugin lines must appear together, in this order, each ending with a newline.
        assertTrue(output.contains("[bfc] compat config loaded (SeasonHooks null-biome guard armed)\n"
            + "[bfc] shouldApplyMixin=true target=sereneseasons.season.SeasonHooks\n"), output);
    }

    @Test
    void rainDropsAreBlockable() {
        // A RAIN particle created at (0.5, 80, 0.5) with zero speed must come back as
        // BlockableWaterDropParticle.
        assertInstanceOf(BlockableWaterDropParticle.class,
            Minecraft.getInstance().particleEngine.createParticle(ParticleTypes.RAIN, 0.5, 80, 0.5, 0, 0, 0));
    }
}
