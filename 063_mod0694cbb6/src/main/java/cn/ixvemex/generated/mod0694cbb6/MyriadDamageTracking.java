/*
 * Server-side hooks that record a Myriad boss's damage to other entities and credit the boss with
 * their deaths. damage runs per hit and adds health actually lost to the boss's ledger and to a
 * per-boss total stored on the target. confirmedDeath later reads that total as the kill's damage,
 * marks the death as counted and clears the totals. Entities that are MyriadBossPlayer instances
 * are skipped by both.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class MyriadDamageTracking {
	private static final String CONTRIBUTIONS = "BrainholeMyriadDamageContributions";
	private static final String COUNTED_DEATH = "BrainholeMyriadCountedDeath";

	public static void damage(LivingEntity target, DamageSource source, float before, float after) {
		if (target.m_9236_().f_46443_ || target instanceof MyriadBossPlayer) return;
		BloodSeaService.damage(target, source, before, after);
		// BloodSeaService and newLife run before the health-loss check, so they also see hits that
		// removed no health.
		if (before > 0.0F) MyriadKillRewards.newLife(target);
		double healthLost = MyriadDamageStats.healthLost(before, after);
		if (healthLost <= 0.0D) return;
		// A new damaging hit allows the next death to be counted again.
		target.getPersistentData().m_128473_(COUNTED_DEATH);
		MyriadSwordBoss boss = MyriadBossCombat.sourceBoss(source);
		// A boss is never credited for damage to itself; the contribution is kept on the target
		// under the boss's UUID string.
		if (boss != null && boss != MyriadBossCombat.boss(target)) {
			boss.damageStats().damage(healthLost);
			CompoundTag root = target.getPersistentData();
			CompoundTag damage = root.m_128469_(CONTRIBUTIONS);
			String id = boss.m_20148_().toString();
			damage.m_128347_(id, MyriadDamageStats.add(
					damage.m_128459_(id), healthLost));
			root.m_128365_(CONTRIBUTIONS, damage);
		}
	}

	public static void confirmedDeath(LivingEntity target, DamageSource source) {
		if (target.m_9236_().f_46443_ || target instanceof MyriadBossPlayer) return;
		CompoundTag root = target.getPersistentData();
		// A death already marked and not followed by a new damaging hit is skipped, so repeated
		// death events add one kill only.
		if (root.m_128471_(COUNTED_DEATH)) return;
		MyriadSwordBoss boss = MyriadBossCombat.sourceBoss(source);
		CompoundTag damage = root.m_128469_(CONTRIBUTIONS);
		// Deaths with no boss, no causing entity and no direct entity fall back to the boss from
		// m_21188_(), but only if f_19797_ minus m_21213_() is between 0 and 100 and that boss has
		// a contribution on record.
		if (boss == null && source.m_7639_() == null && source.m_7640_() == null &&
				target.f_19797_ - target.m_21213_() >= 0 &&
				target.f_19797_ - target.m_21213_() <= 100) {
			MyriadSwordBoss credited = MyriadBossCombat.boss(target.m_21188_());
			if (credited != null && damage.m_128441_(credited.m_20148_().toString())) boss = credited;
		}
		// Mark this death as counted so it is credited only once.
		root.m_128379_(COUNTED_DEATH, true);
		if (boss != null && boss != MyriadBossCombat.boss(target)) {
			ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
			String name = target instanceof Player ? target.m_7755_().getString()
					: target.m_8077_() ? target.m_7770_().getString() : "";
			// Names are cut to 256 characters before they reach the ledger and its saved data.
			if (name.length() > 256) name = name.substring(0, 256);
			if (key != null) {
				boss.damageStats().killed(key.toString(), name,
						damage.m_128459_(boss.m_20148_().toString()));
			}
		}
		// Contributions are cleared even when no boss was credited, so the next life starts from
		// zero.
		root.m_128473_(CONTRIBUTIONS);
	}

	private MyriadDamageTracking() {}
}
