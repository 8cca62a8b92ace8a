/*
 * Starts a host with the client enabled and spawns a vortex cloud through the API. It checks that
 * the cloud's renderer is NoopEntityRenderer and that a frame can be drawn both before and after
 * dismiss. It also rebuilds a client-side copy from the add-entity packet's type and the cloud's
 * saved data. Removing that copy must add exactly three particles.
 */
package cn.ixvemex.generated.thundercloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.thundercloud.api.ThunderCloudCoreApi;
import cn.ixvemex.generated.thundercloud.client.NoopEntityRenderer;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThunderCloudClientTest {
    @Test
    void coreHasTheEmptyRendererAndAFadingCoreDrawsAndTicks(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        host.run("tick 1");
        ThunderCloudCoreEntity cloud = ThunderCloudCoreApi.spawnCloud(host.server().overworld(), new Vec3(0, 128, 0), "vortex", 0, 0, 100);
        assertInstanceOf(NoopEntityRenderer.class, Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(cloud));
        host.run("frame");
        cloud.dismiss();
        // Twenty ticks after dismiss, the cloud has started dissipating.
        host.run("tick 20");
        host.run("frame");
        assertTrue(cloud.isDissipating());
        // the client's own copy, as the add-entity packet and the core's data bring it (the stand-in's client shares the
        // server's entities); a client tick scatters its dust
        ClientLevel level = Minecraft.getInstance().level;
        ThunderCloudCoreEntity copy = (ThunderCloudCoreEntity) ((ClientboundAddEntityPacket) cloud.getAddEntityPacket()).type().create(level);
        copy.load(cloud.saveWithoutId(new CompoundTag()));
        // The counter is read first, so only particles added after this point are measured.
        int before = level.particlesAdded;
        host.run("hold none 1");
        copy.onRemovedFromWorld();
        // Three particles are expected from one client tick plus the copy's removal.
        assertEquals(3, level.particlesAdded - before);
    }
}
