/*
 * Client input for two accessory actions, wired up by init on the mod bus. On each unpaused tick
 * it checks whether the step trigger is held, using the dedicated mapping, a key or mouse button
 * named in UnifiedConfig.triggerKey, or jump. On a fresh press while airborne with the sigil it
 * sends Action(false). A sneaking use-item press with the relic is cancelled instead and sends
 * Action(true) once per hold.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class AccessoryClient {
	private static KeyMapping stepKey;
	/**
	 * wasStepDown keeps the last tick's state so only a press edge sends, and useHeld limits relic
	 * use to one packet per hold of the use key.
	 */
	private static boolean followJump, wasStepDown, useHeld;
	public static void init(IEventBus bus) {
		followJump = true;
		stepKey = new KeyMapping("key.terraria_echoes.light_step", InputConstants.UNKNOWN.getType(), InputConstants.UNKNOWN.getValue(), "key.categories.terraria_echoes");
		bus.addListener((RegisterKeyMappingsEvent event) -> event.register(stepKey));
		NeoForge.EVENT_BUS.addListener(AccessoryClient::tick);
		NeoForge.EVENT_BUS.addListener(AccessoryClient::use);
	}
	private static void tick(ClientTickEvent.Pre event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.screen != null || mc.isPaused()) {
			// Marking the step as held means a key still held when a screen closes does not count
			// as a new press.
			wasStepDown = true;
			useHeld = false;
			return;
		}
		String name = UnifiedConfig.triggerKey;
		followJump = name.equals("jump");
		boolean configuredDown = false;
		// An unknown key name makes getKey throw, which falls back to jump.
		if (!followJump) try {
			InputConstants.Key key = InputConstants.getKey(name);
			if (key.getType() == InputConstants.Type.KEYSYM && key.getValue() >= 0) configuredDown = InputConstants.isKeyDown(mc.getWindow().getWindow(), key.getValue());
			else if (key.getType() == InputConstants.Type.MOUSE) configuredDown = GLFW.glfwGetMouseButton(mc.getWindow().getWindow(), key.getValue()) == GLFW.GLFW_PRESS;
		} catch (IllegalArgumentException ignored) { followJump = true; }
		// Jump counts only when the dedicated mapping is unbound, so binding the mapping takes
		// jump out of use.
		boolean down = stepKey.isDown() || configuredDown || followJump && stepKey.isUnbound() && mc.options.keyJump.isDown();
		if (down && !wasStepDown && !mc.player.onGround() && AccessoryEffects.hasSigil(mc.player))
			PacketDistributor.sendToServer(new AccessoryNetwork.Action(false));
		wasStepDown = down;
		// useHeld clears only on release, so holding use sends Action(true) just once.
		if (!mc.options.keyUse.isDown()) useHeld = false;
	}
	private static void use(InputEvent.InteractionKeyMappingTriggered event) {
		Minecraft mc = Minecraft.getInstance();
		if (!event.isUseItem() || mc.player == null || mc.screen != null || !mc.player.isShiftKeyDown() || !AccessoryEffects.hasRelic(mc.player)) return;
		// Cancelling stops both the normal item use and the arm swing while the relic action is
		// triggered.
		event.setCanceled(true);
		event.setSwingHand(false);
		// Both hands are cancelled, but only the main hand sends, so one press gives one packet.
		if (!useHeld && event.getHand() == InteractionHand.MAIN_HAND) {
			useHeld = true;
			PacketDistributor.sendToServer(new AccessoryNetwork.Action(true));
		}
	}
}
