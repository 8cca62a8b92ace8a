package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.net.PlacedSpiritsPacket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

/** 剑灵围绕放置的剑匣按槽位绕圈，锁定目标时飞出攻击；缺少可选模组时跳过渲染。 */
public final class PlacedSpiritRenderer {
	/**
	 * The packet is ignored if the block entity at that position is not a cabinet on the client,
	 * for example when the chunk is not loaded.
	 */
	public static void receive(PlacedSpiritsPacket packet) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level != null && level.getBlockEntity(packet.pos()) instanceof SwordCabinetBlockEntity cabinet) {
			cabinet.updateSpirits(packet.spirits());
		}
	}

	private static final String[] NAMES = {"sword_spirit", "sword_spirit_shuriken", "sword_spirit_saw"};
	private static final String[] GROUPS = {"jian", "feibiao", "model"};
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"slashblade_brainhole_sa_se", "textures/entity/sword_spirit.png"
	);
	private static boolean probed;
	private static boolean ready;
	private static boolean warned;
	private static Object manager;
	private static Method getModel;
	private static Method render;
	private static Method beginFlow;
	private static Method endFlow;

	/** 通过反射一次性探测可选模组的模型与渲染接口。 */
	private static boolean ready() {
		// The probe runs only once; after one failure ready stays false and rendering is skipped
		// for the rest of the session.
		if (!probed) {
			probed = true;
			// Without the optional mod nothing is loaded reflectively, so no class-loading errors
			// occur.
			if (!ModList.get().isLoaded("slashblade_brainhole_sa_se")) return false;
			try {
				Class<?> managerClass = Class.forName("mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager");
				manager = managerClass.getMethod("getInstance").invoke(null);
				getModel = managerClass.getMethod("getModel", ResourceLocation.class);
				Class<?> model = Class.forName("mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject");
				render = Class.forName("mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState")
						.getMethod("renderOverridedColorWrite", ItemStack.class, model, String.class,
								ResourceLocation.class, PoseStack.class, MultiBufferSource.class, int.class);
				Class<?> flow = Class.forName("cn.ixvemex.generated.mod0694cbb6.SwordSpiritTextureFlow");
				beginFlow = flow.getMethod("begin", long.class, float.class);
				endFlow = flow.getMethod("end");
				ready = true;
			} catch (ReflectiveOperationException | LinkageError ex) {
				warn(ex);
			}
		}
		return ready;
	}

	public static void render(SwordCabinetBlockEntity cabinet, float partial, PoseStack poses, MultiBufferSource buffers) {
		ListTag spirits = cabinet.spirits();
		if (spirits.isEmpty() || cabinet.getLevel() == null || !ready()) return;
		try {
			// The flow wraps the buffers using the world time and partial tick; end runs in
			// finally so the texture state is restored even if rendering throws.
			MultiBufferSource flowingBuffers = (MultiBufferSource) beginFlow.invoke(null, cabinet.getLevel().getGameTime(), partial);
			try {
				renderSpirits(cabinet, partial, poses, flowingBuffers, spirits);
			} finally {
				endFlow.invoke(null);
			}
		} catch (ReflectiveOperationException | LinkageError ex) {
			warn(ex);
		}
	}

	private static void renderSpirits(SwordCabinetBlockEntity cabinet, float partial, PoseStack poses,
			MultiBufferSource buffers, ListTag spirits) {
		double clock = cabinet.getLevel().getGameTime() + partial;
		Vec3 origin = Vec3.atLowerCornerOf(cabinet.getBlockPos());
		for (int i = 0; i < spirits.size(); i++) {
			CompoundTag spirit = spirits.getCompound(i);
			int kind = spirit.getInt("Kind");
			int slot = spirit.getInt("Slot");
			// Kind indexes NAMES and GROUPS (0..2) and slot is one of 8 positions π/4 apart;
			// out-of-range entries are skipped so the array indexes cannot fail.
			if (kind < 0 || kind > 2 || slot < 0 || slot > 7) continue;
			// Saws (kind 2) orbit roughly five times faster; kind*1.9 offsets each ring's phase so
			// the kinds do not line up.
			double angle = clock * (kind == 2 ? 0.038 : 0.008) + slot * Math.PI / 4.0 + kind * 1.9;
			double radius = kind == 0 ? 1.35 : kind == 1 ? 1.70 : 2.00;
			Vec3 idle = new Vec3(0.5 + Math.cos(angle) * radius,
					1.25 + Math.sin(clock * 0.13 + slot) * 0.08 + kind * 0.20,
					0.5 + Math.sin(angle) * radius
			);
			Vec3 position = idle;
			float yaw = (float) -Math.toDegrees(angle);
			float pitch = 0;
			float spin = (float) clock * (kind == 0 ? 0 : 3);
			// The target ID is looked up every frame; a missing or dead target leaves the spirit
			// at its idle orbit.
			Entity entity = cabinet.getLevel().getEntity(spirit.getInt("Target"));
			if (entity instanceof LivingEntity target && target.isAlive()) {
				Vec3 targetPos = new Vec3(Mth.lerp(partial, target.xOld, target.getX()),
						Mth.lerp(partial, target.yOld, target.getY()) + target.getBbHeight() * 0.55,
						Mth.lerp(partial, target.zOld, target.getZ())
				).subtract(origin);
				// Age counts from Started in the same tick clock; example: kind 0 is fully
				// extended at age 10, holds until 13, and is back by 20.
				float age = (float) (clock - spirit.getLong("Started"));
				float travel;
				if (kind == 0) { // 飞剑刺出、悬停、收回
					travel = age <= 10 ? Mth.clamp(age / 10F, 0, 1) : age < 13 ? 1
							: 1 - Mth.clamp((age - 13) / 7F, 0, 1);
					// A sine ease-out on travel, since 1.5707964 is π/2.
					travel = Mth.sin(travel * 1.5707964F);
					spin = Mth.lerp(Mth.clamp((age - 10) / 2F, 0, 1), -65F, 110F);
				} else if (kind == 1) { // 飞镖出击、锁定、返回
					travel = age < 13 ? Mth.clamp(age / 13F, 0, 1)
							: age <= 17 ? 1 : 1 - Mth.clamp((age - 17) / 9F, 0, 1);
					spin = (float) clock * 84 + slot * 120;
				} else { // 锯刃平滑飞向目标
					travel = Mth.clamp(age / 17F, 0, 1);
					travel = travel * travel * (3F - 2F * travel);
					spin = (float) clock * 78;
				}
				// The sin(travel·π) term arcs up to 0.20 blocks at mid-flight and is 0 at both
				// ends.
				position = idle.lerp(targetPos, travel).add(0, Math.sin(travel * Math.PI) * 0.20, 0);
				Vec3 direction = targetPos.subtract(idle);
				yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
				if (kind == 0) pitch = (float) -Math.toDegrees(Math.atan2(direction.y, direction.horizontalDistance()));
			}
			poses.pushPose();
			// The pop in finally keeps the pose stack balanced even if a reflective call throws
			// partway through.
			try {
				poses.translate(position.x, position.y, position.z);
				// Saws are not turned to face a direction; they only spin flat around the vertical
				// axis.
				if (kind != 2) {
					poses.mulPose(Axis.YP.rotationDegrees(-yaw));
					poses.mulPose(Axis.XP.rotationDegrees(90 + pitch));
				}
				poses.mulPose(Axis.YP.rotationDegrees(spin));
				float scale = kind == 0 ? 0.004F : 0.005F;
				poses.scale(scale, scale, scale);
				Object model = getModel.invoke(manager, ResourceLocation.fromNamespaceAndPath("slashblade_brainhole_sa_se",
						"models/entity/" + NAMES[kind] + ".obj"
				));
				// 15728880 is full block and sky light packed together, so spirits render fully
				// bright regardless of the surroundings.
				render.invoke(null, ItemStack.EMPTY, model, GROUPS[kind], TEXTURE, poses, buffers, 15728880);
			} catch (ReflectiveOperationException | LinkageError ex) {
				warn(ex);
			} finally {
				poses.popPose();
			}
		}
	}

	private static void warn(Throwable ex) {
		// Only the first failure is logged, so a per-frame failure does not flood the log.
		if (!warned) {
			warned = true;
			LogUtils.getLogger().warn("剑匣：无法读取已安装可选附属的剑灵模型", ex);
		}
	}

	private PlacedSpiritRenderer() {}
}
