/*
 * Ordered tests for the throw style: the static ThrowStyleState that scales a throw's speed and
 * pitch, the key that toggles it and the attack press that throws the held item. One host is
 * started for the class, and ThrowStyleState keeps its enabled flag and speed ramp between tests.
 * Each test therefore sets or toggles the state it needs; test 4 turns the style on with the key
 * because test 3 leaves it off.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ThrowStyleTest {
    /**
     * The key mapping's name, used both in the console key line and with KeyMapping.get.
     */
    static final String KEY = "key.generated_mod.toggle_throw_style";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    @Order(1)
    void itemIsRegisteredOnLoad() {
        assertSame(GeneratedMod.GENERATED_ITEM, BuiltInRegistries.ITEM.get(ResourceLocation.parse("generated_mod:generated_item")));
    }

    @Test
    @Order(2)
    void distanceFollowsTheButtonsAndScalesSpeedAndPitch() {
        ServerPlayer owner = host.player();
        // While disabled the speed passes through unchanged, 1.5 stays 1.5; a null owner does the
        // same even when enabled.
        assertEquals(1.5F, ThrowStyleState.adjustSpeed(owner, 1.5F));
        ThrowStyleState.setEnabled(true);
        assertEquals(0.72F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        assertEquals(1.5F, ThrowStyleState.adjustSpeed(null, 1.5F));
        // The speed follows the input calls: (false, true) then (false, false) gives 0.55, then
        // (true, true) gives 0.568 and (true, false) gives 1.15.
        ThrowStyleState.updateInput(false, true);
        ThrowStyleState.updateInput(false, false);
        assertEquals(0.55F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        ThrowStyleState.updateInput(true, true);
        assertEquals(0.568F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        ThrowStyleState.updateInput(true, false);
        assertEquals(1.15F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        // past 1.15 the ramp wraps to 0.35
        ThrowStyleState.updateInput(true, true);
        assertEquals(0.35F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        // On the ground and not sprinting, the pitch is untouched: 10 stays 10.
        assertEquals(10.0F, ThrowStyleState.adjustPitch(owner, 10.0F));
        owner.setSprinting(true);
        owner.setOnGround(false);
        // Sprinting in the air multiplies the ramp's 0.35 by 1.08 and then 0.88 and halves the
        // pitch from 10 to 5; disabling brings back the untouched pitch.
        assertEquals(0.35F * 1.08F * 0.88F, ThrowStyleState.adjustSpeed(owner, 1.0F), 1e-5F);
        assertEquals(5.0F, ThrowStyleState.adjustPitch(owner, 10.0F));
        ThrowStyleState.setEnabled(false);
        assertEquals(10.0F, ThrowStyleState.adjustPitch(owner, 10.0F));
        // Sprinting and ground state are restored, so later tests throw from a standing player.
        owner.setSprinting(false);
        owner.setOnGround(true);
    }

    @Test
    @Order(3)
    void keyTogglesTheStyleOncePerQueuedPress() {
        assertEquals(List.of("[Dev client actionbar] message.generated_mod.throw_style_enabled"), host.run("key " + KEY));
        assertEquals(List.of("[Dev client actionbar] message.generated_mod.throw_style_disabled"), host.run("key " + KEY));
        // two presses in one tick end where they began
        KeyMapping.get(KEY).click();
        assertEquals(List.of("[Dev client actionbar] message.generated_mod.throw_style_enabled",
            "[Dev client actionbar] message.generated_mod.throw_style_disabled"), host.run("key " + KEY));
        assertFalse(ThrowStyleState.isEnabled());
    }

    @Test
    @Order(4)
    void attackPressThrowsTheHeldThrowableOncePerPress() {
        // With 16 snowballs, each throw shows as the held count dropping by one.
        host.run("give minecraft:snowball 16");
        // style off: no throw
        assertEquals(List.of("Dev holds 16 minecraft:snowball"), host.run("hold attack"));
        host.run("hold none");
        host.run("key " + KEY);
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold attack"));
        // Holding attack for 3 more ticks throws nothing further; only a new press after hold none
        // throws again, 15 to 14.
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold attack 3"));
        host.run("hold none");
        assertEquals(List.of("Dev holds 14 minecraft:snowball"), host.run("hold attack"));
        host.run("hold none");
        // with a screen open the press does nothing
        Minecraft.getInstance().screen = new Screen(Component.empty()) { };
        assertEquals(List.of("Dev holds 14 minecraft:snowball"), host.run("hold attack"));
        Minecraft.getInstance().screen = null;
    }

    @Test
    @Order(5)
    void attackPressThrowsAnEgg() {
        // The style is set on directly, whatever state test 4 left.
        ThrowStyleState.setEnabled(true);
        host.run("give minecraft:egg 16");
        assertEquals(List.of("Dev holds 15 minecraft:egg"), host.run("hold attack"));
        host.run("hold none");
        // inspect reports the thrown egg, whose motion line ends with (0.0, 0.0, 1.5).
        assertTrue(host.run("inspect minecraft:egg").get(0).endsWith("motion (0.0, 0.0, 1.5)"));
    }
}
