package cn.ixvemex.generated.wasd323232;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a vehicle: its panel beside the chat (NeoForge's CustomizeGuiOverlayEvent.Chat) and Shift + the wheel's zoom (MouseScrollingEvent). */
class ClientFrameEventsTest {
    static Host host;

    /** The player rides a vehicle the wand assembled from two connected blocks (a driver frame with its head, a machine gun). */
    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        for (String line : List.of("place villager_vehicle:villager_material 10 64 10 north", "give villager_vehicle:module_frame", "use block 10 64 10",
                "give villager_vehicle:module_head", "use block 10 64 10", "place villager_vehicle:villager_material 11 64 10 north",
                "give villager_vehicle:module_machine_gun", "use block 11 64 10", "give villager_vehicle:connecting_slime 4", "use block 10 64 10",
                "use block 11 64 10", "give villager_vehicle:selection_wand", "use block 9 63 9", "sneak on", "use block 12 66 11", "use block 10 64 10",
                "sneak off", "goto 10 64 10", "use entity villager_vehicle:villager_vehicle")) {
            host.run(line);
        }
    }

    @Test
    void theHudShowsTheCameraPanelOfTheVehicleRidden() {
        assertTrue(host.run("hud").contains("[hud] villager_vehicle.msg.hud.camera_zoom_hint"));
    }

    @Test
    void shiftAndTheWheelZoomOutInsteadOfMovingTheHotbar() {
        host.run("hold key.sneak 0");
        List<String> scrolled = host.run("scroll 0 0 1");
        host.run("hold none 0");
        assertEquals(List.of("Dev selects slot 0"), scrolled);
        assertTrue(host.run("hud").contains("[hud] villager_vehicle.msg.hud.camera_distance[6]"));
    }

    /** The client reloads its resources (F3+T): the sound engine starts again with vanilla's buffer library, and the mod's listener swaps it. */
    @Test
    void theSoundEngineTakesTheMultiFormatBuffersAsItStarts() throws Exception {
        var sounds = net.minecraft.client.Minecraft.getInstance().getSoundManager();
        java.lang.reflect.Field engineField = sounds.getClass().getDeclaredField("soundEngine");
        engineField.setAccessible(true);
        Object engine = engineField.get(sounds);
        java.lang.reflect.Field buffers = engine.getClass().getDeclaredField("soundBuffers");
        buffers.setAccessible(true);
        buffers.set(engine, new net.minecraft.client.sounds.SoundBufferLibrary(location -> java.util.Optional.empty()));
        sounds.reload();
        assertTrue(buffers.get(engine) instanceof cn.ixvemex.generated.wasd323232.sound.MultiFormatSoundBuffers);
    }
}
