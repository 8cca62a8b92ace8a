/*
 * Tests what a client player is shown by the addon: fog from a nearby holder of one effect, the
 * halo from a held domain, a domain soul's tooltip, the renderers set up at client start, and live
 * config values reaching a client on a dedicated server. Every test shares one host started once,
 * so a test first picks its player with "as", and clears the inventory after its tick so its blade
 * does not act in later tests. The tune helper rewrites one key of the common config file and
 * ticks the server so the new value is read.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the client (Dev) is told: Earthly Fog and the domain halos (063-d). */
class ClientTest {
    /**
     * Shared by every test, so joined players and config edits carry over from one test to the
     * next.
     */
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        // The common config file inside the host's directory; tune edits this file in place.
        config = dir.resolve("config/slashblade-brainhole-sa-se-common.toml");
    }

    @Test
    void earthlyFogOfAPlayerNearbyFogsTheClient() {
        // join adds a second player and "as" makes it current, so host.player() below is the
        // fogging player and not the client.
        host.run("join Fogger");
        host.run("as Fogger");
        host.run("give slashblade:slashblade_wood");
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.EARTHLY_FOG);
        // One server tick lets the effect on the held blade be seen and sent to clients near its
        // holder.
        host.run("tick");
        host.player().getInventory().clearContent();
        host.run("as Dev");
        // Checked after the blade is gone, so the test depends on the fog state the earlier tick
        // sent, not on the blade still being held.
        assertTrue(FogClient.active());
    }

    @Test
    void aDomainOnTheClientsBladeShowsItsHalo() {
        host.run("as Dev");
        host.run("give slashblade:slashblade_wood");
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.HONGMENG_PURPLE_QI);
        host.run("tick");
        host.player().getInventory().clearContent();
        // As with the fog, the halo is checked after the inventory is cleared, so only what the
        // tick sent can make this true.
        assertTrue(DaoHaloClient.hasVisuals());
    }

    @Test
    void aDomainSoulsTooltipGivesTheRuleAndWithShiftTheDefault() {
        host.run("as Dev");
        // as the creative tab gives it: the default stack names its effect
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, GeneratedMod.BLOOD_SEA_SOUL.get().getDefaultInstance());
        // host.run returns output lines; joining them gives one string, which the assertion also
        // prints as its message on failure. The tooltip shows translation keys, so the test
        // matches keys rather than translated text.
        String plain = String.join("\n", host.run("tooltip"));
        assertTrue(plain.contains("tooltip.slashblade_brainhole_sa_se.domain_rule") && plain.contains("tooltip.slashblade_brainhole_sa_se.hold_shift"), plain);
        // The "shift" form asks for the tooltip as if shift were held, which adds the line naming
        // the soul's default effect.
        String shift = String.join("\n", host.run("tooltip shift"));
        host.player().getInventory().clearContent();
        assertTrue(shift.contains("默认：tooltip.slashblade_brainhole_sa_se.se.blood_sea"), shift);
    }

    @Test
    void theClientStartGivesEachEntityItsRendererAndThePlayersTheHalo() {
        // The client's own dispatcher, so only renderers registered when the client started are
        // checked.
        var dispatcher = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();
        assertInstanceOf(MyriadBossRenderer.class, dispatcher.rendererOf(GeneratedMod.MYRIAD_SWORD_BOSS.get()));
        assertInstanceOf(KunpengRenderer.class, dispatcher.rendererOf(GeneratedMod.KUNPENG_ENTITY.get()));
        assertInstanceOf(SpiritBodyRenderer.class, dispatcher.rendererOf(GeneratedMod.SPIRIT_BODY_ENTITY.get()));
        assertInstanceOf(mods.flammpfeil.slashblade.client.renderer.entity.SummonedSwordRenderer.class,
            dispatcher.rendererOf(GeneratedMod.SEVEN_ARROWS_SWORD_ENTITY.get()));
        // a mirror is drawn by its own renderer (which picks its owner's skin model; the stand-in draws no model)
        var mirror = new HatredMirrorEntity(GeneratedMod.HATRED_MIRROR_ENTITY.get(), host.player().level());
        // getRenderer looks up by the entity instance rather than by type, so the mirror is built
        // first and asked for directly.
        assertInstanceOf(HatredMirrorRenderer.class, dispatcher.getRenderer(mirror));
        // Drawing the new mirror once, 4 blocks out with a fresh pose stack and buffer, checks
        // that rendering completes without throwing.
        dispatcher.render(mirror, 0, 0, 4, 0, 0, new com.mojang.blaze3d.vertex.PoseStack(), new net.minecraft.client.renderer.MultiBufferSource.BufferSource(), 0);
        // Each player skin model has its own renderer, and each must carry the halo layer.
        for (var skin : dispatcher.getSkinMap().values()) {
            assertTrue(layers(skin).stream().anyMatch(CelestialAvatarClient.HaloLayer.class::isInstance), skin.toString());
        }
    }

    /** The layers a player renderer was given (protected in the renderer). */
    static java.util.List<?> layers(Object renderer) {
        try {
            // Reads the protected list straight from LivingEntityRenderer; a missing field or
            // refused access becomes an AssertionError, so the test fails rather than erroring.
            var field = net.minecraft.client.renderer.entity.LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return (java.util.List<?>) field.get(renderer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a value in the common file, as BrainholeTest does; the next server tick reads it again. */
    static void tune(String path, Object value) {
        var file = com.electronwill.nightconfig.core.file.CommentedFileConfig.of(config);
        // Loading first means set changes only the one key and save writes every other key back as
        // it was.
        file.load();
        file.set(path, value);
        file.save();
        // Closed before the tick, so the file is released when the server reads it again.
        file.close();
        host.run("tick");
    }

    @Test
    void aLiveEditOfTheValuesReachesAClientOnADedicatedServer() {
        host.run("as Dev");
        // Makes the client act as if on a dedicated server, so the values checked are those the
        // server sends, not the local config.
        net.minecraft.client.Minecraft.getInstance().playOnDedicatedServer(true);
        try {
            tune("slashArtsValues.kunpeng.speed", 30.0);
            // the server resolves formless' -1 to the common file's 20 before it sends
            assertEquals(20, AbilityTuning.FORMLESS_MIN.get(), 0.01);
            assertEquals(30, AbilityTuning.KUNPENG_SPEED.get(), 0.01);
        } finally {
            tune("slashArtsValues.kunpeng.speed", 48.0);
            net.minecraft.client.Minecraft.getInstance().playOnDedicatedServer(false);
            AbilityTuning.restoreLocal();
        }
    }
}
