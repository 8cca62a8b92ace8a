/*
 * Defines a wandering mob that floats in water, strolls, and looks at nearby players and around.
 * When it first spawns it gets a random numbered name unless it already has one. It also keeps a
 * hidden, infinite strength effect at amplifier 0, checked on spawn and again every 60 ticks on
 * the server.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class RegulusWifeEntity extends PathfinderMob implements RegulusNpc {
	private static final int MAX_NUMBER = 999;

	public RegulusWifeEntity(EntityType<? extends RegulusWifeEntity> type, Level level) {
		super(type, level);
		m_21530_();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22277_, 16.0)
				.m_22268_(Attributes.f_22281_, 1.0);
	}

	@Override
	protected void m_8099_() {
		// Lower numbers win when goals conflict: floating outranks strolling, which outranks
		// looking at players, which outranks random looking.
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.6));
		f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
		f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	public static String randomName(RandomSource random) {
		// The random call returns 0..998, so the displayed number runs from 1 to 999.
		return "妻子「" + (1 + random.m_188503_(MAX_NUMBER)) + "」号";
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData, CompoundTag dataTag) {
		SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
		// Keeps any existing custom name; the power effect is applied either way.
		if (!m_8077_())
			m_6593_(Component.m_237113_(randomName(m_217043_())));
		ensurePowerLevel();
		return result;
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		// Runs only on the server and only when the tick count is a multiple of 60, so a removed
		// effect returns within 60 ticks.
		if (!m_9236_().f_46443_ && f_19797_ % 60 == 0)
			ensurePowerLevel();
	}

	// Keeps a permanent, hidden level-0 strength effect on the entity
	private void ensurePowerLevel() {
		MobEffectInstance current = m_21124_(MobEffects.f_19600_);
		// Re-adds the effect when it is missing, finite, or at another amplifier; duration -1
		// makes it infinite, and the two false flags make it non-ambient with no particles.
		if (current == null || !current.m_267577_() || current.m_19564_() != 0)
			m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, 0, false, false, true));
	}

	@Override
	public boolean m_6573_(Player player) {
		return true;
	}
}
