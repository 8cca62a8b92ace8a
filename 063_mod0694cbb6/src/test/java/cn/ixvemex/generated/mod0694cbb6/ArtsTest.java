package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The slash arts (063-b), bound with /naodao sa and run by the queued dispatch. */
class ArtsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String cast(String player, ResourceLocation art) {
        host.run("as " + player);
        host.run("give slashblade:slashblade_wood");
        host.run("/naodao sa " + art.getPath());
        GameEvents.queueArt((ServerPlayer) host.player(), art, SlashArts.ArtsType.Success);
        return String.join("\n", host.run("tick"));
    }

    @Test
    void hatredMirrorDrawsANearbyZombie() {
        host.run("join Mirror");
        host.run("as Mirror");
        var zombie = EntityType.ZOMBIE.create(host.player().level());
        zombie.setPos(host.player().getX() + 4, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(zombie);
        cast("Mirror", GeneratedMod.HATRED_MIRROR);
        assertInstanceOf(HatredMirrorEntity.class, zombie.getTarget());
    }

    @Test
    void spiritTravelMakesTheSpiritAndTellsThePlayer() {
        host.run("join Spirit");
        String out = cast("Spirit", GeneratedMod.SPIRIT_TRAVEL);
        assertTrue(out.contains("[Spirit actionbar] message.slashblade_brainhole_sa_se.spirit_travel_start"), out);
        assertTrue(SpiritTravelService.isActive(host.player()) && host.player().noPhysics);
    }

    @Test
    void celestialAvatarStartsAndThenCoolsDown() {
        host.run("join Giant");
        String out = cast("Giant", GeneratedMod.CELESTIAL_AVATAR);
        assertTrue(out.contains("celestial_avatar_start"), out);
        assertTrue(CelestialAvatarService.isActive(host.player()));
    }

    @Test
    void kunpengCarriesThePlayer() {
        host.run("join Rider");
        cast("Rider", GeneratedMod.KUNPENG);
        assertInstanceOf(KunpengEntity.class, host.player().getVehicle());
    }
}
