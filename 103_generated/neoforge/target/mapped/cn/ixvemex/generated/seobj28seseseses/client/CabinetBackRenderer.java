package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.ModBlocks;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.net.SpiritVisualPacket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.NonNullList;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 根据服务端同步的视觉包，在玩家身后渲染剑匣及其展示的刀。 */
@Mod.EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class CabinetBackRenderer {
	private record Visual(ItemStack cabinet, NonNullList<ItemStack> blades, boolean open, boolean worn) {}

	private static final Map<UUID, Visual> VISUALS = new HashMap<>();
	private static ClientLevel trackedLevel;

	/**
	 * Player UUIDs only mean something within one level, so switching level (including to null)
	 * drops every cached visual.
	 */
	private static void checkLevel() {
		ClientLevel level = Minecraft.getInstance().level;
		if (level != trackedLevel) {
			VISUALS.clear();
			trackedLevel = level;
		}
	}

	public static void receive(SpiritVisualPacket packet) {
		checkLevel();
		// An empty cabinet stack in the packet means the player no longer shows a cabinet, so the
		// entry is removed.
		if (packet.cabinet().isEmpty()) {
			VISUALS.remove(packet.player());
		} else {
			VISUALS.put(packet.player(), new Visual(packet.cabinet(),
					CabinetData.loadDisplayBlades(packet.cabinet()), packet.open(), packet.worn())
			);
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		VISUALS.clear();
		trackedLevel = null;
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
		checkLevel();

		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = trackedLevel;
		if (level == null) return;

		Vec3 camera = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		var buffers = minecraft.renderBuffers().bufferSource();
		float partial = event.getPartialTick();

		for (Player player : level.players()) {
			Visual visual = VISUALS.get(player.getUUID());
			// Skips players with no visual, dead, spectating or invisible players, the local
			// player in first person, and anyone over 96 blocks away (distance is compared
			// squared).
			if (visual == null || !player.isAlive() || player.isSpectator() || player.isInvisible() ||
					(player == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) ||
					player.distanceToSqr(camera) > 96 * 96) continue;

			float yaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
			double radians = Math.toRadians(yaw);
			// A worn cabinet sits close against the back and does not bob; otherwise it floats
			// 0.72 behind and bobs by ±0.045.
			double distance = visual.worn ? 0.31 : 0.72;
			double bob = visual.worn ? 0 : Math.sin((player.tickCount + partial) * 0.10) * 0.045;
			// Position is interpolated from last tick by the partial tick and then offset behind
			// the body yaw; with yaw 0 the offset is along -z.
			double x = Mth.lerp(partial, player.xOld, player.getX()) + Math.sin(radians) * distance;
			double baseY = visual.worn ? (player.isCrouching() ? 0.30 : 0.42) : 0.50;
			double y = Mth.lerp(partial, player.yOld, player.getY()) + baseY + bob;
			double z = Mth.lerp(partial, player.zOld, player.getZ()) - Math.cos(radians) * distance;
			int light = minecraft.getEntityRenderDispatcher().getPackedLightCoords(player, partial);

			pose.pushPose();
			// Translation is relative to the camera because the pose stack in this stage is in
			// camera space.
			pose.translate(x - camera.x, y - camera.y, z - camera.z);
			pose.mulPose(Axis.YP.rotationDegrees(-yaw));
			float scale = visual.worn ? 0.72F : 0.62F;
			pose.scale(scale, scale, scale);

			if (visual.open) {
				pose.pushPose();
				// Block models span 0..1, so shifting by -0.5 centres the cabinet on the anchor
				// point before the blades are drawn around it.
				pose.translate(-0.5, 0, -0.5);
				minecraft.getBlockRenderer()
						.renderSingleBlock(ModBlocks.SWORD_CABINET.get().defaultBlockState(), pose, buffers, light,
								OverlayTexture.NO_OVERLAY
						);
				pose.popPose();
				SwordCabinetBlockEntityRenderer.renderBlades(visual.blades, pose, buffers, light, OverlayTexture.NO_OVERLAY,
						minecraft.getItemRenderer(), level, entry -> SummonedBladeRenderer.hidden(player.getUUID(), null, entry)
				);
			} else {
				// The item model is centred on 0.5, so the closed cabinet is shifted to line up
				// with the open block.
				pose.translate(0.5, 0.5, 0.5);
				minecraft.getItemRenderer()
						.renderStatic(visual.cabinet, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffers,
								level, player.getId()
						);
			}

			pose.popPose();
		}
	}

	private CabinetBackRenderer() {}
}
