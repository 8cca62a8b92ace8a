/*
 * Server-side rules for a per-player skill progression system, built on a PlayerSkillState that
 * SkillTreeData stores per player. Level gains and kills are turned into skill, kill, awakening
 * and reroll resources, which buy tree skills or fill three-card offers. Ranks are turned into
 * attribute modifiers and into combat effects such as heals, shields, guard arrows, item pulling
 * and elemental procs. Most public entry points follow one order: fetch the state, change it, call
 * recomputeAttributes when ranks or timers matter, then call changed() to mark the saved data
 * dirty and push a fresh sync tag to the client. onClientAction routes the client's string
 * actions, and tickPlayer drives the timed effects.
 */
package cn.ixvemex.generated.roguelikesskills1bos.skill;

import cn.ixvemex.generated.roguelikesskills1bos.data.PlayerSkillState;
import cn.ixvemex.generated.roguelikesskills1bos.data.SkillTreeData;
import cn.ixvemex.generated.roguelikesskills1bos.network.SkillNetwork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class SkillService {
    private SkillService() {
    }

    /**
     * Fixed modifier ids, so every recompute replaces the same modifier instead of stacking a new
     * one. setModifier removes by id before adding, which keeps at most one modifier per id on
     * each attribute.
     */
    private static final UUID ATTACK_FIXED = id("attack_fixed");
    private static final UUID ATTACK_PERCENT = id("attack_percent");
    private static final UUID HEALTH = id("health");
    private static final UUID SPEED = id("speed");
    private static final UUID ARMOR = id("armor");
    private static final UUID TOUGHNESS = id("toughness");

    /**
     * nameUUIDFromBytes builds a name-based (MD5, version 3) UUID from the prefixed path, so the
     * same path gives the same UUID on every run and across restarts.
     */
    private static UUID id(String path) {
        return UUID.nameUUIDFromBytes(("rogue_likes_skills_1_bos:" + path).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * getOrCreate is keyed by the player's UUID and hands back the live state object. Callers
     * change it in place and must then call changed() or markDirty(), or the change is not saved.
     */
    public static PlayerSkillState state(ServerPlayer player) {
        return SkillTreeData.get(player.m_20194_()).getOrCreate(player.m_20148_());
    }

    /**
     * Marks the data dirty before syncing, so every change that reaches the client is also saved.
     */
    public static void changed(ServerPlayer player) {
        SkillTreeData.get(player.m_20194_()).markDirty();
        sync(player);
    }

    /**
     * The packet goes only to this player, carrying the full tag built by syncTag.
     */
    public static void sync(ServerPlayer player) {
        SkillNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SkillNetwork.S2CSyncPacket(syncTag(player)));
    }

    /**
     * Starts from the state's own saved fields and adds derived values for the client screens. The
     * three resident values are fractions; for example, two attack ranks give resident_damage
     * 0.12.
     */
    public static CompoundTag syncTag(ServerPlayer player) {
        PlayerSkillState state = state(player);
        CompoundTag tag = state.save();
        tag.m_128405_("experience_level", player.f_36078_);
        tag.m_128405_("invested_sp", state.investedSp());
        tag.m_128405_("next_sp_levels", levelsUntilNextSp(player.f_36078_));
        tag.m_128350_("resident_damage", residentDamageBonus(player, state));
        // Defense and speed depend on the current game time (recent hurt, warm window), so the
        // synced value reflects the tick on which the sync was built.
        tag.m_128350_("resident_defense", defenseBonus(state, player.m_9236_().m_46467_()));
        tag.m_128350_("resident_speed", speedBonus(state, player.m_9236_().m_46467_()));
        tag.m_128359_("world_name", worldName(player));
        return tag;
    }

    /**
     * Any RuntimeException while resolving the world folder yields an empty name instead of
     * failing the whole sync.
     */
    private static String worldName(ServerPlayer player) {
        try {
            return player.m_20194_().m_129843_(LevelResource.f_78182_).getFileName().toString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Mirrors the award rule used on level-up: a point at every level up to 30, then only at even
     * levels. Level 10 gives 1 (level 11 qualifies), level 31 gives 1 (level 32), and level 32
     * gives 2 (33 is odd, 34 is even). The search stops after 100 levels and falls back to 1.
     */
    public static int levelsUntilNextSp(int level) {
        for (int next = level + 1; next <= level + 100; next++) {
            if (next <= 30 || next % 2 == 0) {
                return next - level;
            }
        }
        return 1;
    }

    /**
     * On the first call only, backfills the rewards for levels 1 through the current level one at
     * a time, using the same rules as processLevelChange but without queuing card offers. A
     * level-12 player gets 12 SP, 12 exchange credits and 2 reroll charges (levels 5 and 10);
     * level 0 gets nothing. Modifiers are re-applied and a sync is sent on every call, including
     * later logins.
     */
    public static void initPlayer(ServerPlayer player) {
        PlayerSkillState state = state(player);
        if (!state.initialized) {
            for (int level = 1; level <= player.f_36078_; level++) {
                if (level <= 30 || level % 2 == 0) {
                    state.skillPoints++;
                }
                state.exchangeCredit++;
                if (level % 5 == 0) {
                    state.rerollCharges++;
                }
            }
            // Recording lastLevel here keeps processLevelChange from paying again for levels
            // already backfilled.
            state.lastLevel = player.f_36078_;
            state.initialized = true;
            SkillTreeData.get(player.m_20194_()).markDirty();
        }
        recomputeAttributes(player);
        sync(player);
    }

    /**
     * Clears the pending crit chain and forgets the granted shield, then re-applies modifiers to
     * the respawned player and syncs.
     */
    public static void onRespawn(ServerPlayer player) {
        PlayerSkillState state = state(player);
        state.critChainReady = false;
        state.lastShieldAmount = 0.0F;
        recomputeAttributes(player);
        sync(player);
    }

    /**
     * Once the game time reaches shieldCooldownUntil, takes back exactly the amount shield()
     * granted, but only if the current m_6103_ value still holds at least that much. Granted 6
     * with 9 present leaves 3; granted 6 with 4 present leaves 4 untouched. In both cases
     * lastShieldAmount is reset, so the removal runs only once.
     */
    public static void expireShield(ServerPlayer player) {
        PlayerSkillState state = state(player);
        long now = player.m_284548_().m_46467_();
        if (state.lastShieldAmount > 0.0F && now >= state.shieldCooldownUntil) {
            if (player.m_6103_() >= state.lastShieldAmount) {
                player.m_7911_(player.m_6103_() - state.lastShieldAmount);
            }
            state.lastShieldAmount = 0.0F;
            SkillTreeData.get(player.m_20194_()).markDirty();
        }
    }

    /**
     * The new level is taken as the current level plus gained. Levels at or below lastLevel are
     * never paid twice, so losing and regaining levels gives nothing. With lastLevel 29 and a new
     * level of 32, levels 30 to 32 give 2 SP (30 and 32), 3 exchange credits, 1 reroll charge (30)
     * and 3 queued offers.
     */
    public static void processLevelChange(ServerPlayer player, int gained) {
        if (gained <= 0) {
            return;
        }
        PlayerSkillState state = state(player);
        int newLevel = Math.max(0, player.f_36078_ + gained);
        if (newLevel <= state.lastLevel) {
            return;
        }
        for (int level = state.lastLevel + 1; level <= newLevel; level++) {
            if (level <= 30 || level % 2 == 0) {
                state.skillPoints++;
            }
            state.exchangeCredit++;
            if (level % 5 == 0) {
                state.rerollCharges++;
            }
            // Each gained level queues one card offer, with the queue capped at 10.
            state.offerQueue = Math.min(10, state.offerQueue + 1);
        }
        state.lastLevel = newLevel;
        recomputeAttributes(player);
        // Only one offer can be pending, so a queued offer is generated only when none is open.
        // changed() runs after generation, so the sync already carries the new cards when the card
        // screen opens.
        if (!state.offerPending && state.offerQueue > 0) {
            state.offerQueue--;
            generateOffer(player, false);
        }
        changed(player);
        if (state.offerPending) {
            openCards(player);
        }
    }

    /**
     * Trades 10 kill points and one exchange credit for one skill point. Credits come one per
     * level gained, so exchanges are limited by levels, not only by kill points.
     */
    public static void exchange(ServerPlayer player) {
        PlayerSkillState state = state(player);
        if (state.exchangeCredit <= 0 || state.killPoints < 10) {
            return;
        }
        state.exchangeCredit--;
        state.killPoints -= 10;
        state.skillPoints++;
        changed(player);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. An unknown id or a
     * mismatched awakening flag returns false silently; every other failure shows a message
     * through deny. PASSIVE_TREE skills can buy only their first rank here, and CARD_ONLY skills
     * cannot be bought at all.
     */
    public static boolean purchase(ServerPlayer player, String id, boolean awakening) {
        SkillDef def = SkillCatalog.get(id);
        if (def == null) {
            return false;
        }
        PlayerSkillState state = state(player);
        int current = state.rank(id);
        if (current >= def.maxRank) {
            return deny(player, "maxed");
        }
        if (def.kind == SkillDef.Kind.CARD_ONLY) {
            return deny(player, "card_only");
        }
        if (def.kind == SkillDef.Kind.PASSIVE_TREE && current >= 1) {
            return deny(player, "passive_card_only");
        }
        // AWAKENING skills can be bought only through the awake action, and all other kinds only
        // through buy.
        if (awakening != (def.kind == SkillDef.Kind.AWAKENING)) {
            return false;
        }
        // The message argument is the prerequisite's translatable name when the catalog knows it,
        // and its raw id otherwise.
        if (def.prerequisite != null && state.rank(def.prerequisite) < 1) {
            return deny(player, "prereq", SkillCatalog.get(def.prerequisite) == null ? def.prerequisite : Component.m_237115_(SkillCatalog.get(def.prerequisite).langKey));
        }
        // "end" needs at least two of the three skills counted by legendaryCount.
        if ("end".equals(id) && legendaryCount(state) < 2) {
            return deny(player, "need_legendary", legendaryCount(state), 2);
        }
        // costForRank(current) is the price of the next rank. Awakening skills are paid in
        // awakening points and all others in skill points, and nothing is deducted when the
        // balance is too low.
        int cost = def.costForRank(current);
        if (def.kind == SkillDef.Kind.AWAKENING) {
            if (state.awakeningPoints < cost) {
                return deny(player, "no_ap", cost);
            }
            state.awakeningPoints -= cost;
        } else {
            if (state.skillPoints < cost) {
                return deny(player, "no_sp", cost);
            }
            state.skillPoints -= cost;
        }
        // The rank is raised before recomputeAttributes, so the new modifiers are already applied
        // when changed() syncs.
        state.setRank(id, current + 1);
        recomputeAttributes(player);
        feedback(player, def.rarity);
        changed(player);
        return true;
    }

    /**
     * Shows the message under the key prefix message.rogue_skills. and always returns false, so
     * callers can return its result directly.
     */
    private static boolean deny(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_("message.rogue_skills." + key, args), true);
        return false;
    }

    /**
     * Builds the eligible pool: skills below their max rank, with legendaries needing "gate" and a
     * further rank of an owned legendary also needing "second". When nothing is eligible the offer
     * is replaced by 8 kill points (capped at 60) and a notice. Otherwise it fills three slots,
     * stores them in the offer arrays and marks the offer pending.
     */
    public static void generateOffer(ServerPlayer player, boolean reroll) {
        PlayerSkillState state = state(player);
        List<SkillDef> available = new ArrayList<>();
        for (SkillDef def : SkillCatalog.cardPool()) {
            int rank = state.rank(def.id);
            if (rank >= def.maxRank) {
                continue;
            }
            if (def.rarity == SkillRarity.LEGENDARY && !state.owns("gate")) {
                continue;
            }
            if (rank >= 1 && def.rarity == SkillRarity.LEGENDARY && !state.owns("second")) {
                continue;
            }
            available.add(def);
        }
        if (available.isEmpty()) {
            state.killPoints = Math.min(60, state.killPoints + 8);
            state.clearOffer();
            player.m_5661_(Component.m_237115_("message.rogue_skills.all_cards_full"), true);
            return;
        }
        List<SkillDef> chosen = new ArrayList<>();
        // A pinned card goes into the first slot only if it passes the same checks as the pool
        // loop. An unknown id gets rank 99, so it fails. The pin is cleared either way, so it
        // applies to one offer only.
        if (!state.pinnedCard.isEmpty()) {
            SkillDef pinned = SkillCatalog.get(state.pinnedCard);
            int pinRank = pinned == null ? 99 : state.rank(pinned.id);
            if (pinned != null && pinRank < pinned.maxRank && (pinned.rarity != SkillRarity.LEGENDARY || state.owns("gate")) && (pinRank < 1 || pinned.rarity != SkillRarity.LEGENDARY || state.owns("second"))) {
                chosen.add(pinned);
                state.pinnedCard = "";
            } else {
                state.pinnedCard = "";
            }
        }
        // Pity rules: after 8 offers in a row without a rare or legendary card, a non-common card
        // is forced; with "gate", after 30 offers without a legendary, a legendary is forced.
        // Rerolls never force anything.
        boolean forceRare = !reroll && state.pityRareCounter >= 8;
        boolean forceLegend = !reroll && state.owns("gate") && state.pityLegendCounter >= 30;
        // Every def not already chosen ends up in pool whatever its rarity, and the forcing itself
        // is applied inside weightedRarityPick. Both force flags are cleared after the first
        // filled slot, so at most one slot per offer is forced.
        for (int slot = chosen.size(); slot < 3; slot++) {
            List<SkillDef> pool = new ArrayList<>();
            for (SkillDef def : available) {
                if (chosen.contains(def)) {
                    continue;
                }
                if (forceLegend && def.rarity == SkillRarity.LEGENDARY) {
                    pool.add(def);
                    continue;
                }
                if (forceRare && def.rarity != SkillRarity.COMMON) {
                    pool.add(def);
                    continue;
                }
                pool.add(def);
            }
            // With fewer than three distinct eligible cards, a later slot finds nothing left and
            // falls back to the whole available list. With two eligible cards, the third slot
            // repeats one of them.
            if (pool.isEmpty()) {
                pool.addAll(available);
            }
            SkillDef selected = weightedRarityPick(player.m_9236_().m_213780_(), pool, forceRare, forceLegend);
            chosen.add(selected);
            forceRare = false;
            forceLegend = false;
        }
        // A card counts as rare for pity when it is RARE or LEGENDARY, and as legend only when it
        // is LEGENDARY.
        boolean rare = false;
        boolean legend = false;
        for (int i = 0; i < chosen.size(); i++) {
            SkillDef def = chosen.get(i);
            state.offerCards[i] = def.id;
            state.offerRarities[i] = def.rarity.name();
            rare |= def.rarity == SkillRarity.RARE || def.rarity == SkillRarity.LEGENDARY;
            legend |= def.rarity == SkillRarity.LEGENDARY;
        }
        // Counters move only for fresh offers. With pityRareCounter at 7, an all-common offer
        // makes it 8, so the next fresh offer forces a non-common card; any rare or legendary
        // resets it to 0.
        if (!reroll) {
            state.pityRareCounter = rare ? 0 : state.pityRareCounter + 1;
            state.pityLegendCounter = legend ? 0 : state.pityLegendCounter + 1;
        }
        // Marking a rerolled offer stops reroll() from running twice on it, and a fresh offer
        // resets the mark.
        state.offerPending = true;
        state.offerRerollUsed = reroll;
    }

    /**
     * A forced legendary is tried first, then a forced non-common card. Otherwise a roll picks the
     * rarity: below 0.7 common, below 0.95 rare, else legendary. A roll of 0.82 picks RARE; if the
     * pool has no rare card, every card in the pool becomes a candidate. The final choice is
     * uniform among the candidates.
     */
    private static SkillDef weightedRarityPick(RandomSource random, List<SkillDef> pool, boolean forceRare, boolean forceLegend) {
        List<SkillDef> candidates = new ArrayList<>();
        if (forceLegend) {
            for (SkillDef d : pool) if (d.rarity == SkillRarity.LEGENDARY) candidates.add(d);
        }
        if (candidates.isEmpty() && forceRare) {
            for (SkillDef d : pool) if (d.rarity != SkillRarity.COMMON) candidates.add(d);
        }
        if (candidates.isEmpty()) {
            float roll = random.m_188501_();
            SkillRarity rarity = roll < 0.7F ? SkillRarity.COMMON :
                    roll < 0.95F ? SkillRarity.RARE : SkillRarity.LEGENDARY;
            for (SkillDef d : pool) if (d.rarity == rarity) candidates.add(d);
            if (candidates.isEmpty()) candidates.addAll(pool);
        }
        // candidates is never empty here, because pool always holds at least one card.
        return candidates.get(random.m_188503_(candidates.size()));
    }

    /**
     * Needs a pending offer that has not been rerolled yet and at least one reroll charge. The
     * charge is spent, the offer is replaced, and the card screen is reopened.
     */
    public static void reroll(ServerPlayer player) {
        PlayerSkillState state = state(player);
        if (!state.offerPending || state.offerRerollUsed || state.rerollCharges <= 0) {
            return;
        }
        state.rerollCharges--;
        generateOffer(player, true);
        changed(player);
        openCards(player);
    }

    /**
     * Ignores the pick unless an offer is pending and the slot is 0 to 2. If the skill is already
     * at maxRank when picked, the card is converted into its rarity's shardKp kill points (capped
     * at 60) instead of a rank.
     */
    public static void pickCard(ServerPlayer player, int slot) {
        PlayerSkillState state = state(player);
        if (!state.offerPending || slot < 0 || slot >= 3) {
            return;
        }
        String id = state.offerCards[slot];
        SkillDef def = SkillCatalog.get(id);
        if (def == null) {
            return;
        }
        int old = state.rank(id);
        if (old >= def.maxRank) {
            state.killPoints = Math.min(60, state.killPoints + def.rarity.shardKp);
        } else {
            state.setRank(id, old + 1);
        }
        // The offer is cleared before the next queued one is generated; otherwise generateOffer's
        // pending offer would be wiped.
        state.clearOffer();
        recomputeAttributes(player);
        feedback(player, def.rarity);
        if (state.offerQueue > 0) {
            state.offerQueue--;
            generateOffer(player, false);
        }
        changed(player);
        if (state.offerPending) {
            openCards(player);
        }
    }

    /**
     * Needs the "fate" skill and a pending offer. It stores the slot's card id, which the next
     * generateOffer places first. A later pin replaces an earlier one.
     */
    public static void pinCard(ServerPlayer player, int slot) {
        PlayerSkillState state = state(player);
        if (!state.offerPending || !state.owns("fate") || slot < 0 || slot >= 3) {
            return;
        }
        state.pinnedCard = state.offerCards[slot];
        changed(player);
    }

    /**
     * The sync is sent after the open request, so the tree screen receives current points and
     * ranks.
     */
    public static void openTree(ServerPlayer player) {
        SkillNetwork.openTree(player);
        sync(player);
    }

    public static void openCards(ServerPlayer player) {
        SkillNetwork.openCards(player);
    }

    /**
     * A raider that belongs to a raid records that raid's id for tickPlayer to watch. Bosses give
     * awakening points once per boss type and no kill points. Other kills give kill points by
     * maximum health: at most 20 gives 1, at most 40 gives 2, at most 100 gives 3, above that 5,
     * plus 1 for an elite. An elite with 30 maximum health gives 3.
     */
    public static void grantKillPoints(ServerPlayer player, LivingEntity victim, DamageSource source) {
        PlayerSkillState state = state(player);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        if (victim instanceof Raider raider && raider.m_37885_() != null) {
            state.pendingRaidId = raider.m_37885_().m_37781_();
        }
        if (victim instanceof WitherBoss) {
            grantBoss(player, "wither", 2);
        } else if (victim instanceof EnderDragon) {
            grantBoss(player, "dragon", 2);
        } else if (victim instanceof ElderGuardian) {
            grantBoss(player, "elder", 1);
        } else {
            int points = victim.m_21233_() <= 20.0F ? 1 : victim.m_21233_() <= 40.0F ? 2 : victim.m_21233_() <= 100.0F ? 3 : 5;
            if (victim instanceof Mob mob && isElite(mob)) {
                points++;
            }
            int before = state.killPoints;
            state.killPoints = Math.min(60, state.killPoints + points);
            // A notice appears only when the kill added nothing because the cap of 60 was already
            // reached, and at most once per 200 ticks.
            if (state.killPoints == before && points > 0 && now - state.kpFullNoticeTick >= 200L) {
                state.kpFullNoticeTick = now;
                player.m_5661_(Component.m_237110_("message.rogue_skills.kp_full", new Object[]{60, 10}), true);
            }
        }
        // Every kill, boss kills included, tries the kill heal and opens a 60-tick warm window,
        // which speedBonus reads. That is why attributes are recomputed here.
        applyKillHeal(player, state, level.m_46467_());
        state.warmUntil = level.m_46467_() + 60L;
        recomputeAttributes(player);
        changed(player);
    }

    /**
     * A mob counts as elite when any equipment slot holds a non-empty stack for which m_41793_ is
     * true.
     */
    private static boolean isElite(Mob mob) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            if (!stack.m_41619_() && stack.m_41793_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * add on the bossRewards set returns false for a key already present, so each boss type pays
     * awakening points once per player.
     */
    private static void grantBoss(ServerPlayer player, String key, int amount) {
        PlayerSkillState state = state(player);
        if (state.bossRewards.add(key)) state.awakeningPoints += amount;
    }

    /**
     * Needs "life" and an expired cooldown. Heals 2, or 3 with "becho", but keeps the total healed
     * within any 200-tick window at 6. With 2 and 3 already in the window, the heal is trimmed to
     * 1. When the window already holds 6, it returns before healing and without starting a
     * cooldown.
     */
    private static void applyKillHeal(ServerPlayer player, PlayerSkillState state, long now) {
        int rank = state.rank("life");
        if (rank <= 0 || now < state.killHealCooldownUntil) return;
        // Drops records that are 200 or more ticks old before summing, so only recent heals count
        // toward the cap.
        while (!state.healWindow.isEmpty() && now - state.healWindow.peekFirst().tick >= 200L) {
            state.healWindow.removeFirst();
        }
        float total = 0.0F;
        for (PlayerSkillState.HealRecord record : state.healWindow) total += record.amount;
        float amount = 2.0F + (state.rank("becho") > 0 ? 1.0F : 0.0F);
        if (total >= 6.0F) return;
        amount = Math.min(amount, 6.0F - total);
        player.m_5634_(amount);
        state.healWindow.addLast(new PlayerSkillState.HealRecord(now, amount));
        // The cooldown is read from a table by rank, clamped to the last entry, so ranks beyond
        // the table reuse its final value.
        state.killHealCooldownUntil = now + SkillBalance.LIFE_ECHO_COOLDOWN_TICKS[Math.min(rank - 1, SkillBalance.LIFE_ECHO_COOLDOWN_TICKS.length - 1)];
        player.m_284548_().m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 6, 0.25D, 0.4D, 0.25D, 0.02D);
    }

    /**
     * Runs once per player tick. It trims the heal window with the same 200-tick rule as
     * applyKillHeal, so old heals also expire between kills.
     */
    public static void tickPlayer(ServerPlayer player) {
        PlayerSkillState state = state(player);
        long now = player.m_284548_().m_46467_();
        while (!state.healWindow.isEmpty() && now - state.healWindow.peekFirst().tick >= 200L) {
            state.healWindow.removeFirst();
        }
        // Recomputes on the exact tick the warm window ends, which drops the temporary speed from
        // speedBonus. A later kill moves warmUntil, so only the latest end tick triggers it.
        if (state.warmUntil > 0L && now == state.warmUntil) {
            recomputeAttributes(player);
        }
        magnetTick(player, state, now);
        guardTick(player, state, now);
        int realm = state.rank("break");
        // The "break" charge becomes ready once the game time reaches realmNextChargeAt.
        // temporaryMultiplier spends it and sets the next time.
        if (realm > 0 && !state.realmChargeReady && now >= state.realmNextChargeAt) {
            state.realmChargeReady = true;
            player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 8, 0.2D, 0.4D, 0.2D, 0.03D);
        }
        // When the raid is gone or either of the first two checks holds, the pending id is dropped
        // without reward. When m_37767_ holds, the one-time "raid" reward of 1 awakening point is
        // granted.
        if (state.pendingRaidId >= 0) {
            Raid raid = player.m_284548_().m_8905_().m_37958_(state.pendingRaidId);
            if (raid == null || raid.m_37762_() || raid.m_37768_()) {
                state.pendingRaidId = -1;
            } else if (raid.m_37767_()) {
                grantBoss(player, "raid", 1);
                state.pendingRaidId = -1;
                changed(player);
            }
        }
        // The echo message is shown once per player, tracked by endEchoShown, and particles appear
        // every 100 game ticks while the condition holds.
        if (state.owns("end") && legendaryCount(state) >= 2) {
            if (!state.endEchoShown) {
                state.endEchoShown = true;
                player.m_5661_(Component.m_237115_("message.rogue_skills.end_echo"), true);
                changed(player);
            }
            if (now % 100L == 0L) {
                player.m_284548_().m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 3, 0.3D, 0.5D, 0.3D, 0.02D);
            }
        }
    }

    /**
     * Counts which of "ember", "break" and "becho" have at least one rank, giving 0 to 3.
     */
    private static int legendaryCount(PlayerSkillState state) {
        return (state.rank("ember") > 0 ? 1 : 0) + (state.rank("break") > 0 ? 1 : 0) + (state.rank("becho") > 0 ? 1 : 0);
    }

    /**
     * Veteran adds min(0.02, level × 0.0005) per rank, and the veteran sum is capped at 0.10. At
     * level 30 with 3 veteran ranks, each rank adds 0.015, for 0.045; with 4 attack ranks (0.24)
     * the percent is 0.285, under the 0.45 cap. Fixed attack is capped at 5 and health at 8, while
     * armor and toughness take the armor rank uncapped.
     */
    public static void recomputeAttributes(ServerPlayer player) {
        PlayerSkillState state = state(player);
        int attackRanks = state.rank("atk1") + state.rank("atk2") + state.rank("atk3");
        float veteran = 0.0F;
        for (int i = 0; i < state.rank("veteran"); i++) {
            veteran += Math.min(0.02F, player.f_36078_ * 0.0005F);
        }
        veteran = Math.min(0.10F, veteran);
        // This formula must stay identical to residentDamageBonus, or the synced value will not
        // match the applied modifier.
        float percent = Math.min(0.45F, attackRanks * 0.06F + veteran + state.rank("focus") * 0.005F + state.rank("train") * 0.02F);
        setModifier(player, Attributes.f_22281_, ATTACK_FIXED, "Rogue fixed attack", Math.min(5.0D, state.rank("weapon") * 1.0D), AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22281_, ATTACK_PERCENT, "Rogue attack percent", percent, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22276_, HEALTH, "Rogue health", Math.min(8.0D, state.rank("hp") * 1.0D), AttributeModifier.Operation.ADDITION);
        float speed = speedBonus(state, player.m_284548_().m_46467_());
        setModifier(player, Attributes.f_22279_, SPEED, "Rogue speed", speed, AttributeModifier.Operation.MULTIPLY_BASE);
        setModifier(player, Attributes.f_22284_, ARMOR, "Rogue armor", state.rank("armor") * 1.0D, AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22285_, TOUGHNESS, "Rogue toughness", state.rank("armor") * 1.0D, AttributeModifier.Operation.ADDITION);
        // Clamps current health to the new maximum, so a lower maximum never leaves health above
        // it.
        player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));
    }

    /**
     * Removes the old modifier by id, then adds a new one only when the amount is non-zero, so a
     * zero amount simply clears it. When the player has no instance of the attribute, nothing
     * happens.
     */
    private static void setModifier(ServerPlayer player, Attribute attribute, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        instance.m_22127_(uuid);
        if (amount != 0.0D) instance.m_22125_(new AttributeModifier(uuid, name, amount, operation));
    }

    /**
     * Same calculation as the attack-percent modifier in recomputeAttributes, returned so it can
     * be sent to the client.
     */
    public static float residentDamageBonus(ServerPlayer player, PlayerSkillState state) {
        int attack = state.rank("atk1") + state.rank("atk2") + state.rank("atk3");
        float veteran = 0.0F;
        for (int i = 0; i < state.rank("veteran"); i++) veteran += Math.min(0.02F, player.f_36078_ * 0.0005F);
        return Math.min(0.45F, attack * 0.06F + veteran + state.rank("focus") * 0.005F + state.rank("train") * 0.02F);
    }

    /**
     * 0.05 per defense rank, plus a "steady" bonus while the last hurt tick is within 60 ticks,
     * capped at 0.25. Three defense ranks give 0.15, and a steady bonus of 0.15 would still be cut
     * to 0.25. The table index is clamped to 4, so the table needs at least 5 entries.
     */
    public static float defenseBonus(PlayerSkillState state, long now) {
        float value = (state.rank("def1") + state.rank("def2") + state.rank("def3")) * 0.05F;
        int steady = state.rank("steady");
        if (steady > 0 && now - state.lastHurtTick <= 60L) {
            value += SkillBalance.STEADY_STANCE_REDUCTION[Math.min(steady - 1, 4)];
        }
        return Math.min(0.25F, value);
    }

    /**
     * 0.04 per speed rank, a "light" table value, 0.01 per "walker" rank and 0.04 while warm with
     * "life", capped at 0.25. Three speed ranks, walker 2 and warm give 0.12 + 0.02 + 0.04 = 0.18.
     */
    public static float speedBonus(PlayerSkillState state, long now) {
        float value = (state.rank("spd1") + state.rank("spd2") + state.rank("spd3")) * 0.04F;
        int light = state.rank("light");
        if (light > 0) value += SkillBalance.LIGHT_STEP_SPEED[Math.min(light - 1, 4)];
        value += state.rank("walker") * 0.01F;
        if (state.warmUntil > now && state.rank("life") > 0) value += 0.04F;
        return Math.min(0.25F, value);
    }

    /**
     * Adds the crit chain bonus, a reaper bonus on targets below a quarter of maximum health, and
     * a "break" bonus on a ready, fully charged melee hit. The pending crit chain is used up even
     * without crit ranks. The multiplier is capped at 1.65 and the result at twice the input: with
     * 10 damage and 0.8 extra, the result is 16.5.
     */
    public static float temporaryMultiplier(ServerPlayer player, LivingEntity victim, PlayerSkillState state, float before, boolean fullMeleeCharge) {
        long now = player.m_284548_().m_46467_();
        float extra = 0.0F;
        if (state.critChainReady) {
            int rank = state.rank("crit");
            if (rank > 0) extra += SkillBalance.CRIT_CHAIN_BONUS[Math.min(rank - 1, 3)];
            int echo = state.rank("becho");
            if (echo > 0) extra += SkillBalance.BATTLE_ECHO_CHAIN[Math.min(echo - 1, 1)];
            state.critChainReady = false;
        }
        int reaper = state.rank("reaper");
        if (reaper > 0 && victim.m_21223_() / victim.m_21233_() < 0.25F) {
            extra += SkillBalance.REAPER_BONUS[Math.min(reaper - 1, 3)];
        }
        int realm = state.rank("break");
        if (realm > 0 && fullMeleeCharge && state.realmChargeReady) {
            extra += SkillBalance.REALM_BREAK_BONUS[Math.min(realm - 1, 1)];
            state.realmChargeReady = false;
            // Spending the charge starts its cooldown, and tickPlayer marks it ready again once
            // that tick is reached.
            state.realmNextChargeAt = now + SkillBalance.REALM_BREAK_CHARGE_TICKS[Math.min(realm - 1, 1)];
        }
        float mult = Math.min(1.65F, 1.0F + extra);
        return Math.min(before * 2.0F, before * mult);
    }

    /**
     * Plays particles and a sound for the rarity, scaled up from common to legendary. Every sound
     * is heard by all nearby players, since no player is excluded.
     */
    public static void feedback(ServerPlayer player, SkillRarity rarity) {
        ServerLevel level = player.m_284548_();
        if (rarity == SkillRarity.LEGENDARY) {
            level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 20, 0.4D, 0.8D, 0.4D, 0.05D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else if (rarity == SkillRarity.RARE) {
            level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 12, 0.4D, 0.5D, 0.4D, 0.05D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.2F);
        } else {
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 8, 0.3D, 0.4D, 0.3D, 0.03D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.3F);
        }
    }

    /**
     * An unknown action falls back to a plain sync. open_cards with no pending offer only syncs,
     * and purchase results are dropped because failures already show through deny.
     */
    public static void onClientAction(ServerPlayer player, String action, int arg, String text) {
        switch (action) {
            case "open_tree" -> openTree(player);
            case "open_cards" -> {
                if (state(player).offerPending) {
                    openCards(player);
                } else {
                    sync(player);
                }
            }
            case "buy" -> purchase(player, text, false);
            case "awake" -> purchase(player, text, true);
            case "exchange" -> exchange(player);
            case "pick" -> pickCard(player, arg);
            case "reroll" -> reroll(player);
            case "pin" -> pinCard(player, arg);
            case "sync" -> sync(player);
            default -> sync(player);
        }
    }

    /**
     * Needs "bshield", an expired cooldown, a current m_6103_ of zero and health at or below 30%
     * of maximum. The amount is 20% of maximum health, clamped to 4–8: 20 gives 4, 30 gives 6, 50
     * gives 8. lastShieldAmount lets expireShield take back exactly this amount when the cooldown
     * ends.
     */
    public static void shield(ServerPlayer player) {
        PlayerSkillState state = state(player);
        int rank = state.rank("bshield");
        long now = player.m_284548_().m_46467_();
        if (rank <= 0 || now < state.shieldCooldownUntil || player.m_6103_() > 0.0F || player.m_21223_() > player.m_21233_() * 0.30F) {
            return;
        }
        float amount = Math.min(8.0F, Math.max(4.0F, player.m_21233_() * 0.20F));
        player.m_7911_(player.m_6103_() + amount);
        state.lastShieldAmount = amount;
        state.shieldCooldownUntil = now + SkillBalance.BLOOD_SHIELD_COOLDOWN_TICKS[Math.min(rank - 1, 3)];
        player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 12, 0.35D, 0.6D, 0.35D, 0.04D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    private static void magnetTick(ServerPlayer player, PlayerSkillState state, long now) {
        int rank = state.rank("magnet");
        if (rank <= 0 || player.m_5833_()) return;
        // Only scan every 5 ticks, staggered per player by entity id.
        if (Math.floorMod(now + player.m_19879_(), 5) != 0) return;
        // The radius comes from a table by rank, clamped to its last entry. The box reaches at
        // least 2.5 blocks vertically, or three quarters of the radius if larger.
        double radius = SkillBalance.MAGNET_RADIUS[Math.min(rank - 1, SkillBalance.MAGNET_RADIUS.length - 1)];
        AABB box = player.m_20191_().m_82377_(radius, Math.max(2.5D, radius * 0.75D), radius);
        ServerLevel level = player.m_284548_();
        // Items and orbs are pulled toward a point 55% of the player's height above their
        // position.
        Vec3 target = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        int pulled = 0;
        for (ItemEntity item : level.m_142425_(EntityTypeTest.m_156916_(ItemEntity.class), box, it -> !it.m_213877_())) {
            // Skips items for which m_32063_ holds and whose m_19749_ entity is this player.
            if (item.m_32063_() && item.m_19749_() != null && item.m_19749_().m_20148_().equals(player.m_20148_())) continue;
            if (pullToward(item, target)) pulled++;
        }
        for (ExperienceOrb orb : level.m_142425_(EntityTypeTest.m_156916_(ExperienceOrb.class), box, it -> !it.m_213877_())) {
            if (pullToward(orb, target)) pulled++;
        }
        if (pulled > 0) level.m_8767_(DustParticleOptions.f_123656_, player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(), 3, 0.3D, 0.35D, 0.3D, 0.0D);
    }

    /**
     * Aims from the entity's mid-height to the target. Nothing happens closer than 0.75 or farther
     * than 16 blocks, and it returns true only when a velocity was set. The pull is a velocity,
     * not a teleport, so entities move over several ticks; f_19864_ is set true so the new motion
     * takes effect.
     */
    private static boolean pullToward(Entity entity, Vec3 target) {
        Vec3 to = target.m_82492_(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
        double dist = to.m_82553_();
        if (dist < 0.75D || dist > 16.0D) return false;
        Vec3 dir = to.m_82490_(1.0D / dist);
        // Fixed-speed pull toward the target with a slight upward lift.
        entity.m_20334_(dir.f_82479_ * 0.4D, dir.f_82480_ * 0.4D + 0.06D, dir.f_82481_ * 0.4D);
        entity.f_19864_ = true;
        return true;
    }

    private static void guardTick(ServerPlayer player, PlayerSkillState state, long now) {
        int rank = state.rank("guard");
        // Stops when the player lacks "guard", fails any of the player-state checks, or is still
        // on cooldown.
        if (rank <= 0 || player.m_5833_() || !player.m_6084_() || player.m_5803_() || now < state.guardNextShotAt) return;
        // Avoid scanning for targets every tick.
        if (Math.floorMod(now + player.m_19879_(), 4) != 0) return;
        double radius = SkillBalance.GUARD_RADIUS[Math.min(rank - 1, SkillBalance.GUARD_RADIUS.length - 1)];
        AABB box = player.m_20191_().m_82377_(radius, radius, radius);
        // The search box is a cube, and isGuardTarget's distance check narrows it to a sphere of
        // the same radius.
        List<Mob> hostiles = player.m_284548_().m_142425_(EntityTypeTest.m_156916_(Mob.class), box,
                mob -> isGuardTarget(mob, player, radius));
        if (hostiles.isEmpty()) return;
        // Sorting nearest first means the limited arrow count goes to the closest threats.
        hostiles.sort(Comparator.comparingDouble(m -> m.m_20280_(player)));
        int arrows = SkillBalance.GUARD_ARROWS[Math.min(rank - 1, SkillBalance.GUARD_ARROWS.length - 1)];
        int fired = 0;
        for (int i = 0; i < arrows && i < hostiles.size(); i++) if (fireGuardArrow(player, hostiles.get(i), rank)) fired++;
        // The cooldown starts only when at least one arrow actually fired, so a scan with no
        // visible target retries on the next 4-tick scan.
        if (fired > 0) {
            state.guardNextShotAt = now + SkillBalance.GUARD_INTERVAL_TICKS[Math.min(rank - 1, SkillBalance.GUARD_INTERVAL_TICKS.length - 1)];
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 0.7F, 1.3F);
        }
    }

    /**
     * Alive and not removed, and not a tamed animal owned by this player. A mob qualifies when it
     * is an Enemy or its m_5448_ is this player, so neutral mobs count only while targeting them.
     */
    private static boolean isGuardTarget(Mob mob, ServerPlayer player, double radius) {
        if (!mob.m_6084_() || mob.m_213877_() || mob.m_20147_()) return false;
        if (mob instanceof TamableAnimal pet && player.m_20148_().equals(pet.m_21805_())) return false;
        if (mob.m_20280_(player) > radius * radius) return false;
        return mob instanceof Enemy || mob.m_5448_() == player;
    }

    /**
     * Returns false without firing when m_142582_ fails for the target. The aim point sits above
     * the target's eyes by 9% of the distance, about 0.9 blocks at 10 blocks. Arrows leave at
     * speed 1.8 with 0.25 inaccuracy, and cannot be picked up.
     */
    private static boolean fireGuardArrow(ServerPlayer player, Mob target, int rank) {
        ServerLevel level = player.m_284548_();
        if (!player.m_142582_(target)) return false;
        Vec3 from = player.m_146892_();
        Vec3 eye = target.m_146892_();
        Vec3 aim = eye.m_82520_(0.0D, from.m_82554_(eye) * 0.09D, 0.0D);
        Arrow arrow = new Arrow(level, player);
        arrow.m_36781_(SkillBalance.GUARD_DAMAGE[Math.min(rank - 1, SkillBalance.GUARD_DAMAGE.length - 1)]);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        Vec3 dir = aim.m_82546_(arrow.m_20182_());
        arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.8F, 0.25F);
        level.m_7967_(arrow);
        level.m_8767_(ParticleTypes.f_123797_, from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.15D, 0.15D, 0.15D, 0.02D);
        return true;
    }

    /**
     * Adds a percentage of the orb's value, rounded, but at least 1. A value of 7 at 20% becomes
     * 8, and a value of 3 at 10% rounds to 0 and still becomes 4.
     */
    public static void boostXpOrb(ServerPlayer player, ExperienceOrb orb) {
        int rank = state(player).rank("xsiphon");
        if (rank <= 0 || orb.f_20770_ <= 0) return;
        float pct = SkillBalance.XSIPHON_XP_BONUS[Math.min(rank - 1, SkillBalance.XSIPHON_XP_BONUS.length - 1)];
        orb.f_20770_ += Math.max(1, Math.round(orb.f_20770_ * pct));
    }

    // ----- 元素系 -----
    // 每次命中按 ELEMENT_IDS 的顺序结算，概率与效果由 SkillBalance 表控制。
    private static final String[] ELEMENT_IDS = {"wind", "rock", "thunder", "grass", "water", "fire", "ice"};
    /**
     * A single static flag shared by every player, true only while elementalHit is dealing damage.
     */
    private static boolean applyingElemental = false;

    /**
     * Lets the damage handling tell splash damage from elementalHit apart from ordinary hits.
     */
    public static boolean isApplyingElemental() {
        return applyingElemental;
    }

    /** @return 所有元素触发的额外伤害总和 */
    public static float elementalProc(ServerPlayer player, LivingEntity target, PlayerSkillState state) {
        // Player targets never trigger elements. Each owned element rolls on its own, using tier
        // index rank − 1 clamped to 4, so one hit can trigger several. Splash damage to other mobs
        // is dealt directly and is not part of the returned sum.
        if (target instanceof Player) {
            return 0.0F;
        }
        ServerLevel level = player.m_284548_();
        float extra = 0.0F;
        for (String id : ELEMENT_IDS) {
            int rank = state.rank(id);
            if (rank <= 0) continue;
            int i = Math.min(rank - 1, 4);
            // The default branch covers "ice", the only id left in the list.
            float baseChance = switch (id) {
                case "wind" -> SkillBalance.WIND_CHANCE[i];
                case "rock" -> SkillBalance.ROCK_CHANCE[i];
                case "thunder" -> SkillBalance.THUNDER_CHANCE[i];
                case "grass" -> SkillBalance.GRASS_CHANCE[i];
                case "water" -> SkillBalance.WATER_CHANCE[i];
                case "fire" -> SkillBalance.FIRE_CHANCE[i];
                default -> SkillBalance.ICE_CHANCE[i];
            };
            float chance = baseChance;
            // An element triggers when the random float is below its chance, so a chance of 0.15
            // triggers on about 15% of hits.
            if (level.m_213780_().m_188501_() >= chance) continue;
            extra += switch (id) {
                case "wind" -> windEffect(player, target, i);
                case "rock" -> rockEffect(level, target, i);
                case "thunder" -> thunderEffect(player, target, i);
                case "grass" -> grassEffect(player, target, i);
                case "water" -> waterEffect(player, target, i);
                case "fire" -> fireEffect(level, target, i);
                default -> iceEffect(level, target, i);
            };
        }
        return extra;
    }

    /**
     * Knocks the target with WIND_KNOCK strength along the player's look x and z, then returns
     * WIND_DMG as extra damage.
     */
    private static float windEffect(ServerPlayer player, LivingEntity target, int i) {
        Vec3 look = player.m_20154_();
        target.m_147240_(SkillBalance.WIND_KNOCK[i], look.f_82479_, look.f_82481_);
        burst(player.m_284548_(), target, ParticleTypes.f_123766_, 4, 0.3D);
        player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.5F);
        return SkillBalance.WIND_DMG[i];
    }

    /**
     * Applies effect f_19597_ at amplifier 0 for ROCK_SLOW_TICKS, the weaker of the two uses of
     * that effect here.
     */
    private static float rockEffect(ServerLevel level, LivingEntity target, int i) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SkillBalance.ROCK_SLOW_TICKS[i], 0, false, true));
        burst(level, target, ParticleTypes.f_123796_, 8, 0.35D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.35F, 1.3F);
        return SkillBalance.ROCK_DMG[i];
    }

    /**
     * Chains to up to THUNDER_CHAIN hostiles within 6 blocks of the target, hitting each for half
     * of THUNDER_DMG through elementalHit. The full THUNDER_DMG is returned for the main target.
     */
    private static float thunderEffect(ServerPlayer player, LivingEntity target, int i) {
        burst(player.m_284548_(), target, ParticleTypes.f_175830_, 8, 0.3D);
        player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.4F, 1.7F);
        int chains = SkillBalance.THUNDER_CHAIN[i];
        if (chains > 0) {
            float dmg = SkillBalance.THUNDER_DMG[i] * 0.5F;
            for (Mob mob : hostileNear(player, target.m_20182_(), 6.0D, chains, target)) {
                burst(player.m_284548_(), mob, ParticleTypes.f_175830_, 6, 0.25D);
                elementalHit(player, mob, dmg);
            }
        }
        return SkillBalance.THUNDER_DMG[i];
    }

    /**
     * Heals the player by GRASS_HEAL and returns GRASS_DMG for the target.
     */
    private static float grassEffect(ServerPlayer player, LivingEntity target, int i) {
        player.m_5634_(SkillBalance.GRASS_HEAL[i]);
        burst(player.m_284548_(), target, ParticleTypes.f_123748_, 6, 0.3D);
        return SkillBalance.GRASS_DMG[i];
    }

    /**
     * Splashes up to 8 hostiles within 3 blocks of the target for 60% of WATER_DMG each, and
     * returns the full WATER_DMG for the target.
     */
    private static float waterEffect(ServerPlayer player, LivingEntity target, int i) {
        burst(player.m_284548_(), target, ParticleTypes.f_123769_, 10, 0.35D);
        player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 0.6F, 1.2F);
        float dmg = SkillBalance.WATER_DMG[i] * 0.6F;
        for (Mob mob : hostileNear(player, target.m_20182_(), 3.0D, 8, target)) {
            burst(player.m_284548_(), mob, ParticleTypes.f_123795_, 4, 0.2D);
            elementalHit(player, mob, dmg);
        }
        return SkillBalance.WATER_DMG[i];
    }

    /**
     * Sets the target on fire for FIRE_BURN_SECS[i] through m_20254_ and returns FIRE_DMG.
     */
    private static float fireEffect(ServerLevel level, LivingEntity target, int i) {
        target.m_20254_(SkillBalance.FIRE_BURN_SECS[i]);
        burst(level, target, ParticleTypes.f_123744_, 8, 0.25D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.5F, 1.4F);
        return SkillBalance.FIRE_DMG[i];
    }

    /**
     * Uses the same effect as rockEffect but at amplifier 1, with ICE_SLOW_TICKS as the duration.
     */
    private static float iceEffect(ServerLevel level, LivingEntity target, int i) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SkillBalance.ICE_SLOW_TICKS[i], 1, false, true));
        burst(level, target, ParticleTypes.f_175821_, 10, 0.3D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11984_, SoundSource.PLAYERS, 0.5F, 1.5F);
        return SkillBalance.ICE_DMG[i];
    }

    /**
     * Searches a box grown by the radius, keeps only mobs inside the sphere and excludes the main
     * target. Results are sorted nearest first and cut to limit; subList returns a view of the
     * sorted list.
     */
    private static List<Mob> hostileNear(ServerPlayer player, Vec3 center, double radius, int limit, LivingEntity exclude) {
        AABB box = new AABB(center, center).m_82400_(radius);
        List<Mob> mobs = player.m_284548_().m_142425_(EntityTypeTest.m_156916_(Mob.class), box,
                m -> m != exclude && isElementalHostile(m, player) && m.m_20238_(center) <= radius * radius);
        mobs.sort(Comparator.comparingDouble(m -> m.m_20238_(center)));
        return mobs.size() > limit ? mobs.subList(0, limit) : mobs;
    }

    /**
     * Same target rules as isGuardTarget, without the distance check, which hostileNear does
     * itself.
     */
    private static boolean isElementalHostile(Mob mob, ServerPlayer player) {
        if (!mob.m_6084_() || mob.m_213877_() || mob.m_20147_()) return false;
        if (mob instanceof TamableAnimal pet && player.m_20148_().equals(pet.m_21805_())) return false;
        return mob instanceof Enemy || mob.m_5448_() == player;
    }

    /**
     * The flag is set around the damage call, and the finally block clears it even if m_6469_
     * throws.
     */
    private static void elementalHit(ServerPlayer player, LivingEntity target, float damage) {
        applyingElemental = true;
        try {
            target.m_6469_(player.m_284548_().m_269111_().m_269075_(player), damage);
        } finally {
            applyingElemental = false;
        }
    }

    /**
     * Particles rise from 60% of the entity's height, with vertical spread at 0.6 of the
     * horizontal spread.
     */
    private static void burst(ServerLevel level, LivingEntity at, ParticleOptions type, int count, double spread) {
        level.m_8767_(type, at.m_20185_(), at.m_20186_() + at.m_20206_() * 0.6D, at.m_20189_(), count, spread, spread * 0.6D, spread, 0.02D);
    }
}
