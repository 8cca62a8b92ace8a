/*
 * Starts one client-enabled host for the whole class, then checks that casting the Celestial
 * Avatar art makes the name-tag render event finish with DENY. The art is queued straight through
 * GameEvents.queueArt after the blade is given and the art is set by command, and then one server
 * tick and one drawn frame follow.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client events the Forge stand-in posts, heard by 063's client handlers (issue 153). */
class ClientEventsPostedTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void theCelestialAvatarsGiantShowsNoNameTag() {
        List<Event.Result> tags = new ArrayList<>();
        // LOWEST priority runs after the other listeners, so the recorded result is what the
        // handlers left. Passing false skips events that are already cancelled. The expected list
        // holds exactly one DENY, so a second name tag posted in that frame would also fail the
        // test.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderNameTagEvent.class, e -> tags.add(e.getResult()));
        host.run("give slashblade:slashblade_wood");
        host.run("/naodao sa " + GeneratedMod.CELESTIAL_AVATAR.getPath());
        GameEvents.queueArt((ServerPlayer) host.player(), GeneratedMod.CELESTIAL_AVATAR, SlashArts.ArtsType.Success);
        // The server tick comes before the frame, so the queued art has had a tick to run before
        // the render event is posted.
        host.run("tick");
        host.run("frame");
        assertEquals(List.of(Event.Result.DENY), tags);
    }
}
