/*
 * Runs the server-side logic for mana, Battle Qi and related combat systems, with each public
 * method taking one NeoForge event. Joins and logins set up stored data, and logins also grant
 * one-time books and send the sync packets. Logout, dimension change, clone and death clear
 * per-player transient state. Damage passes through three stages in order: onIncomingDamage
 * applies parry, Battle Qi reduction and spell or element modifiers; onDamagePre applies victim
 * and attacker multipliers and absorbs; onDamagePost spends Battle Qi and awards progress. onTick
 * runs subsystem ticks each tick and a once-per-second block for regeneration, decay and client
 * sync, and two static UUID sets shared by every instance carry state between these calls.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The handlers are instance methods, but all state is static, so every instance of this class
 * shares the same two UUID sets.
 */
public final class ManaEvents {
    /**
     * Enchantment ids that enchantmentLevel compares against each enchantment key on a stack:
     * coating adds armor Battle Qi, breaker lets an attacker ignore part of it, and the two slayer
     * ids raise melee damage against the matching victim type.
     */
    private static final ResourceLocation BATTLE_QI_COATING = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "aura_coating");
    private static final ResourceLocation BATTLE_QI_BREAKER = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "aura_breaker");
    private static final ResourceLocation GOBLIN_SLAYER = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "goblin_slayer");
    private static final ResourceLocation SLIME_SLAYER = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "slime_slayer");
    /**
     * Holds players already restored during the current sleep. Both onTick and onWake call
     * restoreAfterSleep, and this set limits that to one restore per sleep until the player wakes
     * or a tick finds them awake.
     */
    private static final Set<UUID> RESTED_THIS_SLEEP = new HashSet<>();
    /**
     * Holds players inside addConvertedVanillaExperience, so onVanillaExperience does not record
     * that XP as magic progression a second time.
     */
    private static final Set<UUID> CONVERTING_MAGIC_XP = new HashSet<>();

    /**
     * Server side only: every living entity gets mana data, and players also get progression data.
     * A join event can fire again for the same entity, so these init calls can run on data that
     * already exists.
     */
    public void onJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide && event.getEntity() instanceof LivingEntity living) {
            ManaData.init(living);
            if (living instanceof Player player) {
                MagicProgression.init(player);
            }
        }
    }

    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MagicProgression.init(player);
            SpellData.migrateSpellSkillRewards(player);
            NewSpellSystem.clearDragonSlow(player);
            // Each codex grant is guarded by its own flag in this tag, so each book is given at
            // most once while the flag persists.
            CompoundTag root = player.getPersistentData().getCompound("DimensionalMana");
            if (!root.getBoolean("receivedArcaneCodex")) {
                root.putBoolean("receivedArcaneCodex", true);
                ItemStack book = new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("arcane_codex").get());
                // If the inventory cannot take the whole book, the stack is dropped at the player
                // instead.
                if (!player.getInventory().add(book)) player.drop(book, false);
                player.displayClientMessage(Component.translatable("message.dimensional_mana.arcane_codex_received", Component.keybind("key.dimensional_mana.open_codex")), false);
            }
            if (!root.getBoolean("receivedCombatCodex")) {
                root.putBoolean("receivedCombatCodex", true);
                ItemStack codex = new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("combat_codex").get());
                if (!player.getInventory().add(codex)) player.drop(codex, false);
                player.displayClientMessage(Component.translatable("message.dimensional_mana.combat_codex_received"), false);
            }
            // The sync packets go out after init, migration and advancements, so they carry the
            // state set above.
            QiSyncPayload.send(player);
            MagicProgression.awardAdvancement(player, "root");
            MagicProgression.awardAdvancement(player, "reaction_root");
            ProgressSyncPayload.send(player);
            SpellSyncPayload.send(player);
            ElementTalentSyncPayload.send(player);
            MagicToggleSyncPayload.send(player);
        }
    }

    /**
     * Clears the same three kinds of transient state as dimension change, clone and death, so
     * nothing from a cast, parry or Qi skill carries over.
     */
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SpellCasting.clearTransientState(player);
            BattleQiParry.clear(player);
            QiSkills.clear(player);
        }
    }

    public void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SpellCasting.clearTransientState(player);
            BattleQiParry.clear(player);
            QiSkills.clear(player);
        }
    }

    /**
     * Transient state is cleared on the old player instance before the persistent data is copied
     * to the new one and progression is initialised there.
     */
    public void onClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original) {
            SpellCasting.clearTransientState(original);
            BattleQiParry.clear(original);
            QiSkills.clear(original);
        }
        ManaData.copy(event.getOriginal(), event.getEntity());
        MagicProgression.init(event.getEntity());
        // On respawn after death, mana is clamped to its maximum and Battle Qi is reset to half of
        // max, rounded down but at least 1. For example, max 9 gives 4, and max 1 gives 0, which
        // is raised to 1.
        if (event.isWasDeath()) {
            ManaData.Snapshot data = ManaData.get(event.getEntity());
            ManaData.setMana(event.getEntity(), Math.min(data.mana(), data.maxMana()), false);
            ManaData.setBattleQi(event.getEntity(), Math.max(1, data.maxBattleQi() / 2));
        }
    }

    /**
     * Records only positive XP gains by server players, and skips any player whose gain comes from
     * addConvertedVanillaExperience.
     */
    public void onVanillaExperience(PlayerXpEvent.XpChange event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() > 0 && !CONVERTING_MAGIC_XP.contains(player.getUUID())) {
            MagicProgression.recordVanillaExperience(player, event.getAmount());
        }
    }

    /** Gives vanilla experience points without recording them again as magic progression. */
    public static void addConvertedVanillaExperience(ServerPlayer player, int amount) {
        // Zero or negative amounts do nothing, so the flag is never set for them.
        if (amount <= 0) return;
        // The XpChange event fired from inside giveExperiencePoints sees this flag, and the
        // finally block removes it even if that call throws.
        CONVERTING_MAGIC_XP.add(player.getUUID());
        try {
            player.giveExperiencePoints(amount);
        } finally {
            CONVERTING_MAGIC_XP.remove(player.getUUID());
        }
    }

    /**
     * Restores if the wake skipped the night or the player slept at least 100 ticks. The flag is
     * then always removed, so the next sleep can restore again even if onTick already restored
     * during this one.
     */
    public void onWake(PlayerWakeUpEvent event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide && (event.updateLevel() || player.getSleepTimer() >= 100)) {
            restoreAfterSleep(player);
        }
        RESTED_THIS_SLEEP.remove(player.getUUID());
    }

    /**
     * First stage of the damage pipeline. Lethal, exposed and true-damage hits return early, with
     * hurt immunity cleared, and skip every modifier below. The rest pass through parry, Battle Qi
     * reduction, spell, element and mob modifiers in a fixed order, each reading the amount left
     * by the one before.
     */
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) return;
        if (LethalDamage.isLethal(event.getSource(), event.getAmount())) {
            // A lethal source is pushed to a huge amount with no hurt immunity. onDamagePre later
            // turns it back into a finite value through LethalDamage.finite.
            event.setAmount(1_000_000F);
            event.setInvulnerabilityTicks(0);
            return;
        }
        if (DragonRevival.isExposed(target)) {
            target.invulnerableTime = 0;
            event.setInvulnerabilityTicks(0);
            return;
        }
        if (MagicEtchingSystem.isTrueDamage(event.getSource())) {
            event.setInvulnerabilityTicks(0);
            return;
        }
        // Polarity Disorder removes the hurt-immunity window.
        if (target.hasEffect(NewSpellContent.POLARITY_DISORDER)) {
            target.invulnerableTime = 0;
        }
        // A zero or negative amount stops here, after the hurt-immunity change above but before
        // parry or any Qi use.
        if (event.getAmount() <= 0F) return;
        // A successful parry cancels the hit; holding the stance only reduces it.
        if (target instanceof ServerPlayer player) {
            BattleQiParry.Outcome parry = BattleQiParry.onIncomingDamage(player, event.getSource(), event.getAmount());
            if (parry == BattleQiParry.Outcome.PARRIED) {
                event.setCanceled(true);
                return;
            }
            if (BattleQiParry.inStance(player)) {
                event.setAmount(BattleQiParry.reduceDamage(player, event.getAmount()));
            }
        }
        // The Battle Qi reduction changes the event amount, so NewSpellSystem.incoming on the next
        // line reads the reduced value.
        applyBattleQiReduction(target, event);
        float incoming = NewSpellSystem.incoming(target, event.getSource(), event.getAmount());
        // A negative result means cancel the hit, not negative damage. The same sentinel is used
        // for the spell-adjusted value below.
        if (incoming < 0F) { event.setCanceled(true); return; }
        // A flat 25% increase on every hit that reaches this point. For example, 8 after Qi
        // reduction becomes 10 before the freeze and magic multipliers.
        incoming *= 1.25F;
        incoming *= ElementReactionSystem.deepFreezeDamageMultiplier(target);
        // Equipment scales incoming magic damage.
        if (event.getSource().is(Tags.DamageTypes.IS_MAGIC)) {
            incoming *= (float) MagicEquipment.magicDamageMultiplier(target);
        }
        // Sonic damage skips the spell-based attack modifiers.
        if (!SonicSpells.isSonic(event.getSource())) {
            float spellAdjustedDamage = SpellCasting.modifyIncomingAttack(target, event.getSource(), incoming);
            if (spellAdjustedDamage < 0F) {
                event.setCanceled(true);
                return;
            }
            incoming = spellAdjustedDamage;
        }
        // Runs after the deep-freeze multiplier has already been applied to this hit.
        ElementReactionSystem.deepFreezeHit(target, event.getSource());
        incoming = ElementReactionSystem.modifyPhysicalDamage(target, event.getSource(), incoming);
        // The attacker passed is null when the damage source has no living causing entity, such as
        // environmental damage.
        incoming = MobSkills.modifyAttack(event.getSource().getEntity() instanceof LivingEntity livingAttacker ? livingAttacker : null, target, event.getSource(), incoming);
        event.setAmount(incoming);
        // Plating may cancel the event, so cancellation is checked before interrupting spell
        // casting; a hit it cancels does not interrupt.
        ElementPlating.onIncomingDamage(event);
        if (event.isCanceled()) return;
        SpellCasting.interruptByAttack(target, event.getSource());
    }

    /**
     * Reduces the amount by a fraction of effective Battle Qi after breaker points are removed,
     * capped by config. For example, with 0.02 per layer, 20 Qi and breaker level 2,
     * ceil(20*0.08*2)=4 points are ignored, and 16*0.02=0.32 turns 10 damage into 6.8.
     */
    private static void applyBattleQiReduction(LivingEntity target, LivingIncomingDamageEvent event) {
        int qi = effectiveBattleQi(target);
        if (qi <= 0) return;
        int protectiveBattleQi = Math.max(0, qi - battleQiBreakerIgnore(target, event.getSource(), qi));
        double reduction = Math.min(
                ManaConfig.BATTLE_QI_REDUCTION_CAP.get(),
                protectiveBattleQi * ManaConfig.BATTLE_QI_REDUCTION_PER_LAYER.get()
        );
        if (reduction <= 0D) return;
        event.setAmount((float) (event.getAmount() * (1D - reduction)));
    }

    /** Spends Battle Qi in proportion to the damage actually taken. */
    private static void consumeBattleQi(LivingEntity victim, DamageSource source, float taken) {
        if (taken <= 0F) return;
        ManaData.Snapshot snapshot = ManaData.get(victim);
        if (snapshot.battleQi() <= 0) return;
        int cost = (int) Math.ceil(taken / ManaConfig.DAMAGE_PER_BATTLE_QI_COST.get() * ManaConfig.BASE_BATTLE_QI_COST.get());
        cost = Math.max(ManaConfig.MIN_BATTLE_QI_COST.get(), cost);
        int ignored = battleQiBreakerIgnore(victim, source, effectiveBattleQi(victim));
        ManaData.setBattleQi(victim, snapshot.battleQi() - Math.min(snapshot.battleQi(), cost + ignored));
    }

    /**
     * Effective Qi is the stored Qi plus the armor coating bonus, capped by the global config
     * limit. For example, 50 stored Qi with coating levels summing to 3 gives 50+floor(6.0)=56
     * before the cap.
     */
    private static int effectiveBattleQi(LivingEntity entity) {
        ManaData.Snapshot snapshot = ManaData.get(entity);
        return Math.min(
                ManaConfig.GLOBAL_BATTLE_QI_CAP.get(),
                snapshot.battleQi() + armorBattleQiBonus(entity, snapshot.battleQi())
        );
    }

    /**
     * Exposes the reduction fraction from effective Qi alone, without breaker, in the same formula
     * applyBattleQiReduction uses. max(0, …) keeps a negative Qi value from giving a negative
     * fraction.
     */
    public static double battleQiReduction(LivingEntity entity) {
        return Math.min(
                ManaConfig.BATTLE_QI_REDUCTION_CAP.get(),
                Math.max(0, effectiveBattleQi(entity)) * ManaConfig.BATTLE_QI_REDUCTION_PER_LAYER.get()
        );
    }

    /**
     * Returns 0 without a living causing entity, or when the target is immune to armor break.
     * Otherwise it returns ceil(effective Qi * 0.08 * breaker level); for example 25 Qi at level 1
     * gives 2, and any positive Qi with a breaker ignores at least 1.
     */
    private static int battleQiBreakerIgnore(LivingEntity target, DamageSource source, int effectiveBattleQi) {
        Entity attackerEntity = source == null ? null : source.getEntity();
        if (attackerEntity instanceof LivingEntity attacker) {
            int breaker = MetalSpells.immuneToArmorBreak(target) ? 0
                    : enchantmentLevel(attacker.getMainHandItem(), BATTLE_QI_BREAKER);
            if (breaker <= 0) return 0;
            return (int) Math.ceil(Math.max(0, effectiveBattleQi) * 0.08D * breaker);
        }
        return 0;
    }

    /**
     * Second stage, run on the amount left after the incoming stage. Multipliers apply in
     * sequence: vulnerability, resistance, sonic mark, curse, victim exhaustion ×1.3, attacker
     * exhaustion ×0.4, collapse melee ×0.55, slayer, glove ×1.15. For example, 10 damage with both
     * sides exhausted becomes 10*1.3*0.4=5.2.
     */
    public void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        float lethalAmount = event.getNewDamage();
        if (LethalDamage.isLethal(event.getSource(), lethalAmount)) {
            // Turns the huge lethal amount from the incoming stage into a finite value and skips
            // every multiplier.
            event.setNewDamage(LethalDamage.finite(lethalAmount));
            return;
        }
        // Exposed victims take the amount unchanged, with no vulnerability, resistance or absorbs.
        if (DragonRevival.isExposed(victim)) return;
        event.setNewDamage(event.getNewDamage() * BattleQiParry.vulnerabilityMultiplier(victim));
        if (MagicEtchingSystem.isTrueDamage(event.getSource())) {
            // Battle Qi Collapse increases true damage taken while it is active.
            if (victim.hasEffect(GeneratedMod.BATTLE_QI_COLLAPSE)) event.setNewDamage(event.getNewDamage() * 1.25F);
            return;
        }
        float resisted = event.getNewDamage() * (float) MobCombatSystem.damageMultiplier(victim, event.getSource());
        resisted = MobCombatSystem.markSonicBonus(victim, event.getSource(), resisted);
        resisted *= MobCombatSystem.curseMultiplier(victim, event.getSource());
        event.setNewDamage(resisted);
        if (victim.hasEffect(GeneratedMod.MANA_EXHAUSTION)) event.setNewDamage(event.getNewDamage() * 1.3F);
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (attacker.hasEffect(GeneratedMod.MANA_EXHAUSTION)) event.setNewDamage(event.getNewDamage() * 0.4F);
            if (attacker.hasEffect(GeneratedMod.BATTLE_QI_COLLAPSE) && isMeleeAttack(event.getSource())) event.setNewDamage(event.getNewDamage() * 0.55F);
            if (isMeleeAttack(event.getSource())) {
                float slayer = slayerMultiplier(attacker, victim);
                if (slayer != 1F) event.setNewDamage(event.getNewDamage() * slayer);
                // A worn Battle Qi glove boosts melee damage.
                if (attacker instanceof ServerPlayer player && BattleQiGloveItem.worn(player))
                    event.setNewDamage(event.getNewDamage() * 1.15F);
            }
        }
        // Sonic damage returns before plating and the bell and shell absorbs, so those never
        // reduce it.
        if (SonicSpells.isSonic(event.getSource())) return;
        ElementPlating.onDamagePre(event);
        event.setNewDamage(MetalSpells.absorbBell(victim, event.getNewDamage(), event.getSource()));
        event.setNewDamage(EarthSpells.absorbShell(victim, event.getNewDamage(), event.getSource()));
    }

    /**
     * Skips breaks already cancelled by the time this handler runs, and runs only on the server.
     */
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && !event.getPlayer().level().isClientSide) {
            ElementalSlime.onBlockMined(event.getPlayer(), event.getPos(), event.getState());
        }
    }

    /**
     * Living entities go to the natural element system. Item drops are handled only on the server,
     * where fire-resistant stacks cancel the strike on themselves.
     */
    public void onStruckByLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof LivingEntity living) {
            NaturalElementSystem.struckByLightning(living);
        } else if (event.getEntity() instanceof ItemEntity drop && !drop.level().isClientSide) {
            // Fire-resistant drops are spared; special crystals convert either way.
            if (drop.getItem().has(DataComponents.FIRE_RESISTANT)) event.setCanceled(true);
            convertSpecialCrystalDrop(drop);
        }
    }

    /**
     * Searches a box extending 3 blocks around and below the bolt and 9 blocks above it. onTick
     * calls this for the bolt's first three ticks, so drops that land a little late can still
     * convert.
     */
    private static void convertCrystalDropsNear(LightningBolt bolt) {
        if (!(bolt.level() instanceof ServerLevel level)) return;
        AABB area = new AABB(bolt.getX() - 3D, bolt.getY() - 3D, bolt.getZ() - 3D,
                bolt.getX() + 3D, bolt.getY() + 9D, bolt.getZ() + 3D);
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, area)) convertSpecialCrystalDrop(drop);
    }

    /**
     * Only special mana crystal stacks match, so a stack already turned into dust is skipped on
     * repeat passes. The count is kept, and the ItemEntity is reused with its new stack.
     */
    private static void convertSpecialCrystalDrop(ItemEntity drop) {
        ItemStack stack = drop.getItem();
        if (stack.isEmpty() || !stack.is((Item) GeneratedMod.MOD_ITEMS.get("special_mana_crystal").get())) return;
        if (!(drop.level() instanceof ServerLevel level)) return;
        ItemStack converted = new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("superconducting_crystal_dust").get(), stack.getCount());
        drop.setItem(converted);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, drop.getX(), drop.getY() + 0.3D, drop.getZ(), 24, 0.35D, 0.35D, 0.35D, 0.12D);
        level.playSound(null, drop.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS, 0.8F, 1.4F);
    }

    /**
     * Third stage, after health has changed. Qi cost uses damage plus the part absorption soaked
     * up, so a hit fully soaked by absorption still spends Qi but stops before the experience,
     * skill and reflect steps.
     */
    public void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        if (LethalDamage.isLethal(event.getSource(), event.getNewDamage())) return;
        float taken = event.getNewDamage() + event.getReduction(DamageContainer.Reduction.ABSORPTION);
        // The parry sword wears only when health damage is above zero.
        if (victim instanceof ServerPlayer parryPlayer && event.getNewDamage() > 0F) BattleQiParry.wearSword(parryPlayer);
        if (taken > 0F && !MagicEtchingSystem.isTrueDamage(event.getSource())) consumeBattleQi(victim, event.getSource(), taken);
        if (event.getNewDamage() <= 0F) return;
        // Melee progress needs a server-player attacker using a non-spell melee hit on a
        // non-player victim.
        if (event.getSource().getEntity() instanceof ServerPlayer meleeAttacker && isMeleeAttack(event.getSource())
                && !SpellDamage.isSpell(event.getSource()) && !(victim instanceof Player)) {
            // XP is the damage rounded, at least 1, so 0.4 damage still gives 1.
            QiProgression.addExperience(meleeAttacker, Math.max(1, Math.round(event.getNewDamage())));
            if (BattleQiGloveItem.worn(meleeAttacker)) {
                // Killing blows restore more Battle Qi than ordinary hits.
                int gain = !victim.isDeadOrDying() && !(victim.getHealth() <= 0F) ? 2 : 4;
                ManaData.Snapshot gloveQi = ManaData.get(meleeAttacker);
                // Gains only while below max, and the result is capped at max, so Qi above the cap
                // is never lowered by a glove hit.
                if (gloveQi.battleQi() < gloveQi.maxBattleQi())
                    ManaData.setBattleQi(meleeAttacker, Math.min(gloveQi.maxBattleQi(), gloveQi.battleQi() + gain));
            }
            QiSkills.onMeleeHit(meleeAttacker, victim, event.getNewDamage());
        }
        MobSkills.onHurt(victim, event.getSource(), event.getNewDamage());
        ResonanceCore.onDamaged(victim);
        if (victim instanceof ServerPlayer player) rollBattleQiBreakthrough(player, event.getNewDamage());
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            MagicEquipment.tryReflect(victim, attacker, event.getNewDamage());
        }
    }

    /** Heavy hits may raise maximum Battle Qi, at most twice per in-game day. */
    private static void rollBattleQiBreakthrough(ServerPlayer player, float damage) {
        if (damage < player.getMaxHealth() * 0.8F) return;
        CompoundTag root = player.getPersistentData().getCompound("DimensionalMana");
        long day = player.level().getDayTime() / 24000L;
        if (root.getLong("battleQiBreakthroughDay") != day) {
            root.putLong("battleQiBreakthroughDay", day);
            root.putInt("battleQiBreakthroughs", 0);
        }
        int used = root.getInt("battleQiBreakthroughs");
        if (used >= 2 || player.getRandom().nextFloat() >= 0.25F) return;
        int roll = player.getRandom().nextInt(100);
        int gain = roll < 65 ? 1 : roll < 90 ? 2 : roll < 99 ? 4 : 8;
        ManaData.increaseMaxBattleQi(player, gain);
        root.putInt("battleQiBreakthroughs", used + 1);
        // The second argument is the breakthroughs left today: 1 after the first success and 0
        // after the second.
        player.displayClientMessage(Component.translatable("message.dimensional_mana.battle_qi_breakthrough", gain, 2 - used - 1), false);
    }

    /**
     * Lightning bolts are handled first and return. NaN health is forced to a death. Subsystem
     * ticks run every tick, and the block after the modulo-20 check runs once per second.
     */
    public void onTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LightningBolt bolt) {
            if (!bolt.level().isClientSide && bolt.tickCount <= 2) convertCrystalDropsNear(bolt);
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) return;
        if (Float.isNaN(living.getHealth())) {
            living.setHealth(0F);
            // deathTime is still 0 only if the entity has not started dying, which avoids calling
            // die again on an entity already in its death animation.
            if (living.deathTime == 0) living.die(living.damageSources().genericKill());
            return;
        }
        MagicStaffItem.syncSpellPowerAttribute(living);
        NaturalElementSystem.tick(living);
        MagicEtchingSystem.tickLiving(living);
        SpellCasting.tickLiving(living);
        NewSpellSystem.tickLiving(living);
        SpellEnvironmentSystem.tickLiving(living);
        MobSkills.tickLiving(living);
        if (living instanceof ServerPlayer serverPlayer) {
            SpellCasting.tick(serverPlayer);
            ProfessionalAppraisalSystem.tick(serverPlayer);
            RelicEffects.onPlayerTick(serverPlayer);
            BattleQiParry.tick(serverPlayer);
            QiSkills.tick(serverPlayer);
        }
        if (living instanceof ServerPlayer resonancePlayer) ResonanceCore.tick(resonancePlayer);
        if (living instanceof Player sleeper) {
            if (sleeper.isSleeping() && sleeper.getSleepTimer() >= 100) restoreAfterSleep(sleeper);
            else if (!sleeper.isSleeping()) RESTED_THIS_SLEEP.remove(sleeper.getUUID());
        }
        // Checks the fluid every 10 ticks. Mana slimes heal 2.5% of max health only on the
        // multiples of 20, and every other entity gets 60 ticks of Poison at amplifier 1.
        if (living.tickCount % 10 == 0 && living.isInFluidType(GeneratedMod.PURE_LIQUID_MANA_TYPE.get())) {
            if (living instanceof ElementalSlime slime && slime.variant() == ElementalSlimeVariant.MANA) {
                if (living.tickCount % 20 == 0) living.heal(living.getMaxHealth() * 0.025F);
            } else {
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
            }
        }
        if (living.tickCount % 20 != 0) return;
        ManaData.Snapshot snapshot = ManaData.get(living);
        // Exhaustion drops by 20 ticks per second, floored at 0. Regeneration below waits until
        // this new value reaches 0.
        int exhaustion = Math.max(0, snapshot.exhaustionTicks() - 20);
        ManaData.setExhaustion(living, exhaustion);
        if (MobCombatSystem.enabled() && MobCombatSystem.isManagedMob(living)) {
            MobCombatSystem.tick(living, ManaData.get(living));
        } else if (exhaustion == 0 && snapshot.mana() < snapshot.maxMana()) {
            // Regen is (base + affinity * affinity multiplier) * (1 + staff regen) *
            // concentration, then + 0.2 per wisdom ring + equipment and relic rates, then times
            // the mob multiplier. For example, 1+0.5*2=2, then *1.5=3, and *1 concentration with
            // two rings gives 3.4.
            double regen = ManaConfig.PLAYER_MANA_REGEN.get() + snapshot.affinity()
                    * MagicEquipment.affinityMultiplier(living);
            int wisdomRings = 0;
            if (living instanceof Player) {
                MagicStaffItem.StaffStats staff = MagicStaffItem.heldStats(living);
                wisdomRings = MagicAccessoryItem.equippedCount(living, "wisdom_ring", "ring");
                regen *= 1.0 + staff.manaRegeneration();
            }
            // Local mana concentration scales regeneration.
            if (living.level() instanceof ServerLevel serverLevel)
                regen *= ManaConcentration.regenerationMultiplier(ManaConcentration.at(serverLevel, living.blockPosition()));
            regen += wisdomRings * 0.2D;
            regen += MagicEquipment.manaRegenPerSecond(living);
            regen += RelicEffects.manaRegenPerSecond(living);
            regen *= MobSkills.manaRegenMultiplier(living);
            // Anti-magic zones zero the whole sum, including flat bonuses.
            if (MobCombatSystem.inAntiMagicZone(living)) regen = 0D;
            if (regen > 0) ManaData.restoreMana(living, regen, false);
        }
        // Nearby tamed Mana Slimes restore one mana each per second, up to four.
        if (living instanceof ServerPlayer playerOwner) {
            // Slime mana is added outside the regen branch, so it still applies during exhaustion
            // or at full mana.
            int manaSlimes = tamedManaSlimeStacks(playerOwner);
            if (manaSlimes > 0) ManaData.restoreMana(playerOwner, manaSlimes, false);
        }
        // Re-read after regeneration, so the overcharge checks see the mana just added.
        snapshot = ManaData.get(living);
        if (snapshot.mana() > snapshot.maxMana() * ManaConfig.OVERCHARGE_SAFE_RATIO.get()) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 2));
        }
        if (snapshot.mana() > snapshot.maxMana()) {
            // Excess mana decays by max * decay ratio per second and never falls below max. For
            // example, max 100, mana 130 and ratio 0.1 give 120.
            double decayedMana = Math.max(snapshot.maxMana(),
                    snapshot.mana() - snapshot.maxMana() * ManaConfig.OVERCHARGE_DECAY.get());
            ManaData.setMana(living, decayedMana, true);
        }
        snapshot = ManaData.get(living);
        int battleQi = snapshot.battleQi();
        if (battleQi > snapshot.maxBattleQi()) {
            // Qi above its max decays by ceil(max * ratio) per second, at least 1, so a zero max
            // still decays.
            int decay = Math.max(1, (int) Math.ceil(snapshot.maxBattleQi()
                    * ManaConfig.OVERCAP_BATTLE_QI_DECAY.get()));
            ManaData.setBattleQi(living, battleQi - decay);
        }
        if (living instanceof ServerPlayer player) {
            MagicAchievements.tick(player);
            ManaData.Snapshot synced = ManaData.get(player);
            PacketDistributor.sendToPlayer(player, new ManaSyncPayload(
                    synced.mana(), synced.maxMana(), synced.battleQi(), synced.maxBattleQi(),
                    synced.exhaustionTicks() > 0, ManaConfig.OVERCHARGE_SAFE_RATIO.get()));
            ProgressSyncPayload.send(player);
            QiSyncPayload.send(player);
            syncAppraisal(player);
        }
    }

    /**
     * Counts tamed mana-variant slimes within 4 blocks of the player's box, stopping at four.
     */
    private static int tamedManaSlimeStacks(ServerPlayer player) {
        int stacks = 0;
        for (ElementalSlime ignored : player.level().getEntitiesOfClass(ElementalSlime.class,
                player.getBoundingBox().inflate(4D), slime ->
                        slime.variant() == ElementalSlimeVariant.MANA && slime.isTamed())) {
            if (++stacks >= 4) break;
        }
        return stacks;
    }

    /** Sends the appraisal overlay data for the entity the player is looking at. */
    private static void syncAppraisal(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        boolean active = AppraisalGlassesItem.isEquipped(player)
                && ManaData.get(player).mana() >= 0.4D;
        double concentration = ManaConcentration.at(level, player.blockPosition());
        int entityId = -1;
        String targetName = "";
        double health = 0D;
        double maxHealth = 0D;
        double mana = 0D;
        double maxMana = 0D;
        int battleQi = 0;
        int maxBattleQi = 0;
        if (active) {
            HitResult hit = ProjectileUtil.getHitResultOnViewVector(player,
                    entity -> entity instanceof LivingEntity, 12D);
            if (hit instanceof EntityHitResult entityHit
                    && entityHit.getEntity() instanceof LivingEntity target) {
                ManaData.Snapshot targetData = ManaData.get(target);
                entityId = target.getId();
                targetName = target.getDisplayName().getString();
                health = target.getHealth();
                maxHealth = target.getMaxHealth();
                mana = targetData.mana();
                maxMana = targetData.maxMana();
                battleQi = targetData.battleQi();
                maxBattleQi = targetData.maxBattleQi();
            }
        }
        PacketDistributor.sendToPlayer(player, new AppraisalSyncPayload(active, concentration,
                entityId, targetName, health, maxHealth, mana, maxMana, battleQi, maxBattleQi));
    }

    /**
     * Set.add returns false if the player was already present, which limits this to once per
     * sleep. Mana gains max * ratio, clamped to max, and Battle Qi is refilled fully.
     */
    private static void restoreAfterSleep(Player player) {
        if (!RESTED_THIS_SLEEP.add(player.getUUID())) return;
        ManaData.Snapshot data = ManaData.get(player);
        ManaData.setMana(player, Math.min(data.maxMana(), data.mana() + data.maxMana()
                * ManaConfig.SLEEP_MANA_RESTORE_RATIO.get()), false);
        ManaData.setBattleQi(player, data.maxBattleQi());
    }

    /**
     * Counts as melee only when the direct entity is living and is also the causing entity, so
     * projectiles and indirect sources fail.
     */
    private static boolean isMeleeAttack(DamageSource source) {
        Entity direct = source.getDirectEntity();
        return direct instanceof LivingEntity && direct == source.getEntity();
    }

    /**
     * Adds coating levels across every armor slot. The bonus is floor(Qi * 0.04 * total level), so
     * 30 Qi at level 2 gives floor(2.4)=2.
     */
    private static int armorBattleQiBonus(LivingEntity entity, int battleQi) {
        int level = 0;
        for (ItemStack armor : entity.getArmorSlots()) level += enchantmentLevel(armor, BATTLE_QI_COATING);
        return (int) Math.floor(battleQi * 0.04D * level);
    }

    /**
     * Each slayer level adds 0.20 to the multiplier, starting from 1, so level 3 gives 1.6. The
     * two victim checks are independent and can both add.
     */
    private static float slayerMultiplier(LivingEntity attacker, LivingEntity victim) {
        ItemStack weapon = attacker.getMainHandItem();
        float multiplier = 1F;
        if (victim instanceof Goblin) {
            int level = enchantmentLevel(weapon, GOBLIN_SLAYER);
            if (level > 0) multiplier += 0.20F * level;
        }
        if (victim instanceof Slime) {
            int level = enchantmentLevel(weapon, SLIME_SLAYER);
            if (level > 0) multiplier += 0.20F * level;
        }
        return multiplier;
    }

    /**
     * Skips already-cancelled deaths. Kills of non-players by server players feed Qi skills, and a
     * dying server player has parry and skill state cleared.
     */
    public void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if ((Object) event.getEntity() instanceof LivingEntity dead) {
            MobSkills.onDeath(dead, event.getSource());
            if (!(dead instanceof Player) && event.getSource().getEntity() instanceof ServerPlayer killer) QiSkills.onKill(killer, dead);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            BattleQiParry.clear(player);
            QiSkills.clear(player);
        }
    }
    /**
     * These handlers pass their events straight to MobSkills; the level tick runs only for server
     * levels.
     */
    public void onHeal(LivingHealEvent event) { MobSkills.onHeal(event); }
    public void onEffectAdded(MobEffectEvent.Added event) { MobSkills.onEffectAdded(event); }
    public void onMobEntityJoin(EntityJoinLevelEvent event) { MobSkills.onEntityJoin(event); }
    public void onExplosion(ExplosionEvent.Detonate event) { MobSkills.onExplosion(event); }
    public void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) MobSkills.tickLevel(level);
    }

    /** Highest level of the enchantment with the given id on the stack. */
    private static int enchantmentLevel(ItemStack stack, ResourceLocation id) {
        var registry = stack.getItem().builtInRegistryHolder().unwrapKey();
        if (stack.isEmpty() || registry.isEmpty()) return 0;
        int[] found = {0};
        EnchantmentHelper.runIterationOnItem(stack, (holder, level) -> holder.unwrapKey().ifPresent(key -> {
            if (key.location().equals(id)) found[0] = Math.max(found[0], level);
        }));
        return found[0];
    }
}
