/*
 * Checks that the client-side handlers respond once client events are posted on a host started
 * with its client. The inscription table's screen opens, an Eternity item's tooltip has its
 * background and border colours zeroed, a Star Eclipse title is drawn over another player's name,
 * and a pinned player's forward input is cancelled. All tests share one Host started once in
 * @BeforeAll. Each test therefore undoes what it set, such as closing a screen, releasing a held
 * key or removing a joined player, so later tests start from the same world.
 */
package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss5f6f.BlackSpearState;
import com.mojang.blaze3d.vertex.PoseStack;
import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client events the Forge stand-in posts, heard by 001's client handlers (issue 153). */
class ClientEventsPostedTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The true flag starts the host with its client side, which these tests need because they
        // read Minecraft.getInstance() and its player.
        host = Host.start(dir, true);
    }

    @Test
    void theInscriptionTableOpensItsScreenOnTheClient() {
        host.run("place eternity:scar_inscription_table 2 0 0");
        host.run("use block 2 0 0");
        // The menu is read from the client player's containerMenu, so passing shows that the open
        // request reached the client side and not only the server.
        assertInstanceOf(ScarInscriptionMenu.class, Minecraft.getInstance().player.containerMenu);
        assertTrue(host.run("screen").contains("[screen] block.eternity.scar_inscription_table"));
        // The screen is closed so that it cannot catch a later test's screen clicks on the shared
        // host.
        host.run("screen close");
    }

    @Test
    void anEternityItemsTooltipTakesOffItsColours() {
        List<RenderTooltipEvent.Color> drawn = new ArrayList<>();
        // A LOWEST-priority listener runs after every other listener, so the recorded event
        // carries the colours the mod's handler left on it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderTooltipEvent.Color.class, drawn::add);
        host.run("give eternity:riftstring");
        host.run("chest");
        // the hotbar's first slot of the chest screen
        host.run("screen 140 185");
        host.run("screen close");
        // Both start colours reading 0 means the tooltip was drawn with its background and border
        // colours taken off. drawn.get(0) throws if no tooltip was rendered at all.
        assertEquals(List.of(0, 0), List.of(drawn.get(0).getBackgroundStart(), drawn.get(0).getBorderStart()));
    }

    @Test
    void aStarEclipseTitleIsDrawnOverAnotherPlayersName() {
        host.run("join Bob");
        // join makes Bob the current player, so the title is unlocked on Bob. Switching back to
        // Dev then makes Bob render as another player.
        EternityTitles.unlock(host.player(), EternityTitles.STAR_ECLIPSE);
        host.run("as Dev");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Bob is rendered through the real entity renderer into a recording buffer whose drawnText
        // collects every string drawn, which the assertion searches for the title's key.
        Minecraft.getInstance().getEntityRenderDispatcher().render(host.server().getPlayerList().getPlayerByName("Bob"), 0, 0, 2, 0, 0,
            new PoseStack(), buffers, 15728880);
        // Bob leaves before the assertion so that a failure does not leave an extra player behind
        // for later tests.
        host.run("leave Bob");
        assertTrue(String.join("", buffers.drawnText).contains("title.eternity.star_eclipse"), buffers.drawnText.toString());
    }

    @Test
    void aPinnedPlayerDoesNotWalk() {
        // The pin is set directly through the spear's state, without a Convergence cast.
        BlackSpearState.pin(host.player());
        host.run("hold key.forward");
        // The impulse is read while the forward key is held, when it would be 1.0 for an
        // unhindered player, so 0 shows that the pin's handler zeroed it.
        float forward = Minecraft.getInstance().player.input.forwardImpulse;
        // The key is released before asserting so that it is up for the following tests even if
        // the assertion fails.
        host.run("hold none");
        assertEquals(0.0F, forward);
    }
}
