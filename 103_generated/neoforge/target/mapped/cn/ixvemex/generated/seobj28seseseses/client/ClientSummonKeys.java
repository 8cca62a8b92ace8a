package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;
import cn.ixvemex.generated.seobj28seseseses.net.SummonedBladesPacket;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 按键切换召唤模式；准星对准放置的剑匣时作用于该剑匣。 */
@Mod.EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class ClientSummonKeys {
	public static final KeyMapping CYCLE_MODE = new KeyMapping("key.slashblade_casket.summon_mode",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
			org.lwjgl.glfw.GLFW.GLFW_KEY_V, "key.categories.slashblade_casket"
	);

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft minecraft = Minecraft.getInstance();
		boolean pressed = false;
		while (CYCLE_MODE.consumeClick()) pressed = true;
		// Ignored while a screen is open or the game is paused, so the key does not cycle the mode
		// while typing or in menus.
		if (!pressed || minecraft.player == null || minecraft.level == null || minecraft.screen != null || minecraft.isPaused()) return;
		BlockPos placed = null;
		// The crosshair target must both be a block hit and hold a cabinet block entity on the
		// client; otherwise placed stays null and the player's own cabinet is used.
		if (minecraft.hitResult instanceof BlockHitResult result &&
				minecraft.level.getBlockEntity(result.getBlockPos()) instanceof SwordCabinetBlockEntity) {
			placed = result.getBlockPos();
		}
		// The -3 value is sent to the server as it stands; placed may be null.
		ModNetwork.CHANNEL.sendToServer(new SummonedBladesPacket.Mode(-3, placed));
	}

	private ClientSummonKeys() {}
}
