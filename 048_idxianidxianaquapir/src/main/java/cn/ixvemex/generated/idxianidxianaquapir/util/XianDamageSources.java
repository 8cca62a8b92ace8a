/*
 * Builds DamageSource instances for xian spells. Each method looks up its damage type's holder
 * from the level's registries through a key in XianSchools, and the methods differ only in that
 * key and in which entities are recorded as the direct source and the causer.
 */
package cn.ixvemex.generated.idxianidxianaquapir.util;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 仙术相关的 {@link DamageSource} 构造。
 */
public final class XianDamageSources {

    private XianDamageSources() {
    }

    private static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        // The registry lookup runs on every call, and the holder is not cached.
        return level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
    }

    /**
     * 仙术真实伤害；有直接来源时同时记录直接来源与施加者。
     *
     * @param direct 直接造成伤害的实体
     * @param causing 施加者
     */
    public static DamageSource xianTrueDamage(Level level, @Nullable Entity direct, @Nullable Entity causing) {
        if (direct != null) {
            // With a direct entity present, the three-argument constructor records the direct
            // entity and the causer separately.
            return new DamageSource(holder(level, XianSchools.XIAN_TRUE_DAMAGE), direct, causing);
        }
        // With no direct entity, causing is passed as the only entity, which the vanilla
        // constructor records as both the direct source and the causer.
        return new DamageSource(holder(level, XianSchools.XIAN_TRUE_DAMAGE), causing);
    }

    /** 结界伤害：直接来源为结界，施加者为其主人。 */
    public static DamageSource barrierDamage(Level level, Entity barrier, @Nullable Entity barrierOwner) {
        // Unlike the thunder variants, there is no null branch: a null owner is passed straight to
        // the three-argument constructor.
        return new DamageSource(holder(level, XianSchools.BARRIER_DAMAGE), barrier, barrierOwner);
    }

    /** 雷云伤害；主人为 null 时只记录雷云。 */
    public static DamageSource thunderDamage(Level level, Entity cloud, @Nullable Entity cloudOwner) {
        // Without an owner, the cloud is the only entity recorded, filling both roles.
        if (cloudOwner == null) {
            return new DamageSource(holder(level, XianSchools.THUNDER_DAMAGE), cloud);
        }
        return new DamageSource(holder(level, XianSchools.THUNDER_DAMAGE), cloud, cloudOwner);
    }

    /** 雷云虚空伤害，构造方式同 {@link #thunderDamage(Level, Entity, Entity)}。 */
    public static DamageSource thunderVoidDamage(Level level, Entity cloud, @Nullable Entity cloudOwner) {
        if (cloudOwner == null) {
            return new DamageSource(holder(level, XianSchools.THUNDER_VOID_DAMAGE), cloud);
        }
        return new DamageSource(holder(level, XianSchools.THUNDER_VOID_DAMAGE), cloud, cloudOwner);
    }

    /** 雷云湮灭伤害，构造方式同 {@link #thunderDamage(Level, Entity, Entity)}。 */
    public static DamageSource thunderAnnihilation(Level level, Entity sky, @Nullable Entity owner) {
        if (owner == null) {
            // The sky entity takes the role that the cloud has in the other thunder sources.
            return new DamageSource(holder(level, XianSchools.THUNDER_ANNIHILATION), sky);
        }
        return new DamageSource(holder(level, XianSchools.THUNDER_ANNIHILATION), sky, owner);
    }
}
