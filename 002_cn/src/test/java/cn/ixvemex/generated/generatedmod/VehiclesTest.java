package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drone and the spaceship items put their entities in the world. */
class VehiclesTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void droneItemDeploysADroneOwnedByThePlayer() {
        host.run("give generated_mod:drone");
        assertEquals(List.of("[Dev actionbar] message.generated_mod.drone_deployed", "Dev use item: CONSUME"), host.run("use item"));
        List<DroneEntity> drones = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8));
        assertEquals(1, drones.size());
        assertEquals(75.0F, drones.get(0).getMaxHealth());
        assertTrue(drones.get(0).isOwnedBy(host.player()));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void spaceshipItemSpawnsTheShipAndSeatsThePlayer() {
        host.run("give generated_mod:spaceship");
        host.run("use item");
        assertTrue(host.player().getVehicle() instanceof SpacecraftEntity);
        assertSame(host.player(), host.player().getVehicle().getFirstPassenger());
    }
}
