/*
 * Turns kills into jujutsucraft fame, experience and advancements for a player. Callers snapshot
 * fameOf before a kill and pass it to creditKill, which forwards to grantKill only if fame has not
 * risen since. grantKill checks the game rule and the target's kind, marks the target in NBT so it
 * pays once, adds fame scaled by the target's strength effect, messages the player, and may grant
 * a fame-tier advancement. checkPromotion then maps total fame and the highest fame tier to one
 * sorcerer-grade advancement. responsible resolves which player gets credit when the killer is a
 * Regulus NPC.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/** Fame granted for Regulus kills. Killing Conya grants exactly 3000. */
public final class RegulusFame {
    private static final double CONYAS_FAME = 3000.0D;
    private static final double NPC_CREDIT_RANGE = 128.0D;
    private static final String GRANTED_KEY = "regulus_fame_granted";
    private static final String[] FACTION_FLAGS = {
            "CursedSpirit", "CurseUser", "JujutsuSorcerer", "jjkChara"
    };

    private RegulusFame() {
    }

    public static double fameOf(ServerPlayer player) {
        return player == null ? 0.0D : RegulusTechnique.vars(player).PlayerFame;
    }

    /**
     * 声望归属的玩家：玩家本人；若是 Regulus NPC，则为范围内最近的非旁观玩家。
     */
    public static ServerPlayer responsible(Entity causer) {
        if (causer instanceof ServerPlayer player) return player;
        if (causer instanceof RegulusNpc && causer.m_9236_() instanceof ServerLevel level) {
            ServerPlayer nearest = null;
            // Compared as squares because the distance call returns squared distance. The radius
            // shrinks to each match, so the nearest wins: squared distances 400 and 100 pick the
            // second. On a tie, the later candidate wins.
            double radius = NPC_CREDIT_RANGE * NPC_CREDIT_RANGE;
            for (ServerPlayer candidate : level.m_6907_()) {
                if (candidate.m_5833_()) continue;
                double distance = candidate.m_20280_(causer);
                if (distance <= radius) {
                    radius = distance;
                    nearest = candidate;
                }
            }
            return nearest;
        }
        return null;
    }

    /**
     * 仅当玩家声望自 fameBefore 以来未增加时才记入这次击杀，避免重复计分。
     */
    public static void creditKill(ServerPlayer player, LivingEntity target, double fameBefore) {
        // The small tolerance stops floating-point noise from counting as a fame increase.
        if (player == null || target == null || fameOf(player) > fameBefore + 0.000001D) return;
        grantKill(player, target);
    }

    public static void grantKill(ServerPlayer player, LivingEntity target) {
        // Needs a living player, a target already dead or dying, a server level, and the fame game
        // rule enabled.
        if (player == null || target == null || target == player
                || !player.m_6084_() || !target.m_21224_()
                || !(player.m_9236_() instanceof ServerLevel level)
                || !level.m_46469_().m_46207_(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME)) {
            return;
        }
        boolean conya = target instanceof RegulusConyasEntity;
        if (!conya && !isJujutsuBeing(target)) return;
        CompoundTag data = target.getPersistentData();
        // The flag is set before granting, so later calls for the same corpse grant nothing.
        if (data.m_128471_(GRANTED_KEY)) return;
        data.m_128379_(GRANTED_KEY, true);

        MobEffectInstance power = target.m_21124_(MobEffects.f_19600_);
        // An absent strength effect counts as amplifier 0.
        double amplifier = power == null ? 0.0D : power.m_19564_();
        // Example: amplifier 0 gives (1)²+1 = 2 fame, and amplifier 3 gives 16+1 = 17; Conya
        // always gives 3000.
        double grant = conya ? CONYAS_FAME : Math.max(1.0D, (amplifier + 1.0D) * (amplifier + 1.0D) + 1.0D);
        var vars = RegulusTechnique.vars(player);
        vars.PlayerFame += grant;
        // Experience is raised to the amplifier but never lowered.
        vars.PlayerExperience = Math.max(vars.PlayerExperience, amplifier);
        vars.syncPlayerVariables(player);

        boolean raw = !conya && data.m_128471_("CursedSpirit");
        String name = conya ? "打倒了强欲担当，"
                : raw ? tr("jujutsu.message.kill1_1", "祓除了咒灵，")
                : data.m_128471_("CurseUser") ? tr("jujutsu.message.kill1_2", "打倒了诅咒师，")
                : data.m_128471_("JujutsuSorcerer") ? tr("jujutsu.message.kill1_3", "打倒了咒术师，")
                : "";
        String fallback = raw ? "[point]点负面情绪被铭记。" : "获得[point]点声望。";
        String template = tr(raw ? "jujutsu.message.kill4" : "jujutsu.message.kill3", fallback);
        // The grant is rounded and bolded with formatting codes before being placed into the
        // template.
        String msg = template.replace("[point]", "§l" + Math.round(grant) + "§r");
        if (!name.isEmpty() || !msg.isEmpty()) player.m_5661_(Component.m_237113_(name + msg), false);

        if (raw) {
            // Only cursed-spirit kills earn a tier: amplifier 10+ gives special, 8+ tier 1, 5+
            // tier 2, 1+ tier 3, and lower gives tier 4.
            String advancement = amplifier >= 10.0D ? "jujutsucraft:fame_special"
                    : amplifier >= 8.0D ? "jujutsucraft:fame_1"
                    : amplifier >= 5.0D ? "jujutsucraft:fame_2"
                    : amplifier >= 1.0D ? "jujutsucraft:fame_3" : "jujutsucraft:fame_4";
            grantAdvancement(player, advancement);
        }
        checkPromotion(player, vars, level);
    }

    private static void checkPromotion(ServerPlayer player,
            JujutsucraftModVariables.PlayerVariables vars, ServerLevel level) {
        // Grade is the highest fame tier held; tier 4 grants no grade.
        double grade = hasAdvancement(player, "jujutsucraft:fame_special") ? 10.0D
                : hasAdvancement(player, "jujutsucraft:fame_1") ? 8.0D
                : hasAdvancement(player, "jujutsucraft:fame_2") ? 6.0D
                : hasAdvancement(player, "jujutsucraft:fame_3") ? 4.0D : 0.0D;
        // The difficulty game rule scales every threshold, floored at 1.
        double base = Math.max(1.0D, level.m_46469_().m_46215_(
                JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY));
        String advancement;
        // Only the first matching rung is granted. Example: base 2, fame 1200, grade 6 fails 2000
        // and 3500 but passes 1000, giving grade_2_semi.
        if (vars.PlayerFame >= 4000.0D * base && grade >= 10.0D) {
            advancement = "jujutsucraft:sorcerer_grade_special";
        } else if (vars.PlayerFame >= 2750.0D * base && grade >= 8.0D) {
            advancement = "jujutsucraft:sorcerer_grade_1";
        } else if (vars.PlayerFame >= 1750.0D * base) {
            advancement = "jujutsucraft:sorcerer_grade_1_semi";
        } else if (vars.PlayerFame >= 1000.0D * base && grade >= 6.0D) {
            advancement = "jujutsucraft:sorcerer_grade_2";
        } else if (vars.PlayerFame >= 500.0D * base) {
            advancement = "jujutsucraft:sorcerer_grade_2_semi";
        } else if (vars.PlayerFame >= 200.0D * base && grade >= 4.0D) {
            advancement = "jujutsucraft:sorcerer_grade_3";
        } else if (vars.PlayerFame >= 50.0D * base) {
            advancement = "jujutsucraft:sorcerer_grade_4";
        } else {
            return;
        }
        grantAdvancement(player, advancement);
    }

    private static boolean isJujutsuBeing(LivingEntity target) {
        // Players are never counted as jujutsu beings.
        if (target instanceof ServerPlayer || target instanceof Player) return false;
        CompoundTag data = target.getPersistentData();
        for (String flag : FACTION_FLAGS) {
            if (data.m_128471_(flag)) return true;
        }
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // Without a faction flag, only entities from the jujutsucraft namespace qualify.
        if (key == null || !"jujutsucraft".equals(key.m_135827_())) return false;
        // 同一命名空间下排除式神以及弹体、粒子和领域实体。
        if (data.m_128471_("Shikigami")) return false;
        String path = key.m_135815_();
        // Entity ids containing bullet, particle or domain_ are projectiles and effects, not
        // beings.
        return !path.contains("bullet") && !path.contains("particle") && !path.contains("domain_");
    }

    /** Translated text for the key, or the fallback when no translation exists. */
    private static String tr(String key, String fallback) {
        String value = Component.m_237115_(key).getString();
        // A missing translation resolves to the key itself, so a result starting with the key
        // means the fallback is used.
        return value.startsWith(key) ? fallback : value;
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        var advancement = findAdvancement(player, id);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void grantAdvancement(ServerPlayer player, String id) {
        var advancement = findAdvancement(player, id);
        if (advancement == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // Already-completed advancements are skipped; otherwise every remaining criterion is
        // awarded.
        if (progress.m_8193_()) return;
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    private static Advancement findAdvancement(ServerPlayer player, String id) {
        if (player.m_20194_() == null) return null;
        // An unparsable id returns null rather than throwing.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null) return null;
        ServerAdvancementManager manager = player.m_20194_().m_129889_();
        return manager == null ? null : manager.m_136041_(key);
    }
}
