/*
 * Drives the swarm drones client through host commands against one shared client and server. It
 * covers the shop block and its custom-listing editor, the team, downed and rescue HUDs and keys,
 * the config screen that writes the toml file, the killstreak effects, and client registrations
 * such as the drone renderer and sound pools. Every test shares the player, world and config file,
 * so tests close the screens they open, restore health, game mode and config values, and discard
 * drones and carriers they spawned. Clicks use fixed pixel positions on the 427 by 240 GUI, so
 * layout changes move them.
 */
package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.entity.DroneCarrierEntity;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopStore;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import host.Host;
import net.minecraft.client.Minecraft;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side (107-c): the shop block's screen, the team and config keys, the points HUD, the sound-channel mixin. */
class ClientTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Resolved before the host starts; the config tests read this file to see what the save
        // button wrote.
        config = dir.resolve("config/swarm_drones-common.toml");
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void shopOpensOnTheSecondClick() {
        // The first use does not open the screen; only the second, after 20 ticks, does.
        run("place swarm_drones:shop 2 0 0 north");
        run("use block 2 0 0");
        run("tick 20");
        run("use block 2 0 0");
        assertTrue(run("screen").contains("[screen] gui.swarm_drones.shop.up.range_desc"));
        run("screen close");
    }

    @Test
    void shopKeyOpensTheAimedShop() {
        run("place swarm_drones:shop -2 0 2 north");
        // The key opens the shop under the crosshair, so the block is aimed at first.
        run("aim block -2 0 2");
        run("key key.swarm_drones.open_shop");
        assertTrue(run("screen").contains("[screen] gui.swarm_drones.shop.title"));
        run("screen close");
    }

    @Test
    void teamKeyOpensTheTeamScreen() {
        run("key key.swarm_drones.open_team");
        assertTrue(run("screen").contains("[screen] gui.swarm_drones.team.title"));
        run("screen close");
    }

    @Test
    void teamScreenTitleBandTakesNoHiddenButton() {
        // Each message line sends this packet as the current player, followed by an action number
        // and its argument.
        String team = "message cn.ixvemex.generated.swarmdrones.net.NetworkHandler$TeamActionPacket ";
        run("join Ivy");
        // Sent while Ivy is the current player, before control switches back to Dev.
        run(team + "0 I");
        run(team + "1 Dev");
        run("as Dev");
        run("key key.swarm_drones.open_team");
        // the 336 px sheet in a 232 px panel: three notches slide it 72 px up, the invite's accept
        // button under the title band
        run("scroll 60 150 -3");
        // This click lands in the title band, above which the scrolled accept button sits; Dev
        // still having no team shows the band took the click.
        run("click 260 33");
        assertEquals("", TeamManager.get().teamNameOf(host.player().getUUID()));
        run(team + "3 -");
        run("screen close");
    }

    @Test
    void pointsHudShowsTotalAndDelta() {
        run("/swp give Dev 50");
        String hud = run("hud");
        // The HUD shows the +50 change, not only the total.
        assertTrue(hud.contains("[hud] +50"), hud);
    }

    @Test
    void downedBarAndTheSelfReviveKeyHeld() {
        run("die");
        // The downed bar starts at 60.
        assertTrue(run("hud").contains("[hud] gui.swarm_drones.downed.bar_left[60]"));
        run("hold key.swarm_drones.self_revive");
        assertTrue(run("hud").contains("[hud] gui.swarm_drones.downed.channel_revive[1, 3]"));
        // the key's action goes out each client tick; the server counts 3 s (60 ticks) of it
        String held = "";
        // The loop stops as soon as the revived action-bar line appears, after at most 60 rounds.
        for (int i = 0; i < 60 && !held.contains("revived"); i++) {
            run("tick 1");
            held = run("hold key.swarm_drones.self_revive");
        }
        run("hold none");
        assertTrue(held.contains("[Dev actionbar] gui.swarm_drones.downed.revived"), held);
        // Health is restored so later tests start at full.
        host.player().setHealth(20.0F);
    }

    @Test
    void giveUpKeyHeldTwoSecondsKills() {
        run("die");
        run("hold key.swarm_drones.give_up");
        assertTrue(run("hud").contains("[hud] gui.swarm_drones.downed.channel_giveup[1, 2]"));
        // the server counts 2 s (40 ticks) of the action the key sends each client tick
        for (int i = 0; i < 41 && host.player().isAlive(); i++) {
            run("tick 1");
            run("hold key.swarm_drones.give_up");
        }
        run("hold none");
        assertFalse(host.player().isAlive());
        // The player died for real, so it must respawn before later tests.
        run("respawn");
    }

    @Test
    void rescuePromptAndKeyReviveTheAimedTeammate() {
        var dev = host.player();
        run("look 0 30"); // south, down at the feet 2 blocks ahead
        run("join Liz");
        // Liz, now the current player, moves 2 blocks south of Dev and is downed there.
        run("goto " + dev.getX() + " " + dev.getY() + " " + (dev.getZ() + 2));
        run("die");
        run("as Dev");
        String hud = run("hud");
        // The prompt names the rescue key, bound to J, and the downed teammate.
        assertTrue(hud.contains("[hud] gui.swarm_drones.rescue.prompt[[key.keyboard.j], Liz]"), hud);
        assertTrue(run("hold key.swarm_drones.rescue").contains("[Dev actionbar] gui.swarm_drones.downed.rescue_start[Liz]"));
        assertTrue(run("hud").contains("[hud] gui.swarm_drones.rescue.holding[0, 3]"));
        // the key's action goes out each client tick; the server counts 3 s (60 ticks) of it
        String held = "";
        // 61 rounds allow one tick beyond the 60 the server counts.
        for (int i = 0; i < 61 && !held.contains("rescue_done"); i++) {
            run("tick 1");
            held = run("hold key.swarm_drones.rescue");
        }
        run("hold none");
        assertTrue(held.contains("[Dev actionbar] gui.swarm_drones.downed.rescue_done[Liz]"), held);
        // Liz leaves and the view is levelled again for the next tests.
        run("leave Liz");
        run("look 0 0");
    }

    @Test
    void nukeFlashesTheScreenWhite() {
        var at = host.player().position();
        run("goto 400 0 0");
        run("give swarm_drones:nuke_case");
        run("use item");
        run("tick 460"); // held 160 ticks, then the bomb's 8 s fall
        run("hold none 2"); // the flash ramps up over 2 client ticks
        java.util.List<String> fills = new java.util.ArrayList<>(); // the HUD's filled rectangles (the stand-in draws none)
        // The HUD is rendered into a GuiGraphics whose fill only records its arguments, so the
        // flash can be read as data.
        Minecraft.getInstance().gui.render(new net.minecraft.client.gui.GuiGraphics(Minecraft.getInstance()) {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                fills.add(minX + "," + minY + " " + maxX + "," + maxY + " " + Integer.toHexString(color));
            }
        }, 0.0F);
        // A fill over the whole 427 by 240 GUI in white at any alpha counts as the flash.
        assertTrue(fills.stream().anyMatch(f -> f.matches("0,0 427,240 ..ffffff")), fills.toString());
        run("hold none 15"); // faded
        run("goto " + at.x + " " + at.y + " " + at.z);
        // This clears the killstreak, then removes the carrier, effects, fire and lost health the
        // nuke left.
        KillstreakManager.clearAll();
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof DroneCarrierEntity).toList().forEach(e -> e.discard());
        host.player().removeAllEffects();
        host.player().clearFire();
        host.player().setHealth(20.0F);
    }

    @Test
    void swarmCallShowsTheSubtitle() {
        run("hold none 80"); // a subtitle left by another call ends (80 client ticks)
        run("/gamemode creative"); // no cooldown
        run("give swarm_drones:swarm_drone_phone");
        run("use item");
        run("/gamemode survival");
        // The subtitle is the prefix key and the announce key joined, both in their English
        // variants.
        assertTrue(run("hud").contains("[hud] swarm_drones.subtitle.prefix_enswarm_drones.subtitle.announce_en"));
        KillstreakManager.clearAll();
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof SwarmDroneEntity || e instanceof DroneCarrierEntity).toList().forEach(e -> e.discard());
    }

    @Test
    void teamHudListsTheRoster() {
        String team = "message cn.ixvemex.generated.swarmdrones.net.NetworkHandler$TeamActionPacket ";
        run(team + "0 A");
        run("join Tom");
        run("as Dev");
        run(team + "1 Tom");
        run("as Tom");
        run(team + "2 -");
        run("as Dev");
        run("tick 10"); // the snapshot goes out twice a second
        // The roster lines must appear in this order for both members, Dev first.
        assertTrue(run("hud").contains("[hud] 1\n[hud] Dev\n[hud] 0\n[hud] 20\n[hud] 2\n[hud] Tom"));
        run(team + "5 -");
        run("leave Tom");
    }

    @Test
    void configKeyOpensTheScreenThatSavesAToggle() throws IOException {
        run("key key.swarm_drones.open_config");
        assertTrue(run("screen").contains("[screen] swarm_drones.config.title"));
        // Clicking the toggle labelled on switches enableBossBar off. Save writes it to the toml
        // and closes the screen.
        run("click widget " + widget("swarm_drones.config.value.on"));
        run("click widget " + widget("swarm_drones.config.save"));
        assertFalse(SwarmConfig.ENABLE_BOSS_BAR.get());
        assertTrue(Files.readString(config).contains("enableBossBar = false"));
        assertTrue(run("screen").contains("none open"));
    }

    @Test
    void configSliderSavesAWholeDroneCount() throws IOException {
        run("key key.swarm_drones.open_config");
        var children = Minecraft.getInstance().screen.children();
        int slider = 0;
        // This walks the children up to the first slider. With no slider present, get runs off the
        // end and throws.
        while (!(children.get(slider) instanceof net.minecraft.client.gui.components.AbstractSliderButton)) {
            slider++;
        }
        // general's first slider: droneCount, 10 to 50 in steps of 1
        run("click widget " + slider + " 0.5");
        run("click widget " + widget("swarm_drones.config.save"));
        // Half the slider's travel over 10 to 50 is 10 + 0.5 × 40 = 30.
        assertEquals(30, SwarmConfig.DRONE_COUNT.get());
        assertTrue(Files.readString(config).contains("droneCount = 30"));
        // Reset to 20 for the tests that follow.
        SwarmConfig.DRONE_COUNT.set(20);
    }

    @Test
    void configCycleAndListFieldSave() throws IOException {
        run("key key.swarm_drones.open_config");
        run("click 20 62"); // the sidebar's third section: markers
        // Clicking the BLUE cycle button steps the mode to YELLOW.
        run("click widget " + widget("BLUE"));
        run("click 20 122"); // targeting
        // The targeting section's second text field is the blacklist.
        run("click widget " + box(1)); // the blacklist
        run("type minecraft:zombie");
        run("click widget " + widget("swarm_drones.config.save"));
        assertEquals("YELLOW", SwarmConfig.MARKER_COLOR_MODE.get());
        assertEquals(java.util.List.of("minecraft:zombie"), SwarmConfig.TARGET_BLACKLIST.get());
        String file = Files.readString(config);
        assertTrue(file.contains("markerColorMode = \"YELLOW\"") && file.contains("targetBlacklist = [\"minecraft:zombie\"]"), file);
        // Both values are put back after the file check.
        SwarmConfig.MARKER_COLOR_MODE.set("BLUE");
        SwarmConfig.TARGET_BLACKLIST.set(java.util.List.of());
    }

    @Test
    void configFieldsRefuseABadColourAndABadNumber() {
        run("key key.swarm_drones.open_config");
        run("click 20 62"); // markers
        run("click widget " + box(0)); // markerColor #5555FF
        // Appending 0 gives #5555FF0, seven hex digits, which the colour field refuses.
        run("type 0"); // seven digits
        run("click 20 110"); // upgrades: leaving the section commits the box
        run("click widget " + box(0)); // rangeLadder 4, 8, 12, 16
        // Typing x makes the list text non-numeric, so the ladder keeps 4, 8, 12, 16.
        run("type x");
        run("click widget " + widget("swarm_drones.config.save"));
        assertEquals("#5555FF", SwarmConfig.MARKER_COLOR.get());
        // Both inputs were refused, so the save keeps the old values.
        assertEquals(java.util.List.of(4, 8, 12, 16), SwarmConfig.RANGE_LADDER.get());
    }

    @Test
    void customShopEditorSavesAndDeletesAListing() {
        run("/gamemode creative");
        run("give minecraft:apple");
        run("place swarm_drones:shop 4 0 -3 north");
        run("use block 4 0 -3");
        run("tick 20");
        run("use block 4 0 -3");
        run("click 280 70"); // the custom tab
        run("click 360 100"); // its edit button
        run("click 40 90"); // the palette's first cell: the apple
        run("scroll 300 150 -5");
        run("click 300 45"); // name
        run("type Kit");
        run("scroll 300 150 -1"); // the panel's foot
        run("click 250 61"); // price
        run("type 30");
        // This is the listing count before saving; the new listing is expected at that index.
        int before = CustomShopStore.get().snapshot().size();
        assertTrue(run("click 300 138").contains("[Dev] msg.swarm_drones.custom.saved")); // save
        var kit = CustomShopStore.get().snapshot().get(before);
        assertEquals("Kit 30 minecraft:apple", kit.name + " " + kit.price + " " + kit.items.get(0).getItem());
        // Cards are 100 px apart starting at x 102, so card n's delete mark is at 102 + 100n.
        run("click " + (102 + before * 100) + " 209"); // its card's delete mark
        assertEquals(before, CustomShopStore.get().snapshot().size());
        run("/gamemode survival");
        host.player().getInventory().clearContent();
        run("screen close"); // back to the shop
        run("screen close");
    }

    @Test
    void customShopEditorDrawsItsWidgetsOverTheColumnBoxes() {
        run("/gamemode creative");
        run("place swarm_drones:shop 6 0 -3 north");
        run("use block 6 0 -3");
        run("tick 20");
        run("use block 6 0 -3");
        run("click 280 70"); // the custom tab
        run("click 360 100"); // its edit button
        var graphics = new net.minecraft.client.gui.GuiGraphicsExtractor(Minecraft.getInstance());
        // With recordFills set, the extractor logs fills into drawnText alongside text, in draw
        // order.
        graphics.recordFills = true;
        Minecraft.getInstance().screen.render(graphics, -1, -1, 0.0F);
        var drawn = graphics.drawnText;
        // The first fill of that colour is taken as the column boxes. The save label must be drawn
        // later so it appears on top.
        int columnBox = drawn.indexOf(drawn.stream().filter(line -> line.startsWith("fill FF0A0D12")).findFirst().orElseThrow());
        assertTrue(drawn.indexOf("gui.swarm_drones.custom.save") > columnBox, String.join("\n", drawn));
        run("/gamemode survival");
        run("screen close"); // back to the shop
        run("screen close");
    }

    /** The index of the config screen's first widget showing that text. */
    static int widget(String text) {
        // The loop runs until a match; with no match it runs off the end and throws
        // IndexOutOfBoundsException.
        var children = Minecraft.getInstance().screen.children();
        for (int i = 0; ; i++) {
            if (children.get(i).getMessage().getString().equals(text)) {
                return i;
            }
        }
    }

    /** The index of the screen's n-th text field. */
    static int box(int n) {
        var children = Minecraft.getInstance().screen.children();
        for (int i = 0; ; i++) {
            // n counts down only on text fields, so box(0) is the first EditBox and box(1) the
            // second.
            if (children.get(i) instanceof net.minecraft.client.gui.components.EditBox && n-- == 0) {
                return i;
            }
        }
    }

    @Test
    void swarmCallShakesTheCamera() throws InterruptedException {
        run("give swarm_drones:swarm_drone_phone");
        run("use item");
        run("tick 60");
        // This is the eye position as an unshaken frame prints it; a frame line without it means
        // the camera moved.
        String eyes = "camera at " + Minecraft.getInstance().player.getEyePosition(1.0F) + ",";
        // the shake ramps in by wall time (dt 0 on the first frame): frames until it moves the camera
        String frame = run("frame");
        // Up to 20 retries 20 ms apart give the shake about 0.4 s of wall time to ramp in.
        for (int i = 0; i < 20 && frame.contains(eyes); i++) {
            Thread.sleep(20);
            frame = run("frame");
        }
        assertFalse(frame.contains(eyes), frame);
        KillstreakManager.clearAll();
        host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof SwarmDroneEntity || e instanceof DroneCarrierEntity).toList().forEach(e -> e.discard());
    }

    @Test
    void droneIsDrawnByItsRegisteredRenderer() {
        run("/summon swarm_drones:swarm_drone 3 4 9");
        var drone = host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof SwarmDroneEntity).findFirst().orElseThrow();
        run("draw swarm_drones:swarm_drone"); // drawn without error by what the client registered
        assertEquals("SwarmDroneRenderer", Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(drone).getClass().getSimpleName());
        drone.discard();
    }

    @Test
    void soundChannelPoolsAreRaisedToTheBoost() {
        // Both channel pools report 512 slots with nothing playing.
        assertEquals("Sounds: 0/512 + 0/512", Minecraft.getInstance().getSoundManager().getDebugString());
    }

    @Test
    void phoneInHandRaisesTheArm() {
        run("give swarm_drones:swarm_drone_phone");
        run("draw Dev");
        var renderer = (net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(Minecraft.getInstance().player);
        // −0.8727 rad is about −50°, the pitch expected on the right arm while the phone is held.
        assertEquals(-0.8727F, ((net.minecraft.client.model.HumanoidModel<?>) renderer.getModel()).rightArm.xRot);
    }
}
