/*
 * Sets a living entity's health to 0 and passes a damage source to m_6667_, returning true only
 * then. It returns false first if the level's f_46443_ flag is set, or the victim reports
 * m_213877_ or m_20147_. It also returns false for a player in the m_7500_ or m_5833_ state. The
 * source comes from m_269333_ with the attacker, or from m_269264_ when the attacker is null.
 */
package cn.ixvemex.generated.generatedmod.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class DeletionDamage {
    private DeletionDamage() {
    }

    public static boolean delete(LivingEntity victim, @Nullable LivingEntity attacker) {
        Level level = victim.m_9236_();
        if (level.f_46443_ || victim.m_213877_()) {
            return false;
        }
        if (victim.m_20147_()) {
            return false;
        }
        if (victim instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }

        DamageSource source = attacker == null
                ? level.m_269111_().m_269264_()
                : level.m_269111_().m_269333_(attacker);
        victim.f_19802_ = 0;
        victim.m_21153_(0.0F);
        victim.m_6667_(source);
        return true;
    }
}
