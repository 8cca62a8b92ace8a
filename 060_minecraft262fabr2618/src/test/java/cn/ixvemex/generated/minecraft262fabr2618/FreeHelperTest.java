/*
 * Drives the client helper through one shared host and checks its behaviour in the text lines
 * host.run returns, in live game state and in the config file. The config as first written when
 * missing is kept as defaults. Before each test the file is rewritten to it and reloaded, and the
 * runtime switches, open screen, inventory, selected slot and player position are reset, so no
 * test sees another's changes. Commands passed to host.run press keys, hold inputs, click widgets
 * and place or attack blocks.
 */
package cn.ixvemex.generated.minecraft262fabr2618;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client helper as the host starts it with --client: keys, HUD, settings screen, mixins, restock, auto tool. */
class FreeHelperTest {
    static Host host;
    static Path file;
    static String defaults;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        host = Host.start(dir, true);
        file = dir.resolve("config/free-helper.json");
        // Read once right after start, so this is the file exactly as written when none existed;
        // reset copies it back before every test.
        defaults = Files.readString(file);
    }

    @BeforeEach
    void reset() throws IOException {
        Files.writeString(file, defaults);
        // Rewriting the file does not change INSTANCE by itself; reloading undoes the switches and
        // fields earlier tests changed.
        HelperConfig.load();
        // These switches live outside INSTANCE and are not touched by load, so they are cleared by
        // hand.
        GammaNightVision.enabled = FreeCamera.active = false;
        FreeCamera.mode = 0;
        Minecraft.getInstance().setScreen(null);
        host.player().getInventory().clearContent();
        host.player().getInventory().setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        host.player().getInventory().setSelectedSlot(0);
        Minecraft.getInstance().player.setPos(0, 0, 0);
        Minecraft.getInstance().player.setYRot(0);
    }

    @Test
    void configIsWrittenWhenMissingClampedOnLoadAndKeptPastABadFile() throws IOException {
        // A fresh file must carry the defaults: restock threshold 16 and free-camera speed 2.5.
        assertTrue(defaults.contains("\"restockThreshold\": 16") && defaults.contains("\"freeCamSpeed\": 2.5"));
        Files.writeString(file, "{\"restockThreshold\": 200, \"toolDurabilityPercent\": 0, \"gammaValue\": 20, \"freeCamSpeed\": 0.1, \"freeCamMode\": 7, \"hudEnabled\": false}");
        HelperConfig.load();
        HelperConfig c = HelperConfig.INSTANCE;
        // Each out-of-range value is clamped on load: threshold 200 to 64, durability percent 0 to
        // 1, gamma 20 to 15.0, speed 0.1 to 0.5 and mode 7 to 1. The valid hudEnabled false is
        // kept, and autoToolEnabled, absent from the file, stays true.
        assertEquals(List.of(64, 1, 15.0, 0.5, 1, false, true), List.of(c.restockThreshold, c.toolDurabilityPercent, c.gammaValue, c.freeCamSpeed, c.freeCamMode, c.hudEnabled, c.autoToolEnabled));
        Files.writeString(file, "{not json");
        HelperConfig.load();
        // Unparsable text keeps the values already loaded, so the clamped 64 survives.
        assertEquals(64, HelperConfig.INSTANCE.restockThreshold);
    }

    @Test
    void eachKeyFlipsItsSwitchSavesAndSaysSo() throws IOException {
        for (String key : List.of("restock_main", "restock_offhand", "gamma", "autotool")) {
            // Every switch starts off except auto tool, which starts on, so the first press
            // reports on for three keys and off for autotool.
            assertEquals(List.of("[Dev client actionbar] key.helper." + key + ": " + (key.equals("autotool") ? "helper.off" : "helper.on")), host.run("key key.helper." + key));
        }
        HelperConfig c = HelperConfig.INSTANCE;
        assertTrue(c.restockMain && c.restockOffhand && c.gammaEnabled && GammaNightVision.enabled && !c.autoToolEnabled);
        assertTrue(Files.readString(file).contains("\"autoToolEnabled\": false"));
        assertEquals(List.of("[Dev client actionbar] key.helper.freecam: helper.on"), host.run("key key.helper.freecam"));
        // Mode starts at 0 (stay); one press moves it to 1, shown as follow and written to the
        // file.
        assertEquals(List.of("[Dev client actionbar] helper.row.freecam_mode: helper.mode.follow"), host.run("key key.helper.freecam_mode"));
        assertTrue(FreeCamera.active && Files.readString(file).contains("\"freeCamMode\": 1"));
        host.run("key key.helper.settings");
        assertInstanceOf(SettingsScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void hudShowsTheRowsOfWhatIsOn() {
        host.run("key key.helper.gamma");
        // The gamma row shows the configured value 5.0, and the auto tool row appears because auto
        // tool is on by default.
        assertEquals(List.of("[hud] hud.helper.gamma[5.0]", "[hud] hud.helper.autotool_on"), host.run("hud"));
        host.run("key key.helper.freecam");
        host.run("key key.helper.restock_offhand");
        // Rows appear in a fixed order: free-camera warning and info, gamma, auto tool, then the
        // restock row for the offhand only, whatever order the keys were pressed in.
        assertEquals(List.of("[hud] hud.helper.freecam_warn", "[hud] hud.helper.freecam_info[helper.mode.stay, 0.0]", "[hud] hud.helper.gamma[5.0]",
                "[hud] hud.helper.autotool_on", "[hud] hud.helper.restock_o"), host.run("hud"));
        HelperConfig.INSTANCE.hudEnabled = false;
        // Setting hudEnabled on INSTANCE without saving hides every row even though switches are
        // on; reset reloads the saved value afterwards.
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
    }

    @Test
    void settingsScreenSavesEachClickAndOnClose() throws IOException {
        host.run("key key.helper.settings");
        assertFalse(Minecraft.getInstance().screen.isPauseScreen());
        assertTrue(host.run("screen").contains("[screen] helper.row.freecam: key.keyboard.f4"));
        host.run("click widget 1");
        // freecam page: 5 is the speed slider, 6 the mode button
        assertTrue(host.run("click widget 6").contains("[screen] helper.row.freecam_mode: helper.mode.follow"));
        // The mode button saves on click, while the slider's speed reaches the file only when the
        // screen closes.
        assertTrue(Files.readString(file).contains("\"freeCamMode\": 1"));
        host.run("click widget 5 0.5");
        assertEquals(5.5, HelperConfig.INSTANCE.freeCamSpeed);
        host.run("screen close");
        assertTrue(Files.readString(file).contains("\"freeCamSpeed\": 5.5"));
    }

    @Test
    void freeCameraFliesOffAndTheMouseTurnsOnlyItInStayMode() {
        host.run("key key.helper.freecam");
        host.run("hold key.forward 4");
        host.run("hold none");
        List<String> frame = host.run("frame 100 20");
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // z 10.0 matches four times the default speed of 2.5, and the frame's mouse input of 100
        // and 20 turns the camera to yaw 15 and pitch 3.
        assertEquals(10.0, camera.getPosition().z, 1e-6);
        assertEquals(15.0F, camera.getYRot(), 1e-4F);
        assertEquals(3.0F, camera.getXRot(), 1e-4F);
        // In stay mode the player's own yaw and pitch stay 0 while the detached camera turns.
        assertTrue(frame.get(0).contains("no smart culling; Dev yaw 0.0, pitch 0.0"), frame.toString());
        // follow: the mouse turns the player (and so the view), the camera moves with the body
        host.run("key key.helper.freecam_mode");
        host.run("frame 100 0");
        // In follow mode the same mouse input of 100 turns the player to yaw 15, and the camera
        // takes the player's view.
        assertEquals(15.0F, Minecraft.getInstance().player.getYRot(), 1e-4F);
        assertEquals(15.0F, camera.getYRot(), 1e-4F);
        Minecraft.getInstance().player.setPos(0, 0, 5);
        host.run("hold none");
        host.run("frame");
        // Moving the player 5 along z moves the camera by the same 5, from 10 to 15.
        assertEquals(15.0, camera.getPosition().z, 1e-6);
    }

    @Test
    void gammaSetsTheLightMapBrightness() {
        // With gamma off the light map gets the brightness setting 0.5; after the key it gets the
        // configured gamma, 5.0.
        assertTrue(host.run("frame").get(0).endsWith("light map brightness 0.5"));
        host.run("key key.helper.gamma");
        assertTrue(host.run("frame").get(0).endsWith("light map brightness 5.0"));
    }

    @Test
    void restockSwapsInTheFullerStackOrTheLessWornTool() {
        Inventory inv = host.player().getInventory();
        inv.setItem(0, new ItemStack(Items.EMERALD, 16));
        inv.setItem(1, new ItemStack(Items.EMERALD, 64));
        host.run("key key.helper.restock_main");
        // 16 is not below the threshold
        assertEquals(16, inv.getItem(0).getCount());
        inv.getItem(0).setCount(15);
        host.run("hold none");
        // At 15 the next tick swaps slot 0 with the fuller stack in slot 1, giving counts 64 and
        // 15, and the HUD flashes the main-hand row.
        assertEquals(List.of(64, 15), List.of(inv.getItem(0).getCount(), inv.getItem(1).getCount()));
        assertTrue(host.run("hud").contains("[hud] hud.helper.restock_flash_main"));
        ItemStack worn = new ItemStack(Items.IRON_SHOVEL);
        worn.setDamageValue(201);
        inv.setItem(Inventory.SLOT_OFFHAND, worn);
        inv.setItem(5, new ItemStack(Items.IRON_SHOVEL));
        host.run("key key.helper.restock_offhand");
        // The offhand shovel with damage 201 is swapped for the unworn one in slot 5, so the
        // offhand ends at damage 0 and slot 5 at 201.
        assertEquals(List.of(0, 201), List.of(inv.getItem(Inventory.SLOT_OFFHAND).getDamageValue(), inv.getItem(5).getDamageValue()));
        assertFalse(HandRestock.flashMain);
    }

    @Test
    void autoToolPicksTheFastestHotbarToolAndPutsTheSlotBack() {
        host.run("place minecraft:dirt 0 64 0");
        host.player().getInventory().setItem(3, new ItemStack(Items.IRON_SHOVEL));
        host.run("select 2");
        host.run("hold attack");
        host.run("attack block 0 64 0");
        // While attack is held, auto tool has switched from slot 2 to the shovel in slot 3, the
        // fastest hotbar tool for dirt.
        assertEquals(List.of("Dev holds 1 minecraft:iron_shovel (durability 250/250)"), host.run("hold attack"));
        host.run("hold none");
        // Releasing attack puts the selection back on slot 2 while autoToolRestoreSlot is on.
        assertEquals(2, host.player().getInventory().getSelectedSlot());
        HelperConfig.INSTANCE.autoToolRestoreSlot = false;
        host.run("attack block 0 64 0");
        host.run("hold none");
        // With restore off the selection stays on the shovel's slot 3.
        assertEquals(3, host.player().getInventory().getSelectedSlot());
        host.run("select 2");
        host.run("key key.helper.autotool");
        host.run("attack block 0 64 0");
        // With auto tool turned off by its key, attacking leaves slot 2 selected.
        assertEquals(2, host.player().getInventory().getSelectedSlot());
    }

    @Test
    void autoToolPicksThePickaxeForStone() {
        host.run("place minecraft:stone 1 64 0");
        host.player().getInventory().setItem(3, new ItemStack(Items.IRON_SHOVEL));
        host.player().getInventory().setItem(5, new ItemStack(Items.STONE_PICKAXE));
        host.run("hold attack");
        host.run("attack block 1 64 0");
        // For stone, the pickaxe in slot 5 is chosen over the shovel in slot 3.
        assertEquals(List.of("Dev holds 1 minecraft:stone_pickaxe (durability 131/131)"), host.run("hold attack"));
        host.run("hold none");
    }
}
