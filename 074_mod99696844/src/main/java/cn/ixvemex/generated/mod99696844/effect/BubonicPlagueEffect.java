/*
 * Harmful effect whose periodic body, allowed by m_6584_, runs only on a ServerLevel. Each run
 * tops up two hidden companion effects for at least as long as the plague lasts and emits blood
 * dust around the host. For players and villagers it goes further: a player's FoodData value is
 * capped, and either may take configured damage by chance, with a heavier blood burst.
 */
package cn.ixvemex.generated.mod99696844.effect;

import cn.ixvemex.generated.mod99696844.PlagueConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class BubonicPlagueEffect extends MobEffect {

    public static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.45F, 0.04F, 0.04F), 1.1F);

    public BubonicPlagueEffect() {
        super(MobEffectCategory.HARMFUL, 0x8E2B24);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // A fresh empty list, so no item is registered as a cure for this effect.
        return new ArrayList<>();
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True only when duration is a multiple of 20: 100 and 80 pass, 99 does not.
        return duration % 20 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        MobEffectInstance plague = entity.m_21124_(this);
        // Never below 60, even when the plague instance is missing or short; e.g. an m_19557_ of
        // 400 gives 400, and 25 gives 60.
        int keepAlive = plague == null ? 60 : Math.max(60, plague.m_19557_());
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, keepAlive, 1, false, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19599_, keepAlive, 2, false, false));
        blood(level, entity, 3);

        if (!(entity instanceof Player) && !(entity instanceof Villager)) {
            return;
        }

        if (entity instanceof Player player) {
            FoodData foodData = player.m_36324_();
            // Example: an m_38702_ of 20 with PLAGUE_SATURATION_PERCENT 25 gives a limit of 5.0; a
            // larger m_38722_ value is lowered to 5.0, and a smaller one is left alone.
            float saturationLimit = foodData.m_38702_() * (PlagueConfig.PLAGUE_SATURATION_PERCENT.get() / 100.0F);
            if (foodData.m_38722_() > saturationLimit) {
                foodData.m_38717_(saturationLimit);
            }
        }

        // A roll below PLAGUE_DAMAGE_CHANCE out of 100, so a value of 30 passes on rolls 0–29.
        if (level.m_213780_().m_188503_(100) < PlagueConfig.PLAGUE_DAMAGE_CHANCE.get()) {
            entity.m_6469_(level.m_269111_().m_269425_(), PlagueConfig.PLAGUE_DAMAGE_AMOUNT.get());
            blood(level, entity, 10);
        }
    }

    private static void blood(ServerLevel level, LivingEntity entity, int count) {
        // Centred half of m_20206_ above m_20186_, spread 0.6 × m_20205_ sideways and 0.4 ×
        // m_20206_ vertically, with zero speed.
        level.m_8767_(
                BLOOD,
                entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.5D,
                entity.m_20189_(),
                count,
                entity.m_20205_() * 0.6D,
                entity.m_20206_() * 0.4D,
                entity.m_20205_() * 0.6D,
                0.0D);
    }
}
