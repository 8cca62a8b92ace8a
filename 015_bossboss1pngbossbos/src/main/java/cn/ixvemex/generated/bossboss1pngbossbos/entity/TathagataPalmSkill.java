/*
 * Runs a server-side palm-slam ability as a tick-driven state machine kept in each player's
 * persistent NBT. request checks the gates, begin stores the anchor and target height, and the
 * per-entity tick handler moves the player through charge, rise, hover and fall until impact or
 * abort. Impact carves a palm-shaped crater, damages and knocks back living entities inside a
 * slightly enlarged silhouette, sends the outline and a shake to clients, and arms a shockwave
 * countdown drawn by later ticks. Crater carving is split across server ticks through a shared
 * static queue, and finish or abort unlock movement and push the idle phase to clients.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.effect.PalmContourUtil;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PalmTrinketWear;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class TathagataPalmSkill {

	/**
	 * Values stored under PHASE; zero is idle, and isActive treats any positive value as a running
	 * cast.
	 */
	public static final int PHASE_NONE = 0;
	public static final int PHASE_CHARGE = 1;
	public static final int PHASE_RISE = 2;
	public static final int PHASE_HOVER = 3;
	public static final int PHASE_FALL = 4;
	/**
	 * Phase lengths in ticks. Each is loaded into TICKS when its phase starts and counted down by
	 * the tick handler.
	 */
	public static final int CHARGE_TICKS = 80;
	public static final int RISE_TICKS = 30;
	public static final int HOVER_TICKS = 80;
	private static final int FALL_TICKS = 80;
	/**
	 * Upper bound on the climb. begin clamps the target to 4 blocks under the level's height limit
	 * and cancels the cast if the remaining gain is 20 blocks or less.
	 */
	public static final double RISE_HEIGHT = 150.0;
	/**
	 * Cooldown in game-time ticks, measured from LAST_CAST; 580 ticks show as 29 seconds in the
	 * request message.
	 */
	public static final int COOLDOWN = 580;
	public static final double PALM_DAMAGE = 90.0;
	/**
	 * Blocks removed per column inside the exact palm shape (CORE_DEPTH) and in the one-block band
	 * around it (RIM_DEPTH).
	 */
	private static final int CORE_DEPTH = 5;
	private static final int RIM_DEPTH = 1;
	/**
	 * Half-width of the square scanned for carving and for the outline, giving an 85 by 85 grid
	 * centred on the impact column.
	 */
	private static final int CARVE_RANGE = 42;
	private static final int SHOCK_TICKS = 28;
	/**
	 * Sentinel for no ground found. The fall phase tests impactY <= NO_GROUND + 1e9, so any real
	 * block height counts as ground.
	 */
	private static final double NO_GROUND = -2.0E9;

	/**
	 * Damage type key handed to ChiyouSwordItem.damageSource for every palm hit.
	 */
	public static final ResourceKey<DamageType> PALM_SLAM = ResourceKey.m_135785_(
			Registries.f_268580_, new ResourceLocation("boss_boss_1_png_boss_bos", "palm_slam"));

	private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.0F), 1.3F);
	private static final DustParticleOptions BLAST_DUST = new DustParticleOptions(new Vector3f(0.78F, 0.76F, 0.70F),
			1.8F);
	private static final DustParticleOptions BLAST_EDGE = new DustParticleOptions(new Vector3f(0.94F, 0.94F, 0.90F),
			1.25F);

	/**
	 * Keys for all skill state in the player's persistent data, which lets the login handler find
	 * and clear a phase left over from earlier.
	 */
	private static final String PHASE = "PalmPhase";
	private static final String TICKS = "PalmTicks";
	private static final String ANCHOR_X = "PalmAnchorX";
	private static final String ANCHOR_Y = "PalmAnchorY";
	private static final String ANCHOR_Z = "PalmAnchorZ";
	private static final String TARGET_Y = "PalmTargetY";
	private static final String IMPACT_Y = "PalmImpactY";
	private static final String FALL_V = "PalmFallV";
	private static final String LAST_CAST = "PalmLastCast";
	private static final String SAVED_PITCH = "PalmSavedPitch";
	private static final String SHOCK = "PalmShock";
	private static final String SHOCK_X = "PalmShockX";
	private static final String SHOCK_Y = "PalmShockY";
	private static final String SHOCK_Z = "PalmShockZ";
	/**
	 * Column budget per carving slice. The full grid holds 7225 candidates, which would take 22
	 * slices at this rate.
	 */
	private static final int CARVE_COLUMNS_PER_TICK = 340;

	private TathagataPalmSkill() {
	}

	/**
	 * Returns false whenever the entity's level is client-side, so only server code ever sees the
	 * skill as active.
	 */
	public static boolean isActive(LivingEntity entity) {
		if (entity.m_9236_().f_46443_)
			return false;
		return entity.getPersistentData().m_128451_(PHASE) > 0;
	}

	/**
	 * A missing LAST_CAST reads as 0, meaning the skill was never cast. Example: cast at game time
	 * 1000, now 1300, gives 580 - 300 = 280 ticks left.
	 */
	public static long cooldownLeft(LivingEntity entity) {
		long last = entity.getPersistentData().m_128454_(LAST_CAST);
		if (last <= 0) {
			return 0;
		}
		return Math.max(0, COOLDOWN - (entity.m_9236_().m_46467_() - last));
	}

	/**
	 * Checks run in order: spectator or dead, trinket not worn, main hand not empty, world actions
	 * blocked, already active, cooldown. Only the hand and cooldown failures send a message.
	 */
	public static void request(ServerPlayer player) {
		if (player.m_5833_() || !player.m_6084_()) {
			return;
		}
		if (!PalmTrinketWear.isWorn(player)) {
			return;
		}
		if (!player.m_21205_().m_41619_()) {
			notify(player, "如来神掌发动失败：主手必须空手", ChatFormatting.GRAY);
			return;
		}
		if (Phase2WorldEvents.actionsBlocked(player)) {
			return;
		}
		if (isActive(player)) {
			return;
		}
		long left = cooldownLeft(player);
		if (left > 0) {
			// Rounds ticks up to whole seconds: 280 ticks show 14, 281 show 15.
			notify(player, "如来神掌冷却中：" + ((left + 19) / 20) + " 秒", ChatFormatting.GRAY);
			return;
		}

		begin(player.m_284548_(), player);
	}

	/**
	 * Example: starting at y 100 with a height limit of 320 gives a ceiling of 316 and a target of
	 * 250. Starting at y 300 gives a target of 316, a gain of only 16, and a silent return that
	 * sets no cooldown.
	 */
	private static void begin(ServerLevel level, ServerPlayer player) {
		double startY = player.m_20186_();
		double ceiling = level.m_151558_() - 4;
		double targetY = Math.min(startY + RISE_HEIGHT, ceiling);
		if (targetY <= startY + 20) {
			return;
		}

		// Every field is rewritten here, including IMPACT_Y, FALL_V and SHOCK, so values from an
		// earlier cast are never reused. Zeroing SHOCK also stops a shockwave that is still
		// animating.
		CompoundTag data = player.getPersistentData();
		data.m_128356_(LAST_CAST, level.m_46467_());
		data.m_128405_(PHASE, PHASE_CHARGE);
		data.m_128405_(TICKS, CHARGE_TICKS);
		data.m_128347_(ANCHOR_X, player.m_20185_());
		data.m_128347_(ANCHOR_Y, startY);
		data.m_128347_(ANCHOR_Z, player.m_20189_());
		data.m_128347_(TARGET_Y, targetY);
		data.m_128347_(IMPACT_Y, NO_GROUND);
		data.m_128347_(FALL_V, 0.0);
		data.m_128350_(SAVED_PITCH, player.m_146909_());
		data.m_128405_(SHOCK, 0);

		// Movement flags are locked before the first phase tick, and finish is the only place that
		// unlocks them.
		lockFlightFlags(player, true);
		sync(player, PHASE_CHARGE, CHARGE_TICKS);

		burst(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), 8);
	}

	/**
	 * Fires for every living entity each tick; only server players go further.
	 */
	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		// The shockwave is ticked before the phase check because impact calls finish, which resets
		// PHASE to idle while the rings still have ticks to play.
		if (data.m_128451_(SHOCK) > 0 && player.m_9236_() instanceof ServerLevel shockLevel) {
			tickShockwave(shockLevel, data);
		}
		int phase = data.m_128451_(PHASE);
		if (phase <= 0) {
			return;
		}
		// A dead player is aborted without moving back to the anchor.
		if (!player.m_6084_()) {
			abort(player, false);
			return;
		}
		ServerLevel level = player.m_284548_();
		// The counter is decremented before the switch, so a phase of N ticks reaches 0 on its Nth
		// tick and hands over on that same tick.
		int ticks = data.m_128451_(TICKS) - 1;
		data.m_128405_(TICKS, ticks);

		switch (phase) {
			case PHASE_CHARGE -> {
				holdInPlace(player);
				goldCharge(level, player);
				if (ticks <= 0) {
					startRise(level, player);
				}
			}
			case PHASE_RISE -> {
				double targetY = data.m_128459_(TARGET_Y);
				double startY = data.m_128459_(ANCHOR_Y);
				// t runs from 1/30 up to 1 as ticks fall from 29 to 0, and squaring it gives an
				// ease-in climb. Example: start 100, target 250, ticks 15 gives t = 0.5 and y =
				// 137.5; ticks 0 lands exactly on 250.
				float t = 1.0F - (float) ticks / (float) RISE_TICKS;
				double y = startY + (targetY - startY) * (t * t);
				teleportTo(player, player.m_20185_(), y, player.m_20189_());
				goldTrail(level, player);
				if (ticks <= 0) {
					startHover(level, player, data);
				}
			}
			case PHASE_HOVER -> {
				// Pins the player at the target height every hover tick while keeping the current
				// x, z, yaw and pitch.
				teleportTo(player, player.m_20185_(), data.m_128459_(TARGET_Y), player.m_20189_(),
						player.m_146908_(), player.m_146909_());
				goldChargeAir(level, player);
				if (ticks <= 0) {
					startFall(level, player, data);
				}
			}
			case PHASE_FALL -> {
				double impactY = data.m_128459_(IMPACT_Y);
				// No solid ground was found below: drift back to the starting height instead
				if (impactY <= NO_GROUND + 1.0e9) {
					fallBackToAnchor(level, player, data, ticks);
					return;
				}
				// Speed starts at 1.0 from startFall and grows 0.55 per tick up to 9 blocks per
				// tick, so the first step is 1.55 and the cap is reached on the fifteenth tick.
				double v = Math.min(9.0, data.m_128459_(FALL_V) + 0.55);
				data.m_128347_(FALL_V, v);
				// Feet rest on top of the ground block. Pitch is forced to 80 degrees during the
				// dive. If the 80-tick timer runs out first, impact still uses the stored ground
				// height.
				double feet = impactY + 1.0;
				double y = Math.max(feet, player.m_20186_() - v);
				teleportTo(player, player.m_20185_(), y, player.m_20189_(), player.m_146908_(), 80.0F);
				goldTrail(level, player);
				if (y <= feet || ticks <= 0) {
					impact(level, player, impactY);
				}
			}
			default -> abort(player, true);
		}
	}

	/**
	 * Moves at most 5 blocks per tick toward ANCHOR_Y and ends with no crater or damage. A
	 * 150-block drop takes 30 ticks; it also ends within 0.6 blocks or when the timer expires.
	 */
	private static void fallBackToAnchor(ServerLevel level, ServerPlayer player, CompoundTag data, int ticks) {
		double back = data.m_128459_(ANCHOR_Y);
		double dy = back - player.m_20186_();
		double step = Math.min(Math.abs(dy), 5.0);
		double y = player.m_20186_() + Math.signum(dy) * step;
		teleportTo(player, player.m_20185_(), y, player.m_20189_());
		goldTrail(level, player);
		if (Math.abs(y - back) < 0.6 || ticks <= 0) {
			finish(level, player);
		}
	}

	/**
	 * The anchor is left untouched because the rise phase reads ANCHOR_Y as its starting height.
	 */
	private static void startRise(ServerLevel level, ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.m_128405_(PHASE, PHASE_RISE);
		data.m_128405_(TICKS, RISE_TICKS);
		sync(player, PHASE_RISE, RISE_TICKS);
		burst(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), 10);
	}

	private static void startHover(ServerLevel level, ServerPlayer player, CompoundTag data) {
		data.m_128405_(PHASE, PHASE_HOVER);
		data.m_128405_(TICKS, HOVER_TICKS);
		sync(player, PHASE_HOVER, HOVER_TICKS);
	}

	/**
	 * The ground is searched once, from the hover position, and cached in IMPACT_Y. SAVED_PITCH is
	 * overwritten here, so finish restores the pitch at the end of the hover, not the one from
	 * begin.
	 */
	private static void startFall(ServerLevel level, ServerPlayer player, CompoundTag data) {
		data.m_128405_(PHASE, PHASE_FALL);
		data.m_128405_(TICKS, FALL_TICKS);
		data.m_128347_(FALL_V, 1.0);
		data.m_128350_(SAVED_PITCH, player.m_146909_());
		data.m_128347_(IMPACT_Y, findGroundBelow(level, player.m_20185_(), player.m_20189_(), player.m_20186_()));
		sync(player, PHASE_FALL, FALL_TICKS);
	}

	/**
	 * Scans down from two blocks below the floored foot height to the level's minimum height. It
	 * skips air, any block with a non-empty fluid state and three specific block types, and
	 * returns the first other block's y, or NO_GROUND if none is found.
	 */
	private static double findGroundBelow(ServerLevel level, double x, double z, double fromY) {
		int bx = Mth.m_14107_(x);
		int bz = Mth.m_14107_(z);
		int wasY = Mth.m_14107_(fromY);
		for (int y = wasY - 2; y >= level.m_141937_(); y--) {
			BlockState state = level.m_8055_(new BlockPos(bx, y, bz));
			if (state.m_60795_())
				continue;
			if (!state.m_60819_().m_76178_())
				continue;
			if (state.m_60734_() == Blocks.f_50375_ || state.m_60734_() == Blocks.f_50257_
					|| state.m_60734_() == Blocks.f_50446_) {
				continue;
			}
			return y;
		}
		return NO_GROUND;
	}

	/**
	 * Crater carving is queued before damage, then the outline, particles, shake and shockwave
	 * follow, and finish runs last. The player's x and z are unchanged during the fall, so the
	 * crater centres on the hover column, turned by the current yaw.
	 */
	private static void impact(ServerLevel level, ServerPlayer player, double impactY) {
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		float yaw = player.m_146908_();

		startPalmCrater(level, player, cx, cz, impactY, yaw);

		strikeEntities(level, player, cx, cz, impactY, yaw);

		// The outline is sent with floored block coordinates as its origin; the contour holds
		// offsets relative to that block.
		Phase2Network.sendPalmCraterFlame(level, Mth.m_14107_(cx), impactY + 1.03, Mth.m_14107_(cz),
				craterContour(cx, cz, yaw));

		level.m_8767_(GOLD_DUST, cx, impactY + 1.2, cz, 220, 22, 1.6, 22, 0.02);
		level.m_8767_(ParticleTypes.f_123810_, cx, impactY + 1.0, cz, 80, 18, 1.2, 18, 0.02);
		level.m_8767_(ParticleTypes.f_123813_, cx, impactY + 1.0, cz, 6, 4, 0.6, 4, 0.0);

		level.m_8767_(ParticleTypes.f_123777_, cx, impactY + 0.5, cz, 260, 26, 2.8, 26, 0.02);
		level.m_8767_(ParticleTypes.f_123755_, cx, impactY + 0.7, cz, 200, 22, 2.0, 22, 0.06);
		level.m_8767_(ParticleTypes.f_123783_, cx, impactY + 0.9, cz, 280, 28, 1.6, 28, 0.10);
		level.m_8767_(ParticleTypes.f_123759_, cx, impactY + 0.35, cz, 140, 20, 0.8, 20, 0.14);
		level.m_8767_(ParticleTypes.f_123796_, cx, impactY + 0.4, cz, 80, 12, 0.5, 12, 0.08);
		dustRing(level, cx, impactY + 0.35, cz, 8.0, 36, BLAST_EDGE, 0.04);
		dustRing(level, cx, impactY + 0.55, cz, 14.0, 48, BLAST_DUST, 0.12);

		Phase2Network.sendShake(level, cx, impactY, cz, 36, 2.4F);

		// The shockwave state lives on the player's data, so the tick handler keeps drawing it
		// after the phase has returned to idle.
		CompoundTag data = player.getPersistentData();
		data.m_128405_(SHOCK, SHOCK_TICKS);
		data.m_128347_(SHOCK_X, cx);
		data.m_128347_(SHOCK_Y, impactY);
		data.m_128347_(SHOCK_Z, cz);

		finish(level, player);
	}

	/**
	 * After the decrement, t runs from 1/28 to 1, so the outer ring grows from about 7.2 to 40
	 * blocks and the inner ring from about 3.7 to 23. Example: left 14 gives t about 0.536, outer
	 * about 24.2 and inner about 13.7.
	 */
	private static void tickShockwave(ServerLevel level, CompoundTag data) {
		int left = data.m_128451_(SHOCK);
		if (left <= 0) {
			return;
		}
		data.m_128405_(SHOCK, left - 1);
		double t = 1.0 - (double) (left - 1) / (double) SHOCK_TICKS;
		double cx = data.m_128459_(SHOCK_X);
		double y = data.m_128459_(SHOCK_Y) + 0.45;
		double cz = data.m_128459_(SHOCK_Z);

		double outer = 6.0 + t * 34.0;
		double inner = 3.0 + t * 20.0;

		dustRing(level, cx, y, cz, outer, 44, BLAST_EDGE, 0.05);
		dustRing(level, cx, y + 0.35, cz, outer * 0.92, 28, BLAST_DUST, 0.18);
		dustRing(level, cx, y + 0.15, cz, inner, 24, BLAST_DUST, 0.08);

		// Eighteen smoke points sit on the outer ring, turned by t * 0.6 radians. Every second
		// point and every third point add an extra particle.
		int smoke = 18;
		for (int i = 0; i < smoke; i++) {
			double a = (Math.PI * 2.0 / smoke) * i + t * 0.6;
			double px = cx + Math.cos(a) * outer;
			double pz = cz + Math.sin(a) * outer;
			level.m_8767_(ParticleTypes.f_123777_, px, y + 0.2, pz, 1, 0.35, 0.45, 0.35, 0.01);
			if ((i & 1) == 0) {
				level.m_8767_(ParticleTypes.f_123796_, px, y, pz, 1, 0.25, 0.35, 0.25, 0.06);
			}
			if (i % 3 == 0) {
				level.m_8767_(ParticleTypes.f_123759_, px, y + 0.1, pz, 1, 0.4, 0.2, 0.4, 0.04);
			}
		}
	}

	/**
	 * Places points evenly around the circle with one particle each, using a small horizontal
	 * spread and the given vertical jitter.
	 */
	private static void dustRing(ServerLevel level, double cx, double y, double cz, double radius, int points,
			DustParticleOptions dust, double yJitter) {
		for (int i = 0; i < points; i++) {
			double a = (Math.PI * 2.0 / points) * i;
			level.m_8767_(dust, cx + Math.cos(a) * radius, y, cz + Math.sin(a) * radius, 1, 0.08, yJitter,
					0.08, 0.0);
		}
	}

	private static void strikeEntities(ServerLevel level, ServerPlayer player, double cx, double cz, double impactY,
			float yaw) {
		// The box spans 84 by 84 blocks, from 6 below to 24 above the ground block. The caster,
		// dead entities and spectator players are filtered out.
		AABB box = new AABB(cx - 42, impactY - 6, cz - 42, cx + 42, impactY + 24, cz + 42);
		DamageSource source = ChiyouSwordItem.damageSource(player, PALM_SLAM);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
				t -> t != player && t.m_6084_() && !(t instanceof Player p && p.m_5833_()))) {
			double u = relX(target.m_20185_() - cx, target.m_20189_() - cz, yaw);
			double v = relZ(target.m_20185_() - cx, target.m_20189_() - cz, yaw);
			// Hits use grow 1.5, so targets standing just outside the carved rim are still struck.
			if (!inPalm(u, v, 1.5)) {
				continue;
			}
			target.m_6469_(source, (float) PALM_DAMAGE);
			if (target.m_6084_()) {
				// The push is outward in the horizontal plane at 0.9 with an upward 0.85. The
				// length is floored at 0.5, so a target almost at the centre gets a smaller push
				// instead of a division by near zero. Only targets still alive after the damage
				// are pushed.
				Vec3 outward = target.m_20182_().m_82492_(cx, 0, cz);
				double len = Math.max(0.5, Math.hypot(outward.f_82479_, outward.f_82481_));
				target.m_20334_(outward.f_82479_ / len * 0.9, 0.85, outward.f_82481_ / len * 0.9);
				// Flags the entity so the changed motion is sent to clients.
				target.f_19864_ = true;
			}
		}
	}

	/**
	 * Rasterises the palm at grow 1.0, the outer edge of the rim band, into a grid indexed [dx +
	 * 42][dz + 42]. Offsets stay within -42..42, so they can never clash with the -32768 loop
	 * marker, and loops under 4 points are dropped.
	 */
	private static short[] craterContour(double cx, double cz, float yaw) {
		int size = CARVE_RANGE * 2 + 1;
		boolean[][] inside = new boolean[size][size];
		for (int dx = -CARVE_RANGE; dx <= CARVE_RANGE; dx++) {
			for (int dz = -CARVE_RANGE; dz <= CARVE_RANGE; dz++) {
				inside[dx + CARVE_RANGE][dz + CARVE_RANGE] =
						inPalm(relX(dx, dz, yaw), relZ(dx, dz, yaw), 1.0);
			}
		}
		List<List<PalmContourUtil.Point>> loops = PalmContourUtil.extractOuterBoundaries(inside);
		ArrayList<Short> encoded = new ArrayList<>();
		for (List<PalmContourUtil.Point> loop : loops) {
			if (loop.size() < 4) {
				continue;
			}
			// Each loop starts with a marker value, followed by x/z offset pairs
			encoded.add((short) -32768);
			for (PalmContourUtil.Point point : loop) {
				encoded.add((short) (point.x() - CARVE_RANGE));
				encoded.add((short) (point.z() - CARVE_RANGE));
			}
		}
		short[] result = new short[encoded.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = encoded.get(i);
		}
		return result;
	}

	/**
	 * top is the highest non-air y found by columnTop; depth is how many positions downward are
	 * tried, counting skipped blocks too.
	 */
	private record CarveColumn(int bx, int bz, int top, int depth) {
	}

	/**
	 * One queued crater: the level it belongs to, columns sorted nearest first, and a cursor
	 * marking how many are done.
	 */
	private static final class PendingCrater {
		private final ServerLevel level;
		private final List<CarveColumn> columns;
		private int cursor;

		PendingCrater(ServerLevel level, List<CarveColumn> columns) {
			this.level = level;
			this.columns = columns;
		}

		// Carves a limited number of columns per call; returns true once all are done
		boolean carveSlice() {
			// Example: 1000 columns are carved in slices 0-339, 340-679 and 680-999, and the third
			// call returns true. The loop stays strictly above the minimum height, and it leaves
			// air, fluid-holding blocks and one specific block type in place.
			int end = Math.min(cursor + CARVE_COLUMNS_PER_TICK, columns.size());
			while (cursor < end) {
				CarveColumn col = columns.get(cursor);
				for (int y = col.top(); y > col.top() - col.depth() && y > level.m_141937_(); y--) {
					BlockPos pos = new BlockPos(col.bx(), y, col.bz());
					BlockState state = level.m_8055_(pos);
					if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50752_)) {
						continue;
					}
					level.m_7471_(pos, false);
				}
				cursor++;
			}
			return cursor >= columns.size();
		}
	}

	/**
	 * Shared by all levels; serverTick drains it, removing entries that finish or belong to
	 * another server.
	 */
	private static final List<PendingCrater> PENDING_CARVES = new ArrayList<>();

	/**
	 * Puts x in the high 32 bits and z's unsigned 32 bits in the low half. The halves never
	 * overlap, so XOR acts as OR and distinct pairs give distinct keys: x 1, z -1 gives
	 * 0x00000001FFFFFFFF.
	 */
	private static long columnKey(int x, int z) {
		return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
	}

	/**
	 * Columns under the caster and under every non-spectator player near the impact are kept, as
	 * are columns the level reports as not loaded. Each remaining column gets CORE_DEPTH inside
	 * the exact palm, RIM_DEPTH in the grow-1.0 band, or nothing.
	 */
	private static void startPalmCrater(ServerLevel level, ServerPlayer caster, double cx, double cz,
			double surfaceY, float yaw) {
		int bx0 = Mth.m_14107_(cx);
		int bz0 = Mth.m_14107_(cz);

		// Columns under the caster and nearby players are left intact
		Set<Long> keepColumns = new HashSet<>();
		keepColumns.add(columnKey(bx0, bz0));
		AABB footScan = new AABB(cx - CARVE_RANGE, surfaceY - 4, cz - CARVE_RANGE,
				cx + CARVE_RANGE, surfaceY + 32, cz + CARVE_RANGE);
		for (ServerPlayer p : level.m_6443_(ServerPlayer.class, footScan,
				pl -> !pl.m_5833_())) {
			keepColumns.add(columnKey(Mth.m_14107_(p.m_20185_()), Mth.m_14107_(p.m_20189_())));
		}

		List<CarveColumn> columns = new ArrayList<>();
		for (int dx = -CARVE_RANGE; dx <= CARVE_RANGE; dx++) {
			for (int dz = -CARVE_RANGE; dz <= CARVE_RANGE; dz++) {
				int bx = bx0 + dx;
				int bz = bz0 + dz;
				if (keepColumns.contains(columnKey(bx, bz)) || !level.m_46805_(new BlockPos(bx, 0, bz))) {
					continue;
				}
				double u = relX(dx, dz, yaw);
				double v = relZ(dx, dz, yaw);
				int depth = inPalm(u, v, 0.0) ? CORE_DEPTH
						: inPalm(u, v, 1.0) ? RIM_DEPTH : 0;
				if (depth == 0) {
					continue;
				}
				int top = columnTop(level, bx, bz, (int) surfaceY);
				if (top == Integer.MIN_VALUE) {
					continue;
				}
				columns.add(new CarveColumn(bx, bz, top, depth));
			}
		}
		// Sorting by squared distance makes the carving spread outward from the centre across
		// slices.
		columns.sort(Comparator.comparingDouble(c ->
				(double) (c.bx() - bx0) * (c.bx() - bx0) + (double) (c.bz() - bz0) * (c.bz() - bz0)));

		// The first slice is carved right away, and the crater is queued only if columns remain.
		PendingCrater crater = new PendingCrater(level, columns);
		if (!crater.carveSlice()) {
			PENDING_CARVES.add(crater);
		}
	}

	/**
	 * Acts only in the END phase, giving each queued crater one slice per server tick.
	 */
	@SubscribeEvent
	public static void serverTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || PENDING_CARVES.isEmpty()) {
			return;
		}
		Iterator<PendingCrater> it = PENDING_CARVES.iterator();
		while (it.hasNext()) {
			PendingCrater crater = it.next();
			if (event.getServer() != crater.level.m_7654_()) {
				it.remove();
				continue;
			}
			if (crater.carveSlice()) {
				it.remove();
			}
		}
	}

	/**
	 * Checks 19 heights, from 6 above to 12 below the reference, and returns the first non-air
	 * one. Integer.MIN_VALUE means all of them were air, and the caller skips that column.
	 */
	private static int columnTop(ServerLevel level, int bx, int bz, int fromY) {
		for (int y = fromY + 6; y >= fromY - 12; y--) {
			if (!level.m_8055_(new BlockPos(bx, y, bz)).m_60795_()) {
				return y;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Rotates a world offset by yaw into the palm frame. At yaw 0, u = dx; at yaw 90, u = dz.
	 */
	private static double relX(double dx, double dz, float yaw) {
		double rad = Math.toRadians(yaw);
		return dx * Math.cos(rad) + dz * Math.sin(rad);
	}

	/**
	 * The matching second axis of the rotation: at yaw 0, v = dz; at yaw 90, v = -dx.
	 */
	private static double relZ(double dx, double dz, float yaw) {
		double rad = Math.toRadians(yaw);
		return -dx * Math.sin(rad) + dz * Math.cos(rad);
	}

	/**
	 * Superellipse with exponent 3.6, centred at v = -13.5, with half-widths 12.5 and 10 each
	 * widened by grow. The point (12.5, -13.5) sits exactly on the edge at grow 0, and (13, -13.5)
	 * only counts at grow 1 or more.
	 */
	private static boolean pad(double u, double v, double grow) {
		double a = Math.abs(u) / (12.5 + grow);
		double b = Math.abs(v + 13.5) / (10.0 + grow);
		return Math.pow(a, 3.6) + Math.pow(b, 3.6) <= 1.0;
	}

	// Distance test against a capsule from (bu, bv) to (tu, tv) with radius w + grow
	private static boolean digit(double u, double v, double bu, double bv, double tu, double tv,
			double w, double grow) {
		double ax = tu - bu;
		double ay = tv - bv;
		double t = ((u - bu) * ax + (v - bv) * ay) / (ax * ax + ay * ay);
		t = Math.max(0, Math.min(1, t));
		double du = u - (bu + ax * t);
		double dv = v - (bv + ay * t);
		double r = w + grow;
		return du * du + dv * dv <= r * r;
	}

	// Palm silhouette in local coordinates: a rounded pad plus five digits
	private static boolean inPalm(double u, double v, double grow) {
		if (pad(u, v, grow)) {
			return true;
		}
		if (digit(u, v, -7.5, -1.5, -18.5, 28.0, 3.0, grow)) {
			return true;
		}
		if (digit(u, v, -2.2, -1.5, -4.5, 35.0, 3.2, grow)) {
			return true;
		}
		if (digit(u, v, 4.2, -1.5, 9.0, 31.0, 3.0, grow)) {
			return true;
		}
		if (digit(u, v, 9.5, -1.5, 19.0, 19.0, 2.7, grow)) {
			return true;
		}
		return digit(u, v, -9.0, -14.0, -22.0, -1.0, 4.0, grow);
	}

	/**
	 * Pins the player to the anchor on every charge tick, ending fall-flying first.
	 */
	private static void holdInPlace(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (player.m_21255_()) {
			player.m_36321_();
		}
		teleportTo(player, data.m_128459_(ANCHOR_X), data.m_128459_(ANCHOR_Y), data.m_128459_(ANCHOR_Z));
	}

	private static void teleportTo(ServerPlayer player, double x, double y, double z) {
		teleportTo(player, x, y, z, player.m_146908_(), player.m_146909_());
	}

	/**
	 * Resetting fall distance on every call means the dive builds no fall damage. The final send
	 * pushes the position and rotation to the client.
	 */
	private static void teleportTo(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
		player.m_6034_(x, y, z);
		player.m_20334_(0, 0, 0);
		player.f_19789_ = 0;
		player.m_146922_(yaw);
		player.m_146926_(pitch);
		player.f_8906_.m_9774_(x, y, z, yaw, pitch);
	}

	/**
	 * Turning on also clears the ground flag; both directions end fall-flying.
	 */
	private static void lockFlightFlags(ServerPlayer player, boolean on) {
		player.f_19794_ = on;
		player.m_20242_(on);
		if (on) {
			player.m_6853_(false);
		}
		if (player.m_21255_()) {
			player.m_36321_();
		}
	}

	/**
	 * Falls back to the current pitch if none was saved. SHOCK is left alone, so an armed
	 * shockwave keeps playing. Fall protection is granted for 60 ticks past the current game time.
	 */
	private static void finish(ServerLevel level, ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		float pitch = data.m_128441_(SAVED_PITCH) ? data.m_128457_(SAVED_PITCH) : player.m_146909_();
		data.m_128405_(PHASE, PHASE_NONE);
		data.m_128405_(TICKS, 0);
		lockFlightFlags(player, false);
		player.m_183634_();
		player.m_146926_(pitch);
		player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), pitch);
		LaunchFallGuard.protect(player, level.m_46467_() + 60);
		sync(player, PHASE_NONE, 0);
	}

	/**
	 * SHOCK is zeroed even when no cast is running, which cancels a shockwave still playing.
	 * Position is restored only when requested and the player is alive.
	 */
	private static void abort(ServerPlayer player, boolean restorePosition) {
		CompoundTag data = player.getPersistentData();
		data.m_128405_(SHOCK, 0);
		if (data.m_128451_(PHASE) <= 0) {
			return;
		}
		if (restorePosition && player.m_6084_()) {
			teleportTo(player, data.m_128459_(ANCHOR_X), data.m_128459_(ANCHOR_Y), data.m_128459_(ANCHOR_Z));
		}
		finish(player.m_284548_(), player);
	}

	/**
	 * A cast still recorded at login is ended, and the player is returned to the anchor.
	 */
	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			abort(player, true);
		}
	}

	/**
	 * The anchor coordinates belong to the level just left, so no teleport back is made.
	 */
	@SubscribeEvent
	public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			abort(player, false);
		}
	}

	/**
	 * Clears the state directly rather than through finish, so there is no pitch restore and no
	 * fall protection; the two movement flags are reset by hand.
	 */
	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CompoundTag data = player.getPersistentData();
			data.m_128405_(PHASE, 0);
			data.m_128405_(TICKS, 0);
			data.m_128405_(SHOCK, 0);
			player.f_19794_ = false;
			player.m_20242_(false);
			sync(player, PHASE_NONE, 0);
		}
	}

	/**
	 * The caster also receives the remaining cooldown; nearby players get only the phase and
	 * ticks.
	 */
	private static void sync(ServerPlayer player, int phase, int ticks) {
		Phase2Network.sendPalm(player, phase, ticks, (int) cooldownLeft(player));
		Phase2Network.sendPalmNearby(player, phase, ticks);
	}

	private static void goldCharge(ServerLevel level, ServerPlayer player) {
		double x = player.m_20185_();
		double y = player.m_20186_() + 1.0;
		double z = player.m_20189_();
		level.m_8767_(GOLD_DUST, x, y, z, 3, 1.8, 1.0, 1.8, 0.0);
		level.m_8767_(ParticleTypes.f_175830_, x, y, z, 1, 1.2, 0.9, 1.2, 0.02);
		// Uses the player's own tick count, so the extra particles appear once every 8 ticks.
		if (player.f_19797_ % 8 == 0) {
			level.m_8767_(ParticleTypes.f_123810_, x, y + 0.6, z, 2, 0.5, 0.5, 0.5, 0.01);
		}
	}

	private static void goldTrail(ServerLevel level, ServerPlayer player) {
		level.m_8767_(GOLD_DUST, player.m_20185_(), player.m_20186_() + 0.4, player.m_20189_(), 8, 0.45, 0.4, 0.45,
				0.0);
		level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 3, 0.35, 0.3,
				0.35, 0.005);
	}

	private static void goldChargeAir(ServerLevel level, ServerPlayer player) {
		double x = player.m_20185_();
		double y = player.m_20186_() + 1.0;
		double z = player.m_20189_();
		level.m_8767_(GOLD_DUST, x, y, z, 5, 2.4, 1.4, 2.4, 0.0);
		level.m_8767_(ParticleTypes.f_123810_, x, y, z, 3, 1.6, 1.2, 1.6, 0.01);
		level.m_8767_(ParticleTypes.f_175830_, x, y, z, 2, 1.4, 1.0, 1.4, 0.02);
		// Every 4 ticks a six-point ring is drawn. Its radius swings between 2.0 and 2.8, and it
		// turns with the player's tick count.
		if (player.f_19797_ % 4 == 0) {
			double radius = 2.4 + 0.4 * Math.sin(player.f_19797_ * 0.12);
			for (int i = 0; i < 6; i++) {
				double a = i * Math.PI / 3.0 + player.f_19797_ * 0.08;
				level.m_8767_(GOLD_DUST, x + Math.cos(a) * radius, y - 0.4, z + Math.sin(a) * radius, 1,
						0.0, 0.0, 0.0, 0.0);
			}
		}
	}

	/**
	 * Integer division: a count of 8 gives 2 extra particles and 10 gives 3.
	 */
	private static void burst(ServerLevel level, double x, double y, double z, int count) {
		level.m_8767_(GOLD_DUST, x, y + 0.3, z, count, 1.4, 0.5, 1.4, 0.02);
		level.m_8767_(ParticleTypes.f_123796_, x, y, z, count / 3, 1.2, 0.4, 1.2, 0.04);
	}

	/**
	 * Shows bold coloured text as an overlay message rather than in chat.
	 */
	private static void notify(ServerPlayer player, String text, ChatFormatting color) {
		player.m_5661_(Component.m_237113_(text).m_130944_(color, ChatFormatting.BOLD), true);
	}
}
