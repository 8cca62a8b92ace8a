/*
 * Forge event handlers that connect vanilla player and combat events to SkillService and to each
 * player's PlayerSkillState. Login, respawn, dimension, experience and tick events are passed on
 * with little logic of their own. onHurt first reduces damage a player takes through shield and
 * defense bonuses. When a player or a player's tamed animal is the attacker, it then applies
 * temporary multipliers, random crits and elemental procs. onDamage steps in on lethal damage with
 * at most one death save per tick, and onDeath awards kill points for non-player kills.
 */
package cn.ixvemex.generated.roguelikesskills1bos.event;

import cn.ixvemex.generated.roguelikesskills1bos.data.PlayerSkillState;
import cn.ixvemex.generated.roguelikesskills1bos.data.SkillTreeData;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillBalance;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillService;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 专属于肉鸽技能树 mod 的游戏内事件总线订阅器。
 *
 * 将登录、重生、经验、伤害、击杀与 tick 事件分发到 {@link SkillService} 中封装的逻辑。
 *
 * <p>伤害相关 handler 都在 {@link EventPriority#LOW} 运行。
 */
@Mod.EventBusSubscriber(modid = "rogue_likes_skills_1_bos")
public final class SkillGameplayEvents {

    private SkillGameplayEvents() {
    }

    // Attack strength sampled when the swing starts, before vanilla resets it.
    private static final Map<Player, Float> chargeAtSwing = new WeakHashMap<>();

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The map holds player keys weakly, so an entry goes away with its player object. The
            // value is the attack strength read at partial tick 0.5, which onHurt later compares
            // with 0.85.
            chargeAtSwing.put(player, player.m_36403_(0.5F));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillService.initPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillService.onRespawn(player);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The crit chain does not carry across a dimension change; SkillService.changed is
            // then told about the changed state.
            SkillService.state(player).critChainReady = false;
            SkillService.changed(player);
        }
    }

    @SubscribeEvent
    public static void onLevelChange(PlayerXpEvent.LevelChange event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillService.processLevelChange(player, event.getLevels());
        }
    }

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SkillService.boostXpOrb(player, event.getOrb());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // Client-side copies of the event are ignored, so the logic runs only on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // Non-positive damage returns early without calling setAmount, which leaves the event
        // unchanged.
        if (amount <= 0) return;

        Entity srcEnt = source.m_7639_();
        ServerPlayer attacker = null;
        // Damage from a tamed animal whose owner is a server player is credited to that owner, so
        // pets also trigger the owner's offensive skills.
        if (srcEnt instanceof ServerPlayer sp) attacker = sp;
        else if (srcEnt instanceof TamableAnimal tame && tame.m_269323_() instanceof ServerPlayer sp) attacker = sp;

        if (victim instanceof ServerPlayer player && !player.m_7500_() && !player.m_5833_()) {
            PlayerSkillState state = SkillService.state(player);
            long now = player.m_284548_().m_46467_();
            // shield runs before the defense reduction. The bonus is a fraction, so a bonus of
            // 0.25 turns 8 damage into 6.
            SkillService.shield(player);
            amount *= (1.0F - SkillService.defenseBonus(state, now));
            boolean normal = srcEnt instanceof LivingEntity
                    && !source.m_269533_(DamageTypeTags.f_268415_)
                    && !source.m_269533_(DamageTypeTags.f_268549_)
                    && !source.m_269533_(DamageTypeTags.f_268725_)
                    && !source.m_269533_(DamageTypeTags.f_268419_)
                    && !source.m_269533_(DamageTypeTags.f_268581_);
            // Hits from a living source outside the five excluded damage-type tags never fall
            // below 0.5 after defense, so defense alone cannot cancel them.
            if (normal) amount = Math.max(0.5F, amount);
            state.lastHurtTick = now;
        }

        // This branch is skipped while SkillService reports an elemental application in progress,
        // so that damage gets no multiplier, crit or further proc. A player hitting themself is
        // also excluded. When the victim is a player, the branch starts from the amount already
        // reduced above.
        if (attacker != null && attacker != victim && !attacker.m_7500_()
                && amount > 0 && !SkillService.isApplyingElemental()) {
            PlayerSkillState state = SkillService.state(attacker);
            float base = amount;
            // Only hits whose direct entity is the attacker count as direct. Projectiles and pet
            // hits still get the multiplier, but no crit and no elemental proc.
            boolean directAttack = (source.m_7640_() == attacker);
            Float charge = chargeAtSwing.get(attacker);
            boolean fullCharge = directAttack && charge != null && charge >= 0.85F;
            // base keeps the amount before the multiplier, and it caps crit damage below.
            amount = SkillService.temporaryMultiplier(attacker, victim, state, base, fullCharge);

            boolean vanillaFallCrit = attacker.f_19789_ > 0.0F && !attacker.m_20096_()
                    && !attacker.m_6147_() && !attacker.m_20069_()
                    && !attacker.m_21023_(MobEffects.f_19597_);
            if (directAttack) {
                // A swing that already counts as a falling crit gets no extra multiplier here.
                // With any crit rank, it only arms the crit chain and shows particles.
                if (vanillaFallCrit) {
                    if (state.rank("crit") > 0) {
                        state.critChainReady = true;
                        critParticles(victim);
                    }
                } else {
                    // The chance starts at 5% and grows 1.5% per crit rank, capped at 12%. Rank 0
                    // gives 5%, rank 4 gives 11%, and rank 5 would give 12.5% but is capped at
                    // 12%.
                    float rate = Math.min(0.12F, 0.05F + state.rank("crit") * 0.015F);
                    if (victim.m_9236_().m_213780_().m_188501_() < rate) {
                        // A crit multiplies damage by 1.5 but never exceeds twice base. With base
                        // 10 multiplied to 16, the result is min(20, 24) = 20; with an
                        // unmultiplied 10, it is 15.
                        amount = Math.min(base * 2.0F, amount * 1.5F);
                        // Without crit ranks the crit still lands but does not arm the chain.
                        if (state.rank("crit") > 0) state.critChainReady = true;
                        critParticles(victim);
                        // Only this random-crit path requests a save; the falling-crit path above
                        // sets the flag without one.
                        markDirty(attacker);
                    }
                }
            }

            if (directAttack) {
                // Elemental damage is added after the crit, so the crit does not multiply it.
                amount += SkillService.elementalProc(attacker, victim, state);
            }
        }
        // The final clamp keeps the event amount non-negative.
        event.setAmount(Math.max(0.0F, amount));
    }

    private static void critParticles(LivingEntity target) {
        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                    6, target.m_20205_() * 0.6, 0.4, target.m_20205_() * 0.6, 0.15);
        }
    }

    private static void markDirty(ServerPlayer player) {
        SkillTreeData.get(player.m_20194_()).markDirty();
    }

    /**
     * 在优先级 LOW 时兜底保命。
     *
     * <p>当本次伤害足以致死时，先尝试永恒余烬，再尝试不屈意志；同一 tick 内只触发一次保底。
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_7500_() || player.m_5833_()) return;
        float incoming = event.getAmount();
        // Only damage that would bring health to zero or below continues; for example, 5 incoming
        // against 6 health returns here.
        if (incoming < player.m_21223_()) return;
        PlayerSkillState state = SkillService.state(player);
        // 同 tick 内最多触发一次保底
        long now = player.m_284548_().m_46467_();
        if (now == state.lastDeathSaveTick) return;

        // 「永恒余烬」：HP 降到最大生命的 30%，并追加 4 点伤害吸收
        int ember = state.rank("ember");
        if (ember > 0 && now >= state.emberCooldownUntil) {
            // The target is 30% of max health, but at least 1. With max 20 the target is 6, so at
            // 12 health the event amount becomes 6. If health is already at or below the target,
            // the amount clamps to 0 and the hit deals nothing.
            float targetHp = Math.max(1, player.m_21233_() * 0.30f);
            event.setAmount(Math.max(0.0F, player.m_21223_() - targetHp));
            player.m_7911_(player.m_6103_() + 4.0f);
            // Rank 1 uses the first cooldown entry, and every higher rank uses the second.
            state.emberCooldownUntil = now + SkillBalance.ETERNAL_EMBER_COOLDOWN_TICKS[Math.min(ember - 1, 1)];
            state.lastDeathSaveTick = now;
            deathSaveFx(player, "message.rogue_skills.ember_saved");
            SkillService.changed(player);
            // Returning here means a successful ember save leaves revive untouched. Revive is
            // reached only when ember is unranked or still cooling down.
            return;
        }
        // 「不屈意志」：HP 降到 1，冷却 120 秒
        if (state.rank("revive") > 0 && now >= state.resoluteCooldownUntil) {
            event.setAmount(Math.max(0.0F, player.m_21223_() - 1.0f));
            // 2400 ticks, which is 120 seconds at 20 ticks per second.
            state.resoluteCooldownUntil = now + 20L * 120L;
            state.lastDeathSaveTick = now;
            deathSaveFx(player, "message.rogue_skills.revive_saved");
            SkillService.changed(player);
        }
    }

    private static void deathSaveFx(ServerPlayer player, String key) {
        player.m_284548_().m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.5, 0.9, 0.5, 0.20);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // Passing true shows the translated key as an action-bar message instead of a chat line.
        player.m_5661_(Component.m_237115_(key), true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity victim = event.getEntity();
        // Player deaths never award kill points.
        if (victim instanceof Player) return;
        DamageSource source = event.getSource();
        Entity srcEnt = source.m_7639_();
        ServerPlayer killer = null;
        if (srcEnt instanceof ServerPlayer sp) killer = sp;
        else if (srcEnt instanceof TamableAnimal tame && tame.m_269323_() instanceof ServerPlayer sp) killer = sp;
        // The killer is resolved the same way as the attacker in onHurt, so a tamed animal's kill
        // goes to its owner.
        if (killer == null || killer.m_7500_()) return;
        SkillService.grantKillPoints(killer, victim, source);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase on the logical server; tickPlayer always runs
        // before expireShield.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (event.player instanceof ServerPlayer player) {
            SkillService.tickPlayer(player);
            SkillService.expireShield(player);
        }
    }
}
