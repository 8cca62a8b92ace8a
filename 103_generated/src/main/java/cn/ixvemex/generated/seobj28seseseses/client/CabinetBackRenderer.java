/*
 * Keeps the last visual packet received for each player, keyed by player UUID, and draws those
 * players' cabinets in the world after entities are rendered. The cache is emptied whenever the
 * client level object changes and on logout, so entries never carry over into another world. Each
 * frame, a player with a cached entry is placed at an interpolated point offset from their body
 * yaw. An open cabinet is drawn as a block with its display blades on top, and a closed one as its
 * item.
 */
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
	/**
	 * The blades list is decoded once when the packet arrives, not on every frame.
	 */
	private record Visual(ItemStack cabinet, NonNullList<ItemStack> blades, boolean open, boolean worn) {}

	private static final Map<UUID, Visual> VISUALS = new HashMap<>();
	private static ClientLevel trackedLevel;

	/**
	 * Both the packet handler and the renderer call this first, so a cache filled in an earlier
	 * level is dropped before it is read or written.
	 */
	private static void checkLevel() {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level != trackedLevel) {
			VISUALS.clear();
			trackedLevel = level;
		}
	}

	public static void receive(SpiritVisualPacket packet) {
		checkLevel();
		// An empty cabinet stack means this player no longer shows one, so the entry is removed
		// instead of stored.
		if (packet.cabinet().m_41619_()) {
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
		// The event fires once per stage, and without this filter the cabinets would be drawn
		// several times per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
		checkLevel();

		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = trackedLevel;
		if (level == null) return;

		Vec3 camera = event.getCamera().m_90583_();
		PoseStack pose = event.getPoseStack();
		var buffers = minecraft.m_91269_().m_110104_();
		float partial = event.getPartialTick();

		for (Player player : level.m_6907_()) {
			Visual visual = VISUALS.get(player.m_20148_());
			// Besides dead, spectating and invisible players, this skips the local player under a
			// camera option check, and anyone whose squared distance from the camera exceeds 96*96
			// = 9216.
			if (visual == null || !player.m_6084_() || player.m_5833_() || player.m_20145_() ||
					(player == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_()) ||
					player.m_20238_(camera) > 96 * 96) continue;

			float yaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_);
			double radians = Math.toRadians(yaw);
			// A worn cabinet sits close and still at 0.31; a carried one floats 0.72 away and bobs
			// by up to 0.045.
			double distance = visual.worn ? 0.31 : 0.72;
			double bob = visual.worn ? 0 : Math.sin((player.f_19797_ + partial) * 0.10) * 0.045;
			// With yaw 0, the sine term is 0 and the cosine term is 1, so a worn cabinet lands at
			// x+0 and z-0.31 from the player's interpolated position.
			double x = Mth.m_14139_(partial, player.f_19790_, player.m_20185_()) + Math.sin(radians) * distance;
			double baseY = visual.worn ? (player.m_6047_() ? 0.30 : 0.42) : 0.50;
			double y = Mth.m_14139_(partial, player.f_19791_, player.m_20186_()) + baseY + bob;
			double z = Mth.m_14139_(partial, player.f_19792_, player.m_20189_()) - Math.cos(radians) * distance;
			int light = minecraft.m_91290_().m_114394_(player, partial);

			pose.m_85836_();
			// Positions are translated relative to the camera, because the pose stack here is
			// camera-relative.
			pose.m_85837_(x - camera.f_82479_, y - camera.f_82480_, z - camera.f_82481_);
			pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
			float scale = visual.worn ? 0.72F : 0.62F;
			pose.m_85841_(scale, scale, scale);

			// The matched pose calls around the block render keep its -0.5 centering offset from
			// reaching the blades drawn afterwards.
			if (visual.open) {
				pose.m_85836_();
				pose.m_85837_(-0.5, 0, -0.5);
				minecraft.m_91289_()
						.m_110912_(ModBlocks.SWORD_CABINET.get().m_49966_(), pose, buffers, light,
								OverlayTexture.f_118083_
						);
				pose.m_85849_();
				SwordCabinetBlockEntityRenderer.renderBlades(visual.blades, pose, buffers, light, OverlayTexture.f_118083_,
						minecraft.m_91291_(), level, entry -> SummonedBladeRenderer.hidden(player.m_20148_(), null, entry)
				);
			} else {
				// The item render is offset by half a block on each axis to line up with where the
				// open block model is drawn.
				pose.m_85837_(0.5, 0.5, 0.5);
				minecraft.m_91291_()
						.m_269128_(visual.cabinet, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffers,
								level, player.m_19879_()
						);
			}

			pose.m_85849_();
		}
	}

	private CabinetBackRenderer() {}
}
