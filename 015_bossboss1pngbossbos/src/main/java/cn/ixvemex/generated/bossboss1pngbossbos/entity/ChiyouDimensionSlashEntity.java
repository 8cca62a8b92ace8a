/*
 * Runs a charged area strike as a projectile entity that stays where it was spawned. request
 * (player, crimson, with a 160-tick cooldown kept both in persistent data and as an item cooldown)
 * and castByBoss (violet, no cooldown) spawn it at the caster's position. On the server, m_8119_
 * copies the tick count into AGE for rendering, keeps the caster held through DimensionSlashLock
 * until tick 88, calls strike on tick 88 only, and discards the entity at tick 104 or as soon as
 * the caster is no longer valid. strike filters entities in a 10-block box by ally, pet, player,
 * range and line-of-sight rules before dealing damage.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Dimension Slash, cast by a player holding the Chiyou sword or by a boss. It
 * stays anchored on its caster, strikes every valid target in range once when
 * the charge ends and then disappears. {@link #VARIANT} picks the colour.
 */
public final class ChiyouDimensionSlashEntity extends Projectile {
	/**
	 * Both are synced data, so clients see the server's values; AGE is rewritten each server tick
	 * and read through effectAge.
	 */
	private static final EntityDataAccessor<Integer> AGE =
			SynchedEntityData.m_135353_(ChiyouDimensionSlashEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> VARIANT =
			SynchedEntityData.m_135353_(ChiyouDimensionSlashEntity.class, EntityDataSerializers.f_135028_);

	public static final int VARIANT_CRIMSON = 0;
	public static final int VARIANT_VIOLET = 1;

	/**
	 * Persistent-data key that holds the game time of the player's last successful cast.
	 */
	private static final String LAST_CAST = "ChiyouDimensionLastCast";

	public ChiyouDimensionSlashEntity(EntityType<? extends ChiyouDimensionSlashEntity> type, Level level) {
		super(type, level);
		this.m_20242_(true);
		this.f_19794_ = true;
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(AGE, 0);
		this.f_19804_.m_135372_(VARIANT, VARIANT_CRIMSON);
	}

	/**
	 * Adds the frame fraction to the synced tick: AGE 40 with partialTick 0.5 gives 40.5.
	 */
	public float effectAge(float partialTick) {
		return this.f_19804_.m_135370_(AGE).intValue() + partialTick;
	}

	public int getVariant() {
		return this.f_19804_.m_135370_(VARIANT);
	}

	public void setVariant(int variant) {
		this.f_19804_.m_135381_(VARIANT, variant);
	}

	/** Player cast: only on the ground, with a 160 tick cooldown. */
	public static void request(ServerPlayer player) {
		if (!player.m_6084_() || player.m_5833_() || !ChiyouSwordItem.isChiyou(player.m_21205_())) {
			return;
		}
		if (!DimensionSlashLock.canCast(player)) {
			player.m_5661_(Component.m_237113_("次元斩只能站在地面释放，空中、飞行、游泳或骑乘时无法发动。"), true);
			return;
		}
		ItemStack sword = player.m_21205_();
		if (player.m_36335_().m_41519_(sword.m_41720_())) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		long now = player.m_9236_().m_46467_();
		long elapsed = now - data.m_128454_(LAST_CAST);
		// Example: last cast at 1000 and now 1100 gives elapsed 100, under 160, so the request is
		// dropped; a negative elapsed does not block a cast.
		if (data.m_128441_(LAST_CAST) && elapsed >= 0 && elapsed < 160L) {
			return;
		}
		ChiyouDimensionSlashEntity slash =
				new ChiyouDimensionSlashEntity(GeneratedMod.CHIYOU_DIMENSION_SLASH.get(), player.m_9236_());
		slash.m_5602_(player);
		slash.setVariant(VARIANT_CRIMSON);
		slash.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		// The stored time, item cooldown and lock are applied only after the entity was actually
		// added, so a failed spawn costs no cooldown.
		if (!player.m_9236_().m_7967_(slash)) {
			return;
		}
		data.m_128356_(LAST_CAST, now);
		player.m_36335_().m_41524_(sword.m_41720_(), 160);
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		// Locks the caster for the full 88-tick charge at once; later ticks renew the lock with
		// the remaining count.
		DimensionSlashLock.capture(slash, 88);
		player.m_9236_().m_5594_(null, player.m_20183_(), GeneratedMod.DIMENSION_SLASH_SOUND.get(),
				SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	/**
	 * Boss cast. The boss has no cooldown; the visual and the damage come from
	 * the same projectile class as the player cast.
	 */
	public static void castByBoss(LivingEntity caster) {
		// Unlike request, there is no sword, ground or cooldown check; only the level and caster
		// state tests apply.
		if (caster.m_9236_().f_46443_ || !(caster.m_9236_() instanceof ServerLevel level)
				|| !caster.m_6084_() || caster.m_5833_()) {
			return;
		}
		ChiyouDimensionSlashEntity slash =
				new ChiyouDimensionSlashEntity(GeneratedMod.CHIYOU_DIMENSION_SLASH.get(), level);
		slash.m_5602_(caster);
		slash.setVariant(VARIANT_VIOLET);
		slash.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
		if (!level.m_7967_(slash)) {
			return;
		}
		level.m_5594_(null, caster.m_20183_(), GeneratedMod.DIMENSION_SLASH_SOUND.get(),
				SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All timing, locking and damage run on the server; clients only render from the synced
		// AGE and VARIANT.
		if (this.m_9236_().f_46443_) {
			return;
		}
		if (!(this.m_19749_() instanceof LivingEntity owner) || !owner.m_6084_()
				|| owner.m_213877_() || owner.m_5833_() || owner.m_9236_() != this.m_9236_()) {
			// The slash does not outlive its caster.
			this.m_146870_();
			return;
		}
		// Timeline by tick count: 0 to 87 charge with the lock renewed for 88 minus age ticks (age
		// 30 locks 58 more), 88 releases and strikes, 89 to 103 only show the effect, 104
		// discards.
		int age = this.f_19797_;
		this.f_19804_.m_135381_(AGE, age);
		if (age < 88) {
			// Keep the caster locked in place until the slash releases.
			DimensionSlashLock.capture(this, 88 - age);
		} else {
			DimensionSlashLock.release(this);
		}
		// The strike runs on this one tick only, so each target is hit at most once per slash.
		if (age == 88) {
			strike(owner);
		}
		if (age >= 104) {
			this.m_146870_();
		}
	}

	/**
	 * Skip rules run in order: the caster's allies, players the player caster fails the relation
	 * check against, the caster's own pets, some players when a mob casts, targets outside
	 * DimensionSlashLock.inRange, and targets with a block between a point 1.4 above the slash and
	 * their nearest box point.
	 */
	private void strike(LivingEntity owner) {
		Vec3 eye = this.m_20182_().m_82520_(0.0, 1.4, 0.0);
		AABB area = new AABB(this.m_20182_(), this.m_20182_()).m_82400_(10.0);
		for (LivingEntity target : this.m_9236_().m_6443_(
				LivingEntity.class, area,
				e -> e != owner && e.m_6084_() && !e.m_5833_() && !owner.m_7307_(e))) {
			if (owner instanceof Player player && target instanceof Player other && !player.m_7099_(other)) {
				continue;
			}
			if (target instanceof TamableAnimal pet && pet.m_269323_() == owner) {
				continue;
			}
			if (!(owner instanceof Player) && target instanceof Player victim
					&& (victim.m_7500_() || victim.m_5833_())) {
				continue;
			}
			AABB box = target.m_20191_();
			if (!DimensionSlashLock.inRange(this.m_20182_(), box)) {
				continue;
			}
			Vec3 hit = DimensionSlashLock.nearest(eye, box);
			// Any block collision along the ray, not only a full wall, protects the target.
			if (this.m_9236_().m_45547_(new ClipContext(
					eye, hit, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_()
					!= HitResult.Type.MISS) {
				continue;
			}
			// A warden caster deals two 90-point hits of different kinds through Phase2Damage; any
			// other caster deals one 180-point hit with the sword's damage source.
			if (owner instanceof MoonRainbowWarden warden) {
				Phase2Damage.deal(warden, target, Phase2Damage.Kind.TRUE, 90.0F, true);
				Phase2Damage.deal(warden, target, Phase2Damage.Kind.VOID, 90.0F, true);
			} else {
				target.m_6469_(ChiyouSwordItem.damageSource(owner, ChiyouSwordItem.WAVE_DAMAGE), 180.0F);
			}
		}
	}

	/** Wide render bounds so the large effect is not culled by its small hitbox. */
	@Override
	public AABB m_6921_() {
		// The box is 24 wide on X and Z and 14 tall, from 2 below to 12 above the slash.
		return new AABB(this.m_20185_() - 12.0, this.m_20186_() - 2.0, this.m_20189_() - 12.0,
				this.m_20185_() + 12.0, this.m_20186_() + 12.0, this.m_20189_() + 12.0);
	}

	@Override
	public boolean m_6783_(double distance) {
		// Compares against 96 squared, so a squared distance under 9216 passes.
		return distance < 96.0 * 96.0;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// The Forge spawning packet lets clients create this modded entity type.
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
