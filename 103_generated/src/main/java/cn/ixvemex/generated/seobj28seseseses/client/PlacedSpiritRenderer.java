/*
 * Renders the spirit list stored on a placed sword cabinet by calling an optional mod's model and
 * render methods through reflection, probed once on first use. Packets update a block entity's
 * spirit list, and the block entity renderer then calls render. Spirits circle the cabinet by kind
 * and slot. A spirit with a living target flies out along a kind-specific timeline. Any reflective
 * failure is logged once and that spirit is skipped. If the mod is absent, nothing is drawn and
 * nothing is logged.
 */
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
	 * The update is dropped when no level is loaded or the position holds no sword cabinet block
	 * entity.
	 */
	public static void receive(PlacedSpiritsPacket packet) {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level != null && level.m_7702_(packet.pos()) instanceof SwordCabinetBlockEntity cabinet) {
			cabinet.updateSpirits(packet.spirits());
		}
	}

	/**
	 * These two arrays are indexed by spirit kind 0 to 2, giving the model file name and the group
	 * name passed to the render call.
	 */
	private static final String[] NAMES = {"sword_spirit", "sword_spirit_shuriken", "sword_spirit_saw"};
	private static final String[] GROUPS = {"jian", "feibiao", "model"};
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
			"slashblade_brainhole_sa_se", "textures/entity/sword_spirit.png"
	);
	/**
	 * The probed flag makes the lookup happen only once, so a failed probe leaves ready false for
	 * the rest of the session. The warned flag limits logging to one message.
	 */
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
		if (!probed) {
			probed = true;
			// The absent-mod case returns without warning, because that is an expected
			// configuration.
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
		// The cheap checks run before ready(), so cabinets with no spirits never trigger the
		// reflective probe.
		if (spirits.isEmpty() || cabinet.m_58904_() == null || !ready()) return;
		try {
			// The buffers returned by begin are used for all spirits, and the finally block calls
			// end even when drawing throws, keeping each begin paired with an end.
			MultiBufferSource flowingBuffers = (MultiBufferSource) beginFlow.invoke(null, cabinet.m_58904_().m_46467_(), partial);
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
		// Game time plus the partial tick gives a smooth clock shared by the orbit, the bob and
		// the attack age.
		double clock = cabinet.m_58904_().m_46467_() + partial;
		Vec3 origin = Vec3.m_82528_(cabinet.m_58899_());
		for (int i = 0; i < spirits.size(); i++) {
			CompoundTag spirit = spirits.m_128728_(i);
			int kind = spirit.m_128451_("Kind");
			int slot = spirit.m_128451_("Slot");
			// Out-of-range kinds or slots are skipped, which also keeps the NAMES and GROUPS
			// lookups in bounds.
			if (kind < 0 || kind > 2 || slot < 0 || slot > 7) continue;
			// Slots are spaced pi/4 apart, so 8 slots fill the circle. For kind 0, slot 2 at clock
			// 0, the angle is pi/2 and the radius 1.35, putting the spirit at x 0.5, z 1.85 from
			// the block corner.
			double angle = clock * (kind == 2 ? 0.038 : 0.008) + slot * Math.PI / 4.0 + kind * 1.9;
			double radius = kind == 0 ? 1.35 : kind == 1 ? 1.70 : 2.00;
			// Height bobs by up to 0.08 around 1.25, and each higher kind sits 0.20 further up.
			Vec3 idle = new Vec3(0.5 + Math.cos(angle) * radius,
					1.25 + Math.sin(clock * 0.13 + slot) * 0.08 + kind * 0.20,
					0.5 + Math.sin(angle) * radius
			);
			Vec3 position = idle;
			float yaw = (float) -Math.toDegrees(angle);
			float pitch = 0;
			float spin = (float) clock * (kind == 0 ? 0 : 3);
			// The target is looked up by entity id each frame, and a missing or dead target leaves
			// the spirit on its idle orbit.
			Entity entity = cabinet.m_58904_().m_6815_(spirit.m_128451_("Target"));
			if (entity instanceof LivingEntity target && target.m_6084_()) {
				// The aim point is 55% up the target's height, made relative to the block origin
				// so it matches the idle coordinates.
				Vec3 targetPos = new Vec3(Mth.m_14139_(partial, target.f_19790_, target.m_20185_()),
						Mth.m_14139_(partial, target.f_19791_, target.m_20186_()) + target.m_20206_() * 0.55,
						Mth.m_14139_(partial, target.f_19792_, target.m_20189_())
				).m_82546_(origin);
				float age = (float) (clock - spirit.m_128454_("Started"));
				float travel;
				if (kind == 0) { // 飞剑刺出、悬停、收回
					// Kind 0 goes out over 10 ticks, holds until tick 13, and returns over 7
					// ticks, back home at tick 20.
					travel = age <= 10 ? Mth.m_14036_(age / 10F, 0, 1) : age < 13 ? 1
							: 1 - Mth.m_14036_((age - 13) / 7F, 0, 1);
					travel = Mth.m_14031_(travel * 1.5707964F);
					spin = Mth.m_14179_(Mth.m_14036_((age - 10) / 2F, 0, 1), -65F, 110F);
				} else if (kind == 1) { // 飞镖出击、锁定、返回
					// Kind 1 goes out over 13 ticks, holds until tick 17, and returns over 9
					// ticks, back home at tick 26.
					travel = age < 13 ? Mth.m_14036_(age / 13F, 0, 1)
							: age <= 17 ? 1 : 1 - Mth.m_14036_((age - 17) / 9F, 0, 1);
					spin = (float) clock * 84 + slot * 120;
				} else { // 锯刃平滑飞向目标
					// Kind 2 eases over 17 ticks and never returns. At age 8.5, t is 0.5 and the
					// smoothstep gives 0.5.
					travel = Mth.m_14036_(age / 17F, 0, 1);
					travel = travel * travel * (3F - 2F * travel);
					spin = (float) clock * 78;
				}
				// The sine term lifts the path by up to 0.20 at mid-flight, and by nothing at
				// either end.
				position = idle.m_165921_(targetPos, travel).m_82520_(0, Math.sin(travel * Math.PI) * 0.20, 0);
				Vec3 direction = targetPos.m_82546_(idle);
				yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
				// Only kind 0 is pitched toward the target; the other kinds stay level.
				if (kind == 0) pitch = (float) -Math.toDegrees(Math.atan2(direction.f_82480_, direction.m_165924_()));
			}
			poses.m_85836_();
			// Each spirit's pose is pushed inside try/finally, so a failing reflective call still
			// restores the stack for the next spirit.
			try {
				poses.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
				// Kind 2 skips the yaw and tilt rotations, so it only spins about the vertical
				// axis.
				if (kind != 2) {
					poses.m_252781_(Axis.f_252436_.m_252977_(-yaw));
					poses.m_252781_(Axis.f_252529_.m_252977_(90 + pitch));
				}
				poses.m_252781_(Axis.f_252436_.m_252977_(spin));
				float scale = kind == 0 ? 0.004F : 0.005F;
				poses.m_85841_(scale, scale, scale);
				Object model = getModel.invoke(manager, ResourceLocation.fromNamespaceAndPath("slashblade_brainhole_sa_se",
						"models/entity/" + NAMES[kind] + ".obj"
				));
				render.invoke(null, ItemStack.f_41583_, model, GROUPS[kind], TEXTURE, poses, buffers, 15728880);
			} catch (ReflectiveOperationException | LinkageError ex) {
				warn(ex);
			} finally {
				poses.m_85849_();
			}
		}
	}

	private static void warn(Throwable ex) {
		// Only the first failure is logged, so a persistent error does not flood the log every
		// frame.
		if (!warned) {
			warned = true;
			LogUtils.getLogger().warn("剑匣：无法读取已安装可选附属的剑灵模型", ex);
		}
	}

	private PlacedSpiritRenderer() {}
}
