/*
 * Creates the damage sources used by commander artillery. artillery builds an anonymous
 * DamageSource that puts the commander in both entity slots and overrides the death message to
 * name the victim and that entity under a dedicated translation key. holder resolves the damage
 * type from the level's registry, falling back to the vanilla explosion type when the mod's key is
 * not registered.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 指挥官炮击的伤害来源。使用单独注册的伤害类型，死亡信息显示释放炮击的指挥官；
 * 该类型不存在时回退到 minecraft:explosion。
 */
public final class CommanderDamageSources {
    /**
     * The key lives in the damage type registry under the mod's id, so a data-driven damage type
     * must be registered under that name for holder to find it.
     */
    public static final ResourceKey<DamageType> COMMANDER_ARTILLERY =
            ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("commander_artillery"));

    private CommanderDamageSources() {
    }

    public static DamageSource artillery(ServerLevel level, Entity commander) {
        // The commander is passed as both constructor entity arguments, so whichever slot the
        // death message reads holds the commander.
        return new DamageSource(holder(level), commander, commander) {
            @Override
            public Component m_6157_(LivingEntity victim) {
                // When the entity returned by m_7639_ is null, for example from artillery(level,
                // null), the default message from the superclass is used instead of the commander
                // key.
                if (this.m_7639_() != null) {
                    return Component.m_237110_("death.attack.commander_artillery.screen", victim.m_5446_(), this.m_7639_().m_5446_());
                }
                return super.m_6157_(victim);
            }
        };
    }

    /**
     * The fallback lookup runs only when the custom key is absent, because orElseGet evaluates it
     * lazily.
     */
    private static Holder<DamageType> holder(ServerLevel level) {
        // 找不到自定义伤害类型时回退到原版爆炸
        return level.m_9598_().m_175515_(Registries.f_268580_)
                .m_203636_(COMMANDER_ARTILLERY)
                .orElseGet(() -> level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", "explosion"))));
    }
}
