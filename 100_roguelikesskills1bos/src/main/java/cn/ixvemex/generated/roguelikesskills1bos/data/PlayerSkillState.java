/*
 * Holds one player's complete roguelike skill state as mutable public fields and converts it to
 * and from an NBT CompoundTag. Skill ranks live in a map keyed by skill id, read through rank and
 * written through setRank, and SkillCatalog definitions decide which ranks count as owned or as
 * invested SP. The current three-card offer is two parallel fixed-length arrays, and the rolling
 * heal window is a deque of tick/amount pairs. save writes each persisted field under its own key
 * and load builds a fresh instance from the same keys, so a new field must be added to both to
 * survive a reload.
 */
package cn.ixvemex.generated.roguelikesskills1bos.data;

import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillCatalog;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillDef;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * 单个玩家的全量肉鸽技能状态，作为 {@link SkillTreeData} 的持久化原文。
 */
public final class PlayerSkillState {

    // ---- 核心资源 ----
    public int skillPoints;
    public int killPoints;
    public int exchangeCredit;
    public int awakeningPoints;
    public int rerollCharges;
    public int lastLevel;
    public boolean initialized;

    // ---- 技能等级 ----
    public final Map<String, Integer> ranks = new HashMap<>();

    // ---- Boss 里程碑 ----
    public final Set<String> bossRewards = new HashSet<>();

    // ---- 卡牌选择 ----
    /** 当前三选一候选（空串表示该格为空）。 */
    public final String[] offerCards = {"", "", ""};
    /** 与候选一一对应的稀有度档位。 */
    public final String[] offerRarities = {"", "", ""};
    public boolean offerPending;
    public boolean offerRerollUsed;
    public int offerQueue;
    public String pinnedCard = "";
    /** 保底计数器：稀有/传奇各自独立。 */
    public int pityRareCounter;
    public int pityLegendCounter;

    // ---- 局内瞬态 ----
    public boolean critChainReady;
    public long shieldCooldownUntil;
    public long killHealCooldownUntil;
    public long resoluteCooldownUntil;
    public long emberCooldownUntil;
    public long realmNextChargeAt;
    public boolean realmChargeReady;
    public long guardNextShotAt;
    public long warmUntil;
    public long lastHurtTick;
    /**
     * Starts at Long.MIN_VALUE so the same-tick death-save guard in SkillGameplayEvents, which
     * compares it for equality with the current game time, cannot match on a fresh state.
     */
    public long lastDeathSaveTick = Long.MIN_VALUE;
    public float lastShieldAmount;
    /**
     * -1 is the initial no-raid value; save and load carry it as an int.
     */
    public int pendingRaidId = -1;
    public boolean endEchoShown;
    /** KP 满值提示的 tick（不随档保存）。 */
    public long kpFullNoticeTick;
    /** 回血滚动窗口：每条记录回血时间戳与回血量。 */
    public final Deque<HealRecord> healWindow = new ArrayDeque<>();

    /**
     * Immutable heal-window entry; save packs each one into two longs and load unpacks them in the
     * same order.
     */
    public static final class HealRecord {
        public final long tick;
        public final float amount;

        public HealRecord(long tick, float amount) {
            this.tick = tick;
            this.amount = amount;
        }
    }

    public int rank(String skillId) {
        // An absent id reads as rank 0, the same as an unlearned skill.
        return ranks.getOrDefault(skillId, 0);
    }

    public void setRank(String skillId, int value) {
        // Zero or negative values delete the entry, so setRank never leaves a non-positive rank in
        // the map and rank still returns 0 for that id.
        if (value <= 0) ranks.remove(skillId);
        else ranks.put(skillId, value);
    }

    public boolean owns(String skillId) {
        // A rank stored under an id that SkillCatalog does not know does not count; for example, a
        // rank-3 entry for an unknown id yields false.
        SkillDef def = SkillCatalog.get(skillId);
        return def != null && rank(skillId) > 0;
    }

    /** 已投入 SP（不含觉醒与仅卡牌技能）。 */
    public int investedSp() {
        int total = 0;
        for (Map.Entry<String, Integer> e : ranks.entrySet()) {
            SkillDef def = SkillCatalog.get(e.getKey());
            // Unknown ids and AWAKENING or CARD_ONLY skills are skipped. Every other entry adds
            // its definition's totalCostTo for the current rank, so the result is the cumulative
            // SP cost, not the number of ranks.
            if (def == null || def.kind == SkillDef.Kind.AWAKENING || def.kind == SkillDef.Kind.CARD_ONLY) continue;
            total += def.totalCostTo(e.getValue());
        }
        return total;
    }

    public void clearOffer() {
        // Resets all three slots to the empty-string marker. offerQueue, pinnedCard and the pity
        // counters are left untouched.
        for (int i = 0; i < 3; i++) {
            offerCards[i] = "";
            offerRarities[i] = "";
        }
        offerPending = false;
        offerRerollUsed = false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("skill_points", skillPoints);
        tag.m_128405_("kill_points", killPoints);
        tag.m_128405_("exchange_credit", exchangeCredit);
        tag.m_128405_("awakening_points", awakeningPoints);
        tag.m_128405_("reroll_charges", rerollCharges);
        tag.m_128405_("last_level", lastLevel);
        tag.m_128379_("initialized", initialized);

        CompoundTag rankTag = new CompoundTag();
        // Ranks become a nested compound whose keys are the skill ids.
        for (Map.Entry<String, Integer> e : ranks.entrySet()) rankTag.m_128405_(e.getKey(), e.getValue());
        tag.m_128365_("ranks", rankTag);

        ListTag bossTag = new ListTag();
        for (String id : bossRewards) bossTag.add(StringTag.m_129297_(id));
        tag.m_128365_("boss_rewards", bossTag);

        ListTag cards = new ListTag();
        ListTag rarities = new ListTag();
        // All three slots are written, including empty ones, so both lists always have length 3
        // and keep their slot positions.
        for (int i = 0; i < 3; i++) {
            cards.add(StringTag.m_129297_(offerCards[i]));
            rarities.add(StringTag.m_129297_(offerRarities[i]));
        }
        tag.m_128365_("offer_cards", cards);
        tag.m_128365_("offer_rarities", rarities);
        tag.m_128379_("offer_pending", offerPending);
        tag.m_128379_("offer_reroll_used", offerRerollUsed);
        tag.m_128405_("offer_queue", offerQueue);
        tag.m_128359_("pinned_card", pinnedCard);

        tag.m_128405_("pity_rare", pityRareCounter);
        tag.m_128405_("pity_legend", pityLegendCounter);
        tag.m_128379_("crit_chain_ready", critChainReady);
        tag.m_128356_("shield_cooldown_until", shieldCooldownUntil);
        tag.m_128356_("kill_heal_cooldown_until", killHealCooldownUntil);
        tag.m_128356_("resolute_cooldown_until", resoluteCooldownUntil);
        tag.m_128356_("ember_cooldown_until", emberCooldownUntil);
        tag.m_128356_("realm_next_charge_at", realmNextChargeAt);
        tag.m_128379_("realm_charge_ready", realmChargeReady);
        tag.m_128356_("guard_next_shot_at", guardNextShotAt);
        tag.m_128356_("warm_until", warmUntil);
        tag.m_128356_("last_hurt_tick", lastHurtTick);
        tag.m_128356_("last_death_save_tick", lastDeathSaveTick);
        tag.m_128350_("last_shield_amount", lastShieldAmount);
        tag.m_128405_("pending_raid_id", pendingRaidId);
        tag.m_128379_("end_echo_shown", endEchoShown);
        // Each record takes two longs: the tick, then the raw bits of the float.
        long[] heals = new long[healWindow.size() * 2];
        int idx = 0;
        for (HealRecord r : healWindow) {
            heals[idx++] = r.tick;
            // The mask keeps the bits in the low 32 of the long without sign extension. For
            // example, 1.0f has bits 0x3F800000 and is stored as 1065353216, and load's int cast
            // restores the exact bits.
            heals[idx++] = Float.floatToIntBits(r.amount) & 0xFFFFFFFFL;
        }
        tag.m_128388_("heal_window", heals);
        return tag;
    }

    public static PlayerSkillState load(CompoundTag tag) {
        PlayerSkillState st = new PlayerSkillState();
        st.skillPoints = tag.m_128451_("skill_points");
        st.killPoints = tag.m_128451_("kill_points");
        st.exchangeCredit = tag.m_128451_("exchange_credit");
        st.awakeningPoints = tag.m_128451_("awakening_points");
        st.rerollCharges = tag.m_128451_("reroll_charges");
        st.lastLevel = tag.m_128451_("last_level");
        st.initialized = tag.m_128471_("initialized");

        CompoundTag rankTag = tag.m_128469_("ranks");
        // Entries are put in directly, bypassing setRank's removal of non-positive values.
        for (String id : rankTag.m_128431_()) st.ranks.put(id, rankTag.m_128451_(id));

        // Type 8 requests a list of string tags.
        ListTag bossTag = tag.m_128437_("boss_rewards", 8);
        for (int i = 0; i < bossTag.size(); i++) st.bossRewards.add(bossTag.m_128778_(i));

        ListTag cards = tag.m_128437_("offer_cards", 8);
        ListTag rarities = tag.m_128437_("offer_rarities", 8);
        // A shorter saved list leaves the remaining slots at their empty-string defaults, so the
        // offer arrays keep their full size.
        for (int i = 0; i < 3; i++) {
            if (i < cards.size()) st.offerCards[i] = cards.m_128778_(i);
            if (i < rarities.size()) st.offerRarities[i] = rarities.m_128778_(i);
        }
        st.offerPending = tag.m_128471_("offer_pending");
        st.offerRerollUsed = tag.m_128471_("offer_reroll_used");
        st.offerQueue = tag.m_128451_("offer_queue");
        st.pinnedCard = tag.m_128461_("pinned_card");

        st.pityRareCounter = tag.m_128451_("pity_rare");
        st.pityLegendCounter = tag.m_128451_("pity_legend");
        st.critChainReady = tag.m_128471_("crit_chain_ready");
        st.shieldCooldownUntil = tag.m_128454_("shield_cooldown_until");
        st.killHealCooldownUntil = tag.m_128454_("kill_heal_cooldown_until");
        st.resoluteCooldownUntil = tag.m_128454_("resolute_cooldown_until");
        st.emberCooldownUntil = tag.m_128454_("ember_cooldown_until");
        st.realmNextChargeAt = tag.m_128454_("realm_next_charge_at");
        st.realmChargeReady = tag.m_128471_("realm_charge_ready");
        st.guardNextShotAt = tag.m_128454_("guard_next_shot_at");
        st.warmUntil = tag.m_128454_("warm_until");
        st.lastHurtTick = tag.m_128454_("last_hurt_tick");
        st.lastDeathSaveTick = tag.m_128454_("last_death_save_tick");
        st.lastShieldAmount = tag.m_128457_("last_shield_amount");
        st.pendingRaidId = tag.m_128451_("pending_raid_id");
        st.endEchoShown = tag.m_128471_("end_echo_shown");
        long[] heals = tag.m_128467_("heal_window");
        // Reads the array in pairs; a trailing unpaired long in an odd-length array is ignored.
        for (int i = 0; i + 1 < heals.length; i += 2) {
            st.healWindow.addLast(new HealRecord(heals[i], Float.intBitsToFloat((int) heals[i + 1])));
        }
        return st;
    }
}
