/*
 * Checks the throwing mod's item registration, its throw-style key and how the style changes
 * snowball throws from attack and use presses, airborne sprinting and a held potion. The methods
 * run in the order their Order annotations give, because the style toggle carries over between
 * them: it ends Order 2 on, Order 4 turns it off and Order 5 turns it on again. lastThrow reads
 * the velocity of the last listed snowball, so each throw's speed can be compared.
 */
package cn.ixvemex.generated.tacticalthrowing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric side (module 110): 109's GeneratedMod and GeneratedModClient, 110's mixin and state. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricSideTest {
    static final String KEY = "key.tactical_throwing.toggle_throw_style";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static Vec3 lastThrow() {
        List<Snowball> thrown = host.player().serverLevel().getAllEntities().stream()
            .filter(Snowball.class::isInstance).map(Snowball.class::cast).toList();
        // Takes the last snowball in listing order as the newest; with none in the level, get
        // throws IndexOutOfBoundsException.
        return thrown.get(thrown.size() - 1).getDeltaMovement();
    }

    @Test
    @Order(1)
    void itemIsRegistered() {
        assertSame(GeneratedMod.GENERATED_ITEM, BuiltInRegistries.ITEM.get(ResourceLocation.parse("tactical_throwing:generated_item")));
    }

    @Test
    @Order(2)
    void keyFlipsTheStyleOncePerPress() {
        assertEquals(List.of("[Dev client actionbar] message.tactical_throwing.throw_style_enabled"), host.run("key " + KEY));
        // The queued click counts as one more press, so the next key run reports two flips: off,
        // then on.
        KeyMapping.get(KEY).click();
        assertEquals(List.of("[Dev client actionbar] message.tactical_throwing.throw_style_disabled",
            "[Dev client actionbar] message.tactical_throwing.throw_style_enabled"), host.run("key " + KEY));
    }

    @Test
    @Order(3)
    void attackPressThrowsWithTheHeldButtonsSpeed() {
        host.run("give minecraft:snowball 16");
        // An attack press throws one of the 16 snowballs at 1.5 × 1.15 = 1.725 along z.
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold attack"));
        assertEquals(1.725D, lastThrow().z, 1e-4D);
        // Holding attack for two ticks throws nothing more: one throw per press.
        assertEquals(List.of("Dev holds 15 minecraft:snowball"), host.run("hold attack 2"));
        host.run("hold none");
        // Both buttons together throw one snowball at 0.85 of the base 1.5.
        assertEquals(List.of("Dev holds 14 minecraft:snowball"), host.run("hold both"));
        assertEquals(1.5D * 0.85D, lastThrow().z, 1e-4D);
        host.run("hold none");
        // with a screen open the buttons count as released: no throw, the distance stays
        Minecraft.getInstance().screen = new Screen(Component.empty()) { };
        assertEquals(List.of("Dev holds 14 minecraft:snowball"), host.run("hold use"));
        Minecraft.getInstance().screen = null;
        host.run("hold none");
        host.run("use item");
        // The direct use throws at 1.5 × 0.85 again, while the count printed during the open
        // screen stayed at 14.
        assertEquals(1.5D * 0.85D, lastThrow().z, 1e-4D);
    }

    @Test
    @Order(4)
    void airborneSprintThrowAimsHigherAndScalesSpeed() {
        ServerPlayer player = host.player();
        player.setOnGround(false);
        player.setSprinting(true);
        host.run("use item");
        Vec3 motion = lastThrow();
        // With the style on, an airborne sprint multiplies the speed by 1.08 and by 0.88 on top of
        // 0.85.
        assertEquals(1.5D * 0.85D * 1.08D * 0.88D, motion.length(), 1e-4D);
        // The throw is tilted 5 degrees up: y over the length equals sin 5°.
        assertEquals(Math.sin(Math.toRadians(5.0D)), motion.y / motion.length(), 1e-4D);
        host.run("key " + KEY);
        host.run("use item");
        // Once the key turns the style off, the same throw is back at the plain 1.5.
        assertEquals(1.5D, lastThrow().length(), 1e-4D);
        // Restores ground contact and walking so later tests see the player as before.
        player.setOnGround(true);
        player.setSprinting(false);
    }

    @Test
    @Order(5)
    void attackPressLeavesADrinkablePotionUndrunk() {
        // Turns the style back on for the potion check.
        host.run("key " + KEY);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POTION));
        host.run("hold attack");
        // The attack press doesn't start drinking the potion.
        assertFalse(host.player().isUsingItem());
        host.run("hold none");
    }
}
