/*
 * Changes damage around the QUETZAL_ID entity type, only inside the LOST_SEA_ID dimension. Two
 * independent hooks use the same two string checks. One caps each hit the entity takes, judged by
 * its own dimension. The other multiplies the damage the entity deals, judged by the victim's
 * dimension.
 */
package com.brisarel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 外域羽蛇在罗伊断海内的强化：
 *  ① 受到的单次伤害被压到自身最大生命的 1%；
 *  ② 羽蛇对断海内目标造成的伤害 ×1.5。
 *  断海外两条均不生效。*/
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OuterQuetzalEmpowerment {

    private static final String QUETZAL_ID = "mod_4a201094:law_eater";
    private static final String LOST_SEA_ID = "mod_d7d28d98:lost_sea";
    public static final float PER_HIT_CAP_RATIO = 0.01f;     // 单次最多 1% 最大生命
    public static final float SKILL_DAMAGE_MULTIPLIER = 1.5f; // 断海内造成伤害的倍率

    /**
     * Compares the string form of the entity type's registry id, so every entity of that type
     * matches.
     */
    private static boolean isQuetzal(LivingEntity e) {
        return BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString().equals(QUETZAL_ID);
    }

    private static boolean inLostSea(LivingEntity e) {
        return e.m_9236_().m_46472_().m_135782_().toString().equals(LOST_SEA_ID);
    }

    // ① 断海内压单次伤害
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent e) {
        LivingEntity target = e.getEntity();
        if (!isQuetzal(target) || !inLostSea(target)) return;
        // 上限：自身最大生命的 1%
        float cap = target.m_21233_() * PER_HIT_CAP_RATIO;
        // Runs at LOWEST priority, after other damage listeners have set the amount. Example: max
        // health 400 gives a cap of 4, so a 50-damage hit becomes 4 and a 3-damage hit is
        // untouched.
        if (e.getAmount() > cap) {
            e.setAmount(cap);
        }
    }

    // ② 羽蛇在断海内造成的伤害 ×1.5
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        if (!inLostSea(e.getEntity())) return;
        // Damage with no living causing entity is left unchanged, and the dimension test is on the
        // victim, not the attacker.
        if (!(e.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        if (!isQuetzal(attacker)) return;
        float m = SKILL_DAMAGE_MULTIPLIER;
        // The hurt stage comes before the damage stage where the cap applies; example: 10 becomes
        // 15.
        e.setAmount(e.getAmount() * m);
    }

    private OuterQuetzalEmpowerment() {}
}
