/*
 * An arrow that refuses villagers and players as targets and deals the configured SHOOT_DAMAGE on
 * entity hits. The target filter runs first. The hit handler then resets the target's cooldown
 * field, applies the damage, links shooter and target when both are living entities, and ends the
 * arrow.
 */
package cn.ixvemex.generated.modid2324chatvilla.entity;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * 村民射出的箭。本质是普通箭，只改两点：
 * <ul>
 *   <li>不命中村民和玩家；</li>
 *   <li>命中 → 按配置的 shootDamage 造成伤害。</li>
 * </ul>
 */
public class VillagerArrow extends Arrow {

    public VillagerArrow(EntityType<? extends VillagerArrow> type, Level level) {
        super(type, level);
    }

    /** 不命中村民，也不命中玩家。 */
    @Override
    protected boolean m_5603_(Entity target) {
        // Returning false rules out villagers and players; every other entity falls back to the
        // parent rule.
        if (target instanceof Villager || target instanceof Player) {
            return false;
        }
        return super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        Entity target = result.m_82443_();
        // A target for which this check holds ends the arrow without taking damage.
        if (target.m_213877_()) {
            this.m_146870_();
            return;
        }
        Entity shooter = this.m_19749_();
        DamageSource source = this.m_269291_().m_269418_(this, shooter);
        // 清零无敌帧，刚受过伤的目标也能吃到箭伤。
        target.f_19802_ = 0;
        target.m_6469_(source, VDConfig.SHOOT_DAMAGE.get().floatValue());

        // This step is skipped when the shooter is missing or is not a living entity.
        if (shooter instanceof LivingEntity livingShooter && target instanceof LivingEntity living) {
            livingShooter.m_21335_(living);
        }
        // The arrow ends after every entity hit it handles, whether or not the damage landed.
        this.m_146870_();
    }
}
