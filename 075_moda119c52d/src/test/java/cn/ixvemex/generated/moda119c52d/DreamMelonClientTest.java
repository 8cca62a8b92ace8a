/*
 * Starts a host with true and checks the client side of the dream melon. A block entity renderer
 * must be registered for its type, and the seedling must use the cutout chunk layer. A dream melon
 * worn on the head must change the player's name tag and raise it. Two foods must show their
 * effect lines in the tooltip.
 */
package cn.ixvemex.generated.moda119c52d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side: the renderer and cutout layers, the name tag over a dream melon head, the food tooltips. */
class DreamMelonClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        host = Host.start(tmp, true);
    }

    @Test
    void aDreamMelonHeadRenamesAndLiftsTheNameTag() {
        // BLOCK_ENTITY_PROVIDERS must hold a provider for the dream melon's block entity type.
        assertTrue(EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_PROVIDERS.containsKey(GeneratedMod.DREAM_MELON_BE.get()));
        assertEquals(RenderType.cutout(), ItemBlockRenderTypes.getChunkRenderType(GeneratedMod.MELON_SEEDLING.get().defaultBlockState()));
        // Without the melon on the head, drawing the player yields one line and no name tag.
        assertEquals(List.of("[draw] minecraft:player at (0.00, 0.00, 0.00) up (0.00, 1.00, 0.00)"), host.run("draw Dev"));
        host.run("wear head mod_a119c52d:dream_melon");
        // Wearing the melon replaces the name tag's text and draws it at height 3.55.
        assertTrue(host.run("draw Dev").contains("[draw] name tag \"洛洛洛\" at (0.00, 3.55, 0.00)"));
    }

    @Test
    void foodTooltipsShowTheirEffects() {
        host.run("give mod_a119c52d:fish_soup");
        // The second tooltip line is checked. Fish soup shows haste at potency 1 for 00:45. The
        // strange melon shows its buff key with 0:20, and both duration formats are expected
        // exactly as printed.
        assertEquals("[tooltip] potion.withDuration[potion.withAmplifier[effect.minecraft.haste, potion.potency.1], 00:45]", host.run("tooltip").get(1));
        host.run("give mod_a119c52d:strange_melon");
        assertEquals("[tooltip] potion.withDuration[item.mod_a119c52d.strange_melon.tip.buff, 0:20]", host.run("tooltip").get(1));
    }
}
