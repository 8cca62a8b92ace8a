/*
 * A projectile that forms a ring-shaped sword array around a point, strikes once and then removes
 * itself. configure must run before the entity ticks. It records the owner, centre, damage and
 * thorn flag, and writes the radius, start tick and the two look flags into synched data that
 * SwordArrayRenderer reads. Each server tick checks the owner, discards the array at age 40 and
 * emits warm-up particles. At exactly age 20 it damages and lifts each enemy in range that has a
 * clear line to the centre. The enemy method picks targets according to the owner type and an
 * optional LiberatedPrank tag in persistent data.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SwordArrayEntity extends Projectile {
	/**
	 * RADIUS, START, TWISTED and VISUAL are synched so that the client renderer sees the radius,
	 * timing and sword model chosen on the server.
	 */
	private static final EntityDataAccessor<Float> RADIUS =
			SynchedEntityData.m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Long> START =
			SynchedEntityData.m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_244073_);
	private static final EntityDataAccessor<Boolean> TWISTED =
			SynchedEntityData.m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_135035_);
	public boolean twisted() { return f_19804_.m_135370_(TWISTED); }
	public void setTwistedVisual(boolean value) { f_19804_.m_135381_(TWISTED, value); }
	/**
	 * VISUAL is 0, 1 or 2 as set in configure; both the renderer and the tick's spiral particles
	 * branch on it.
	 */
	private static final EntityDataAccessor<Integer> VISUAL =
			SynchedEntityData.m_135353_(SwordArrayEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * damage and thorn exist only on the server and are not written to NBT; a reloaded array
	 * discards itself anyway.
	 */
	private float damage;
	private boolean thorn;

	public int visual() { return f_19804_.m_135370_(VISUAL); }

	public SwordArrayEntity(EntityType<? extends SwordArrayEntity> type, Level level) {
		super(type, level);
		// Gravity is switched off so the array stays where configure placed it.
		m_20242_(true);
	}

	@Override
	protected void m_8097_() {
		// Before configure, START is 0, so age equals the world time and normally already exceeds
		// 40; an unconfigured array also has no owner and is discarded on its first server tick.
		f_19804_.m_135372_(VISUAL, 0);
		f_19804_.m_135372_(RADIUS, 3.0F);
		f_19804_.m_135372_(START, 0L);
		f_19804_.m_135372_(TWISTED, false);
	}

	public float radius() { return f_19804_.m_135370_(RADIUS); }
	/**
	 * Age is the number of ticks since configure plus the partial tick, which keeps rendering
	 * smooth; with START 500, game time 512 and partial 0.5, it is 12.5.
	 */
	public float age(float partial) { return m_9236_().m_46467_() - f_19804_.m_135370_(START) + partial; }

	public void configure(LivingEntity owner, Vec3 center, float radius, float damage, boolean thorn) {
		m_5602_(owner);
		m_146884_(center);
		this.damage = damage;
		this.thorn = thorn;
		// Visual is 2 for an awakened boss owner, otherwise 1 if the owner's main hand holds the
		// awakening sword, otherwise 0.
		f_19804_.m_135381_(VISUAL, owner instanceof NetshaEntity boss && boss.awakened() ? 2
				: (owner.m_21205_().m_150930_(AwakeningEquipment.SWORD.get()) ? 1 : 0));
		f_19804_.m_135381_(TWISTED, (owner instanceof NetshaEntity boss && boss.twisted())
				|| owner.m_21205_().m_150930_(GeneratedMod.TWISTED_GREATSWORD.get()));
		f_19804_.m_135381_(RADIUS, radius);
		// START takes the current game time, so age counts from 0 after configure.
		f_19804_.m_135381_(START, m_9236_().m_46467_());
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Everything below runs only on the server; on the client the entity is only moved and
		// rendered.
		if (!(m_9236_() instanceof ServerLevel server)) return;
		// The array is dropped as soon as its owner is missing, dead, removed or in another level,
		// because enemy and the damage source both use the owner.
		if (!(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != m_9236_()) {
			m_146870_();
			return;
		}
		int age = (int) age(0.0F);
		if (age >= 40) {
			m_146870_();
			return;
		}
		// During the first 20 ticks, on every fourth tick, 32 particles at steps of pi/16 trace
		// the full circle at the array radius, 0.12 above the centre.
		if (age < 20 && age % 4 == 0) {
			for (int i = 0; i < 32; i++) {
				double angle = i * Math.PI / 16.0;
				server.m_8767_(ParticleTypes.f_123808_, m_20185_() + Math.cos(angle) * radius(), m_20186_() + 0.12,
						m_20189_() + Math.sin(angle) * radius(), 1, 0, 0, 0, 0.0);
			}
		}
		if (visual() == 1 && age % 2 == 0) for (int i = 0; i < 24; i++) {
			// The awakening-sword spiral uses 24 points that rotate 0.08 rad per tick. Its radius
			// grows with age: at age 10 it is half the array radius, and from age 20 it is the
			// full radius.
			double angle = i * Math.PI / 12.0 + age * 0.08, r = radius() * Math.min(1.0, age / 20.0);
			server.m_8767_(i % 2 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_276452_,
					m_20185_() + Math.cos(angle) * r, m_20186_() + 0.2 + Math.sin(age * 0.15 + i) * 0.6,
					m_20189_() + Math.sin(angle) * r, 1, 0, 0, 0, 0.01);
		}
		// The array strikes once, exactly when the swords have risen.
		if (age != 20) return;
		// The strike plays a sound and a burst of particles spread over 60% of the radius.
		m_5496_(SoundEvents.f_12057_, 1.0F, 0.6F);
		server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.3, m_20189_(),
				36, radius() * 0.6, 0.25, radius() * 0.6, 0.1);
		// Candidates come from the bounding box grown by the radius horizontally and by 2 blocks
		// vertically, and are filtered by enemy.
		for (LivingEntity victim : server.m_6443_(LivingEntity.class,
				m_20191_().m_82377_(radius(), 2.0, radius()), e -> enemy(owner, e))) {
			Vec3 delta = victim.m_20182_().m_82546_(m_20182_());
			// The box has square corners, so the horizontal distance test trims it to a circle;
			// victims more than 2.5 blocks above or below the centre are skipped.
			if (delta.m_165924_() > radius() || Math.abs(delta.f_82480_) > 2.5) continue;
			// A block between the array centre and the victim, both raised by 0.5, shields the
			// victim from the strike.
			if (m_9236_().m_45547_(new ClipContext(m_20182_().m_82520_(0, 0.5, 0), victim.m_20182_().m_82520_(0, 0.5, 0),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() != HitResult.Type.MISS) continue;
			// The lift and the thorn effect apply only when the hurt call reports that damage was
			// taken; setting f_19864_ makes the new upward velocity reach the client.
			if (victim.m_6469_(m_269291_().m_269104_(this, owner), damage)) {
				victim.m_20256_(victim.m_20184_().m_82520_(0, 0.45, 0));
				victim.f_19864_ = true;
				if (thorn) ThornEffect.infect(victim, owner, 100);
			}
		}
	}

	/**
	 * The rules are checked in order and the first match decides. A LiberatedPrank UUID limits
	 * targets to that one done player, excluding creative and spectator players and anyone at 6
	 * health or less. A nightmare owner hits only its eligible, non-creative viewer. A player
	 * owner never hits a player it may not harm. Otherwise the boss's combat rule or WarFactions
	 * decides.
	 */
	private boolean enemy(LivingEntity owner, LivingEntity victim) {
		if (getPersistentData().m_128403_("LiberatedPrank")) {
			return victim instanceof ServerPlayer player
					&& player.m_20148_().equals(getPersistentData().m_128342_("LiberatedPrank"))
					&& FinalDeparture.done(player) && !player.m_7500_() && !player.m_5833_()
					&& player.m_21223_() > 6.0F;
		}
		if (owner instanceof NightmareEntity nightmare)
			return victim instanceof ServerPlayer player
					&& player.m_20148_().equals(nightmare.viewer()) && NightmareEvents.eligible(player) && !player.m_7500_();
		if (owner instanceof Player playerOwner && victim instanceof Player playerVictim
				&& !playerOwner.m_7099_(playerVictim)) return false;
		return owner instanceof NetshaEntity boss ? boss.combatEnemy(victim) : WarFactions.enemy(owner, victim);
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
	}

	// The array is short-lived and is not restored after a reload.
	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		m_146870_();
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// The Forge spawning packet lets clients create this mod-defined entity type.
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
