/*
 * Tries up to three escalating ways to lower a living target's health. After each, HealthProbe
 * checks whether health changed; when every allowed way fails, the target is reported immune.
 * pierce blocks re-entry and clamps the requested level, and levelFor derives a level from
 * attacker and target state. The third way uses a float health field found by reflection once and
 * cached for the run, shared by forceHealth and forcePierceAvailable. When the second or third way
 * leaves health at zero, finishKill restores player kill credit and triggers death.
 */
package com.brisarel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** 穿透伤害工具：按层逐步尝试让伤害真正扣到目标血量上，每层之后检查血量是否变化。
 *   1 清无敌帧后走原版伤害；
 *   2 直接 setHealth 扣血；
 *   3 反射直写血量字段；
 *  允许的层数用尽仍未扣血时，报告目标免疫。
 *  血量归零时补记玩家击杀归因并触发死亡。*/
public final class PiercingDamage {

    private PiercingDamage() {}

    /** 重入保护：伤害回调中再次调用 pierce 时直接返回 false。*/
    private static final ThreadLocal<Boolean> IN_PIERCE = ThreadLocal.withInitial(() -> false);

    /** level 为允许尝试的最高层数（限制在 1..MAX_LEVEL）。*/
    public static boolean pierce(DamageSource src, LivingEntity target, float amount,
                                 String owner, int level) {
        if (IN_PIERCE.get()) return false;
        IN_PIERCE.set(true);
        try {
            return pierceInner(src, target, amount, owner, level);
        } finally {
            IN_PIERCE.set(false);
        }
    }

    private static boolean pierceInner(DamageSource src, LivingEntity target, float amount,
                                 String owner, int level) {
        // Rend damage is scaled by RiftScar first, and only when the multiplier exceeds 1.
        if (Riftstring.isRend(src)) {
            float scarMul = RiftScar.multiplierFor(target);
            if (scarMul > 1.0F) amount = amount * scarMul;
        }
        // A null target or a level that fails this check returns false with no immunity report.
        if (target == null || target.m_9236_().m_5776_()) return false;
        // Clamps level into 1..MAX_LEVEL: 0 or a negative value still allows the first way, and 9
        // becomes 4.
        int cap = Math.max(1, Math.min(MAX_LEVEL, level));
        // 层 1：清无敌帧，走原版扣血
        float before = HealthProbe.mark(target);
        noteKillCredit(target, src);
        // Clearing invulnerability frames first keeps a recent hit from swallowing this one.
        target.f_19802_ = 0;
        target.m_6469_(src, amount);
        // A kill inside the hurt call has already run die(), so no second one here.
        if (HealthProbe.verify(target, before).changed()) return true;
        // 层 2：setHealth 直接扣血
        if (cap < 2) { reportStuck(target, owner, src, 2); return false; }
        // Subtracts from the health marked before the first way, so a failed first try does not
        // count twice; results below zero clamp to 0.
        float left = Math.max(0F, before - amount);
        target.m_21153_(left);
        if (HealthProbe.verify(target, before).changed()) { finishKill(target, src); return true; }
        // 层 3：反射直写血量字段
        if (cap < 3) { reportStuck(target, owner, src, 3); return false; }
        // Both the reflective write and a visible health change are required; otherwise the target
        // is reported immune.
        if (forceHealth(target, left) && HealthProbe.verify(target, before).changed()) {
            finishKill(target, src); return true;
        }
        reportStuck(target, owner, src, 4);
        return false;
    }

    /** 玩家攻击者记为最后攻击者，保留击杀归因。*/
    private static void noteKillCredit(LivingEntity target, DamageSource src) {
        // Only a player source that is not the target itself is recorded, through both
        // last-attacker setters.
        if (src.m_7639_() instanceof Player pl && pl != target) {
            target.m_6598_(pl);
            target.m_6703_(pl);
        }
    }

    /** 血量已归零时补记击杀归因并触发死亡。*/
    private static void finishKill(LivingEntity target, DamageSource src) {
        // Does nothing while health is above zero, so partial damage never triggers death here.
        if (target.m_21223_() > 0F) return;
        noteKillCredit(target, src);
        target.m_6667_(src);
    }

    private static void reportStuck(LivingEntity target, String owner, DamageSource src, int level) {
        HealthProbe.reportImmune(target, owner + "（走到第 " + level + " 层）",
                src.m_7639_() instanceof LivingEntity le ? le : null);
    }

    /** 穿透层数上限。*/
    public static final int MAX_LEVEL = 4;

    /** 计算穿透层数：LastFluctuation 就绪 +4，目标的夜幕层数累加，guixuOverflow +2，上限 MAX_LEVEL。*/
    public static int levelFor(LivingEntity attacker, LivingEntity target,
                               boolean guixuOverflow) {
        // Example: LastFluctuation ready alone gives 4; one Nightfall stack plus overflow gives 3;
        // any total above MAX_LEVEL is cut to 4. A throw from either lookup adds nothing.
        int lvl = 0;
        try { if (attacker instanceof ServerPlayer ap && LastFluctuation.ready(ap)) lvl += 4; }
        catch (Throwable ignored) {}
        try { if (target != null) lvl += Nightfall.stacks(target); }
        catch (Throwable ignored) {}
        if (guixuOverflow) lvl += 2;
        return Math.min(MAX_LEVEL, lvl);
    }
    public static int levelFor(LivingEntity attacker, LivingEntity target) {
        return levelFor(attacker, target, false);
    }

    /** 以最高层数穿透。*/
    public static boolean pierce(DamageSource src, LivingEntity target, float amount, String owner) {
        return pierce(src, target, amount, owner, MAX_LEVEL);
    }
    /** attacker 不参与计算。*/
    public static boolean pierce(DamageSource src, ServerPlayer attacker, LivingEntity target,
                                 float amount, String owner) {
        return pierce(src, target, amount, owner);
    }

    /** 解析并缓存 LivingEntity 的血量字段：先按已知名称查找，
     *  找不到再按当前血量值扫描 float 字段。*/
    private static Field healthField;
    /**
     * Set before the lookup ends, so a failed lookup is never retried and later calls get null.
     */
    private static boolean healthFieldResolved;
    private static Field healthField(LivingEntity probe) {
        if (healthFieldResolved) return healthField;
        healthFieldResolved = true;
        // Known names are tried first; a field that exists but is not a float is skipped.
        for (String name : new String[]{"f_20920_", "health", "m_20970_"}) {
            try {
                Field fld = LivingEntity.class.getDeclaredField(name);
                if (fld.getType() != float.class) continue;
                fld.setAccessible(true);
                healthField = fld;
                return healthField;
            } catch (Throwable ignored) {}
        }
        // 先只扫 LivingEntity 自身，再连同父类一起扫
        healthField = scanForHealthField(probe, true);
        // The second pass walks LivingEntity and its superclasses up to, but not including,
        // Object.
        if (healthField == null) healthField = scanForHealthField(probe, false);
        return healthField;
    }

    /** 查找值等于当前血量的非静态 float 字段；preferOwn 时只扫 LivingEntity 本类。*/
    private static Field scanForHealthField(LivingEntity probe, boolean preferOwn) {
        // Matching is by value: the first non-static float within 1e-4 of the probe's current
        // health, in declaration order, is returned and then cached for all entities.
        float wanted = probe.m_21223_();
        for (Class<?> c = LivingEntity.class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field fld : c.getDeclaredFields()) {
                if (fld.getType() != float.class || Modifier.isStatic(fld.getModifiers())) continue;
                try {
                    fld.setAccessible(true);
                    if (Math.abs(fld.getFloat(probe) - wanted) < 1e-4F) return fld;
                } catch (Throwable ignored) {}
            }
            if (preferOwn) break;
        }
        return null;
    }

    /** 是否能反射写入血量字段。*/
    public static boolean forcePierceAvailable(LivingEntity probe) {
        return healthField(probe) != null;
    }

    /** 反射直写血量字段并同步 setHealth；返回是否写入成功。*/
    public static boolean forceHealth(LivingEntity target, float to) {
        Field fld = healthField(target);
        if (fld == null) return false;
        try {
            fld.setFloat(target, to);
            // The second write leaves the field at the requested value even if setHealth stores
            // something else, such as a clamped value.
            target.m_21153_(to);
            fld.setFloat(target, to);           // setHealth 之后再写一次字段
            target.f_19864_ = true;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
