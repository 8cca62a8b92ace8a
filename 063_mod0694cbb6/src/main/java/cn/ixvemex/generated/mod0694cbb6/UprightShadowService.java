/*
 * Applies the upright-shadow effect from a blade held in either hand. tick() calls m_6842_(true)
 * on an active player each tick and records the player in CONTROLLED; once inactive, only a
 * recorded player gets m_6842_(false), and not while it has the f_19609_ effect. cleanAggro()
 * clears mob targeting and memories that point at an active player. The config switches and the
 * effect toggle must be on for any player to count as active.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class UprightShadowService {
    /**
     * Synchronized weak map marking players whose m_6842_ flag this class set, so it never resets
     * a flag it did not set.
     */
    private static final Map<Player, Boolean> CONTROLLED = Collections.synchronizedMap(new WeakHashMap<>());

    public static void tick(ServerPlayer player) {
        boolean active = isActive(player);
        if (active) {
            player.m_6842_(true);
            CONTROLLED.put(player, true);
        } else if (CONTROLLED.remove(player) != null && !player.m_21023_(MobEffects.f_19609_)) {
            player.m_6842_(false);
        }
    }

    public static boolean isActive(LivingEntity entity) {
        if (!(entity instanceof Player player)
                || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !AddonData.effectEnabled(GeneratedMod.UPRIGHT_SHADOW)) {
            return false;
        }
        // Checks the main-hand stack and then the off-hand stack.
        return hasEffect(player.m_21205_()) || hasEffect(player.m_21206_());
    }

    // Periodically drops targets, brain memories and anger that point at a player with the effect.
    public static void cleanAggro(Mob mob) {
        // Runs only on the server, and only on mob ticks that are multiples of SHADOW_INTERVAL, so
        // with an interval of 20 it acts on ticks 0, 20, 40 and so on.
        if (mob.m_9236_().f_46443_
                || mob.f_19797_ % AbilityTuning.SHADOW_INTERVAL.ticks() != 0) {
            return;
        }
        if (isActive(mob.m_5448_())) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        if (isActive(mob.m_21188_())) mob.m_6703_(null);
        Brain<?> brain = mob.m_6274_();
        for (MemoryModuleType<LivingEntity> type : List.of(
                MemoryModuleType.f_26372_, MemoryModuleType.f_26382_)) {
            // When either target memory names an active player, that memory and the two related
            // memory types are erased and navigation is halted.
            if (brain.m_21874_(type) && isActive(brain.m_21952_(type).orElse(null))) {
                brain.m_21936_(type);
                brain.m_21936_(MemoryModuleType.f_26370_);
                brain.m_21936_(MemoryModuleType.f_26371_);
                mob.m_21573_().m_26573_();
            }
        }
        MemoryModuleType<UUID> angerMemory = MemoryModuleType.f_26334_;
        // The anger memory stores a UUID, so the player is looked up in the mob's level first; an
        // absent player leaves the memory in place.
        if (brain.m_21874_(angerMemory) && brain.m_21952_(angerMemory)
                .map(id -> mob.m_9236_().m_46003_(id))
                .filter(UprightShadowService::isActive)
                .isPresent()) {
            brain.m_21936_(angerMemory);
            brain.m_21936_(MemoryModuleType.f_26335_);
        }
        if (mob instanceof Warden warden) {
            warden.m_219448_().filter(UprightShadowService::isActive).ifPresent(warden::m_219428_);
        }
        // Neutral mobs hold their anger target as a UUID, resolved through the level before the
        // isActive test.
        if (mob instanceof NeutralMob neutral && neutral.m_6120_() != null) {
            Player player = mob.m_9236_().m_46003_(neutral.m_6120_());
            if (isActive(player)) neutral.m_21662_();
        }
    }

    private static boolean hasEffect(ItemStack stack) {
        return BladeCompat.state(stack)
                .map(state -> BladeCompat.hasEffect(state, GeneratedMod.UPRIGHT_SHADOW))
                .orElse(false);
    }

    /**
     * Drops all records without calling m_6842_(false) on any player.
     */
    public static void clear() { CONTROLLED.clear(); }
    private UprightShadowService() {}
}
