/*
 * Checks the off-hand durability HUD on a client host by rendering the GUI into a Frame that
 * records fills, texture blits and scissors instead of drawing. Positions and colours are then
 * asserted from those records. Config is changed directly on OhdConfig.CONFIG or through the
 * config screen via host commands. After each test, reset clears the screen, the config, the off
 * hand and the main arm. The config-file test runs first so it still sees the file written with
 * defaults when the host started.
 */
package cn.ixvemex.generated.mod6848baf7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.function.Function;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The off-hand durability HUD on the client: its config file, the indicator's styles, custom styles and the config screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OffhandDurabilityTest {
    /**
     * Track colour; fills in any other colour belong to the indicator.
     */
    static final int TRACK = 0xFF6E6E6E;
    static Path dir;
    static Host host;

    /** A HUD frame that keeps the fills, textures and scissors drawn on it. */
    static class Frame extends GuiGraphics {
        final List<int[]> fills = new ArrayList<>();
        /**
         * Blits and scissors share one list so their order can be asserted.
         */
        final List<String> textures = new ArrayList<>();

        Frame() {
            super(Minecraft.getInstance());
        }

        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            fills.add(new int[] {minX, minY, maxX, maxY, color});
        }

        @Override
        public void blit(Function<ResourceLocation, RenderType> renderType, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                int textureWidth, int textureHeight) {
            textures.add(texture + " " + x + " " + y + " " + width + "x" + height);
        }

        @Override
        public void enableScissor(int minX, int minY, int maxX, int maxY) {
            textures.add("scissor " + minX + " " + minY + " " + maxX + " " + maxY);
        }

        IntSummaryStatistics centresX() {
            // Integer midpoints of each fill's x span, summarised so tests can read min and max.
            return fills.stream().mapToInt(f -> (f[0] + f[2]) / 2).summaryStatistics();
        }

        boolean filled(int minX, int minY, int maxX, int maxY) {
            return fills.stream().anyMatch(f -> f[0] == minX && f[1] == minY && f[2] == maxX && f[3] == maxY);
        }

        /** The fill colour of the indicator (not the track's). */
        int colour() {
            // Returns 0 when only track, or nothing at all, was drawn.
            return fills.stream().mapToInt(f -> f[4]).filter(c -> c != TRACK).findFirst().orElse(0);
        }
    }

    @BeforeAll
    static void start(@TempDir Path tmp) {
        // Set before the host starts, since the custom-style test writes PNGs with ImageIO.
        System.setProperty("java.awt.headless", "true");
        dir = tmp;
        host = Host.start(dir, true);
    }

    @AfterEach
    void reset() {
        Minecraft.getInstance().setScreen(null);
        // A fresh OhdConfig drops in-memory edits; the file on disk is left as the last test saved
        // it.
        OhdConfig.CONFIG = new OhdConfig();
        host.run("wear offhand minecraft:air");
        Minecraft.getInstance().player.setMainArm(HumanoidArm.RIGHT);
    }

    static Frame hud() {
        Frame frame = new Frame();
        // Renders one GUI pass at partial tick 0 into a new recording frame.
        Minecraft.getInstance().gui.render(frame, 0.0F);
        return frame;
    }

    /** A diamond sword (1561 uses) in the off hand with that much damage. */
    static void offhandSword(int damage) {
        host.run("wear offhand minecraft:diamond_sword");
        // 1561 minus the damage is what is left; 780 leaves 781, about half.
        host.player().getOffhandItem().setDamageValue(damage);
    }

    static Path configFile() {
        return dir.resolve("config/mod_6848baf7/config.json");
    }

    @Test
    @Order(1)
    void configIsWrittenWithDefaultsClampedOnLoadAndAnUnreadableFileIsLeftAlone() throws Exception {
        assertEquals("""
            {
              "style": "ARC",
              "customStyle": "",
              "scale": 1.0,
              "offsetX": 0,
              "offsetY": 0,
              "textMode": "OFF",
              "segments": 4,
              "gradient": true,
              "showTrack": true,
              "onlyWhenDamaged": false,
              "hideInGui": false
            }""", Files.readString(configFile()));
        // A lower-case style, out-of-range numbers and a null text mode.
        Files.writeString(configFile(), "{\"style\": \"arc\", \"scale\": 9, \"segments\": 1, \"offsetX\": -5000, \"textMode\": null}");
        OhdConfig.load();
        assertEquals(DurabilityStyle.ARC, OhdConfig.CONFIG.styleEnum());
        // Scale 9 is cut to 3.0, segments 1 raised to 2 and offsetX -5000 raised to -2000; the
        // null text mode becomes OFF and gradient, not in the file, stays true.
        assertEquals(List.of(3.0, 2, -2000, "OFF", true), List.of(OhdConfig.CONFIG.scale, OhdConfig.CONFIG.segments, OhdConfig.CONFIG.offsetX,
            OhdConfig.CONFIG.textMode, OhdConfig.CONFIG.gradient));
        Files.writeString(configFile(), "{ not json");
        OhdConfig.load();
        // Unparsable JSON leaves the defaults in place and the file as it was, not overwritten
        // with defaults.
        assertEquals(1.0, OhdConfig.CONFIG.scale);
        assertEquals("{ not json", Files.readString(configFile()));
    }

    @Test
    void arcSitsAtTheOffhandSlotOpeningAwayFromTheHotbarInItsColours() {
        // An empty off hand draws nothing.
        assertTrue(hud().fills.isEmpty());
        offhandSword(0);
        // right-handed: the slot left of the hotbar, centre 427/2 - 91 - 26 + 8 = 104, 240 - 19 + 8 = 229; open to the left
        Frame frame = hud();
        // Nothing is centred more than 8 left of 104 and something at least 10 right of it, so the
        // arc's gap faces left; all fills stay within 13 of row 229.
        assertTrue(frame.centresX().getMin() >= 104 - 8 && frame.centresX().getMax() >= 104 + 10, frame.centresX().toString());
        assertTrue(frame.fills.stream().allMatch(f -> Math.abs((f[1] + f[3]) / 2 - 229) <= 13));
        int full = frame.colour();
        // At full durability green outweighs red in the fill colour.
        assertTrue((full >> 8 & 0xFF) > (full >> 16 & 0xFF), Integer.toHexString(full));
        assertTrue(frame.fills.stream().anyMatch(f -> f[4] == TRACK));
        // left-handed: mirrored to the right of the hotbar, 213 + 91 + 10 + 8 = 322, open to the right; offsets move it
        Minecraft.getInstance().player.setMainArm(HumanoidArm.LEFT);
        OhdConfig.CONFIG.offsetX = 20;
        // The mirrored centre 322 plus offsetX 20 gives 342, and the gap now faces right.
        assertTrue(hud().centresX().getMax() <= 342 + 8 && hud().centresX().getMin() <= 342 - 10, hud().centresX().toString());
        // worn down to a tenth: red; solid colour; no track
        host.player().getOffhandItem().setDamageValue(1405);
        int low = hud().colour();
        assertTrue((low >> 16 & 0xFF) > (low >> 8 & 0xFF), Integer.toHexString(low));
        OhdConfig.CONFIG.gradient = false;
        OhdConfig.CONFIG.showTrack = false;
        // With gradient off the colour no longer follows wear: one fixed value even at a tenth
        // left.
        assertEquals(0xFF55DD55, hud().colour());
        assertFalse(hud().fills.stream().anyMatch(f -> f[4] == TRACK));
    }

    @Test
    void onlyWhenDamagedAndHideInGuiHideTheIndicator() {
        offhandSword(0);
        OhdConfig.CONFIG.onlyWhenDamaged = true;
        // Undamaged with onlyWhenDamaged set: hidden; one point of damage shows it again.
        assertTrue(hud().fills.isEmpty());
        host.player().getOffhandItem().setDamageValue(1);
        assertFalse(hud().fills.isEmpty());
        OhdConfig.CONFIG.hideInGui = true;
        host.run("screen config mod_6848baf7");
        // hideInGui hides it while the config screen is open; after closing, an emerald, which has
        // no durability, still draws nothing.
        assertTrue(hud().fills.isEmpty());
        host.run("wear offhand minecraft:emerald");
        Minecraft.getInstance().setScreen(null);
        assertTrue(hud().fills.isEmpty());
    }

    @Test
    void stylesDrawBarsRingAndText() {
        offhandSword(780);
        OhdConfig.CONFIG.style = "BAR";
        // Exact rectangles pin the bar and the vertical bar for the right-handed slot centred at
        // 104, 229.
        assertTrue(hud().filled(88, 240, 104, 245));
        OhdConfig.CONFIG.style = "VERTICAL";
        assertTrue(hud().filled(87, 229, 92, 241));
        OhdConfig.CONFIG.style = "RING";
        assertTrue(hud().centresX().getMin() < 104 - 8 && hud().centresX().getMax() > 104 + 8, hud().centresX().toString());
        OhdConfig.CONFIG.style = "TEXT";
        // TEXT with textMode OFF draws nothing; NUMBERS shows remaining over maximum, 781/1561.
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        OhdConfig.CONFIG.textMode = "NUMBERS";
        assertEquals(List.of("[hud] 781/1561"), host.run("hud"));
        OhdConfig.CONFIG.textMode = "PERCENT";
        assertEquals(List.of("[hud] 51%"), host.run("hud"));
        // CUSTOM without a loaded style: the arc
        OhdConfig.CONFIG.style = "CUSTOM";
        // CUSTOM with no loaded style falls back to the arc and blits no texture.
        assertTrue(hud().centresX().getMin() >= 104 - 8 && hud().textures.isEmpty());
    }

    @Test
    void customStylesLoadFromTheStylesFolderAndRevealTheForeground() throws Exception {
        Path styles = dir.resolve("config/mod_6848baf7/styles");
        Files.createDirectories(styles.resolve("My Style!"));
        // One style has only a foreground, the other only a background; the folder My Style! is
        // listed as my_style_.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", styles.resolve("My Style!/foreground.png").toFile());
        Files.createDirectories(styles.resolve("b"));
        ImageIO.write(new BufferedImage(6, 2, BufferedImage.TYPE_INT_ARGB), "png", styles.resolve("b/background.png").toFile());
        List<String> screen = host.run("screen config mod_6848baf7");
        // Opening the screen creates a README in the styles folder and lists the custom style
        // found.
        assertTrue(Files.exists(styles.resolve("README.txt")));
        assertTrue(screen.contains("[screen] mod_6848baf7.config.custom: my_style_"), screen.toString());
        for (int i = 0; i < 5; i++) {
            host.run("click widget 0");
        }
        // Five clicks on the style button leave a style for which the no-custom hint shows.
        assertTrue(host.run("screen").contains("[screen] mod_6848baf7.hint.nocustom"));
        // Widget 1 steps through the loaded custom styles, b then my_style_, and choosing one sets
        // the style to CUSTOM.
        assertTrue(host.run("click widget 1").contains("[screen] mod_6848baf7.config.custom: b"));
        screen = host.run("click widget 1");
        assertTrue(screen.contains("[screen] mod_6848baf7.config.custom: my_style_") && !screen.contains("[screen] mod_6848baf7.hint.nocustom"));
        assertEquals(List.of("CUSTOM", "my_style_"), List.of(OhdConfig.CONFIG.style, OhdConfig.CONFIG.customStyle));
        // half worn: the 8x4 foreground is drawn below the slot and revealed up to half its width
        offhandSword(780);
        // Half of the 8-pixel width is 4, so the scissor spans x 100 to 104; the foreground is
        // blitted once before the scissor and once after it.
        assertEquals(List.of("mod_6848baf7:custom/my_style_/foreground 100 240 8x4", "scissor 100 240 104 244",
            "mod_6848baf7:custom/my_style_/foreground 100 240 8x4"), hud().textures);
    }

    @Test
    void configScreenSavesEachChangeAndItsPreviewDragsAndScales() throws Exception {
        host.run("screen config mod_6848baf7");
        // Each change is saved at once, as the file check after the first click shows.
        assertTrue(host.run("click widget 0").contains("[screen] mod_6848baf7.config.style: mod_6848baf7.style.BAR"));
        assertTrue(Files.readString(configFile()).contains("\"style\": \"BAR\""));
        assertTrue(host.run("click 180 230").contains("[screen] mod_6848baf7.config.segments: 5"));
        // the preview sword's anchor is 104 229: scroll it up a notch, drag it, then past the screen's half plus 20
        assertTrue(host.run("scroll 104 229 1").contains("[screen] mod_6848baf7.config.scale: 115%"));
        assertTrue(host.run("drag 104 229 114 219").contains("[screen] mod_6848baf7.hint.offset[10, -10]"));
        // The drag to x 1000 stops at 233, that is 427 / 2 = 213 plus 20.
        assertTrue(host.run("drag 114 219 1000 219").contains("[screen] mod_6848baf7.hint.offset[233, -10]"));
        assertTrue(Files.readString(configFile()).contains("\"offsetX\": 233"));
        // Widget 9 resets the offset to 0, 0; widget 10 reports the styles folder path.
        assertTrue(host.run("click widget 9").contains("[screen] mod_6848baf7.hint.offset[0, 0]"));
        assertTrue(host.run("click widget 10").contains("[screen] " + CustomStyles.stylesDir()));
        // Widget 2 is the scale control; the click at 0.5 sets 175%.
        assertTrue(host.run("click widget 2 0.5").contains("[screen] mod_6848baf7.config.scale: 175%"));
        // Widget 11 closes the screen.
        assertTrue(host.run("click widget 11").contains("[screen] none open"));
        // Reloading from disk proves the last values, the reset offsets included, were saved.
        OhdConfig.load();
        assertEquals(List.of("BAR", 5, 1.75, 0, 0), List.of(OhdConfig.CONFIG.style, OhdConfig.CONFIG.segments, OhdConfig.CONFIG.scale,
            OhdConfig.CONFIG.offsetX, OhdConfig.CONFIG.offsetY));
    }

    @Test
    void anOffhandIronAxeShowsItsDurability() {
        OhdConfig.CONFIG.style = "TEXT";
        OhdConfig.CONFIG.textMode = "NUMBERS";
        host.run("wear offhand minecraft:iron_axe");
        // An undamaged iron axe shows 250/250, so items other than swords are shown too.
        assertEquals(List.of("[hud] 250/250"), host.run("hud"));
    }
}
