/*
 * Client-only input handling for the throw style. During key-mapping registration a toggle key,
 * right Control by default, is created; each client tick then flips the on/off flag held in
 * ThrowStyleState and shows a status message. Each tick also passes the attack and use key states
 * to ThrowStyleState. While the flag is on, a new attack press with a throwable in the main hand
 * makes the player use that item with the main hand. registerKeys has to run first, because the
 * tick handler skips toggling while toggleKey is null.
 */
package cn.ixvemex.generated.tacticalthrowing.client;

import cn.ixvemex.generated.tacticalthrowing.TacticalThrowing;
import cn.ixvemex.generated.tacticalthrowing.ThrowStyleState;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = TacticalThrowing.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TacticalThrowingClient {
    private static KeyMapping toggleKey;
    /**
     * Attack-key state from the previous tick, so the use fires only on the tick a press begins;
     * holding attack for ten ticks triggers one use.
     */
    private static boolean leftPressed;

    private TacticalThrowingClient() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        toggleKey = new KeyMapping(
                "key.tactical_throwing.toggle_throw_style",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_RIGHT_CONTROL,
                "category.tactical_throwing.controls");
        event.register(toggleKey);
    }

    /**
     * Has no bus attribute, so it listens on the game bus where ClientTickEvent is posted, while
     * the outer class uses the mod bus for registration.
     */
    @EventBusSubscriber(modid = TacticalThrowing.MOD_ID, value = Dist.CLIENT)
    public static final class TickHandler {
        private TickHandler() {}

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            // The loop drains every queued click, so two presses within one tick toggle twice and
            // end on the starting state.
            while (toggleKey != null && toggleKey.consumeClick()) {
                boolean enabled = !ThrowStyleState.isEnabled();
                ThrowStyleState.setEnabled(enabled);
                if (minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.translatable(enabled
                            ? "message.tactical_throwing.throw_style_enabled"
                            : "message.tactical_throwing.throw_style_disabled"), true);
                }
            }

            LocalPlayer player = minecraft.player;
            // With a screen open or no player, both keys are reported released and the edge state
            // is reset, so attack still held when a screen closes counts as a fresh press.
            if (minecraft.screen != null || player == null) {
                ThrowStyleState.updateInput(false, false);
                leftPressed = false;
                return;
            }

            boolean leftDown = minecraft.options.keyAttack.isDown();
            boolean rightDown = minecraft.options.keyUse.isDown();
            ThrowStyleState.updateInput(leftDown, rightDown);

            // A fresh left click with a throwable in the main hand uses the item
            ItemStack mainHand = player.getMainHandItem();
            if (ThrowStyleState.isEnabled()
                    && leftDown
                    && !leftPressed
                    && isThrowable(mainHand)) {
                minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);
            }

            // Stored after the check so that the next tick compares against this tick's state.
            leftPressed = leftDown;
        }
    }

    /**
     * Matches any ProjectileWeaponItem subclass by type and seven specific items by identity.
     */
    private static boolean isThrowable(ItemStack stack) {
        return stack.getItem() instanceof ProjectileWeaponItem
                || stack.is(Items.ENDER_PEARL)
                || stack.is(Items.SNOWBALL)
                || stack.is(Items.EGG)
                || stack.is(Items.SPLASH_POTION)
                || stack.is(Items.LINGERING_POTION)
                || stack.is(Items.EXPERIENCE_BOTTLE)
                || stack.is(Items.FIREWORK_ROCKET);
    }
}
