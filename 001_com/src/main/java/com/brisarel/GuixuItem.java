/*
 * Curios trinket logic that turns a stored harvest value into an additive modifier on the f_22276_
 * attribute, but only while the item is worn. The harvest value lives as a double in the player's
 * "PlayerPersisted" compound. Each write goes through applyModifier, which swaps the fixed-UUID
 * modifier for one with the new value. tick is the per-tick gate. Unworn, it strips that modifier
 * and the f_22279_ compensation. Worn, it restores a missing modifier from the stored value and,
 * when BLOCKS_SLOWDOWN is set, offsets the speed factor of the block underfoot. Further statics
 * cover a cobweb diagnostic message, removal of harmful effects, and read-only stats.
 */
package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 归墟（Curios 饰品）。
 *
 * <p>效果（仅佩戴时）：
 * <ul>
 *   <li>收割值累加为最大生命的加法修饰（不会回满当前血量）</li>
 *   <li>每 tick 屏蔽方块带来的减速</li>
 *   <li>可清除所有有害（HARMFUL）药水效果</li>
 * </ul>
 * 收割值存放在玩家的 PlayerPersisted 数据里。
 */
public class GuixuItem extends Item implements ICurioItem {

    /**
     * Key of the harvest double inside the "PlayerPersisted" compound; the value survives removal
     * of the item, only the modifier goes away.
     */
    private static final String TAG_HARVEST = "EternityGuixuHarvest";
    /** 固定 UUID：保证修改器可被精确清理 */
    private static final UUID HARVEST_ID = UUID.fromString("c17a4e83-2d95-4b60-8f31-6e0a7c5b9d42");

    public GuixuItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    // ---------- 佩戴判定 ----------

    /** 玩家佩戴的归墟；无则空 ItemStack */
    public static ItemStack worn(Player player) {
        // With ModItems.GUIXU unset, every wear check reads as not wearing.
        if (ModItems.GUIXU == null) return ItemStack.f_41583_;
        return CurioCompat.findCurioStack(player, ModItems.GUIXU.get());
    }

    /** 是否佩戴归墟 */
    public static boolean isWearing(Player player) { return !worn(player).m_41619_(); }

    public static double harvestOf(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128459_(TAG_HARVEST);
    }
    private static void setHarvest(Player player, double v) {
        // The compound is put back under the same key, so the write lands in the persistent data
        // whether or not m_128469_ returned the stored instance.
        CompoundTag per = player.getPersistentData().m_128469_("PlayerPersisted");
        per.m_128347_(TAG_HARVEST, v);
        player.getPersistentData().m_128365_("PlayerPersisted", per);
        applyModifier(player, v);
    }

    /** 收割：播放音效；佩戴归墟时把 amount 累加到最大生命加成，返回实际加成 */
    public static double harvest(Player player, double amount) {
        // The sound is sent before the checks, so it plays even when nothing is granted.
        if (player instanceof ServerPlayer sp)
            ModSounds.playTo(sp, ModSounds.GUIXU_HARVEST, 0.7F, 1.0F);
        if (amount <= 0 || !isWearing(player)) return 0;
        return grantHarvest(player, amount);
    }

    /** 不检查佩戴，直接累加加成；也是 {@link #harvest} 的实际实现 */
    public static double grantHarvest(Player player, double amount) {
        if (amount <= 0) return 0;
        // Example: a stored 10 plus an amount of 5 stores 15 and replaces the modifier with one of
        // 15; the method returns 5.
        double cur = harvestOf(player);
        setHarvest(player, cur + amount);
        return amount;
    }

    /** 清零收割值 */
    public static void reset(Player player) {
        // Skips the write when the value is already zero or negative, so no modifier work is done
        // then.
        if (harvestOf(player) > 0) setHarvest(player, 0);
    }

    private static void applyModifier(Player player, double v) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;
        // Removing by the fixed UUID first makes every call replace the modifier rather than stack
        // a second one.
        inst.m_22120_(HARVEST_ID);
        if (v > 0) {
            inst.m_22125_(new AttributeModifier(HARVEST_ID, "eternity_guixu_harvest", v, AttributeModifier.Operation.ADDITION));
        } else {
            // 加成清零后，把超出新上限的当前血量夹紧
            if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        }
    }

    /**
     * 每 tick 双向门控：
     * <ul>
     *   <li>佩戴 → 补挂生命加成，并屏蔽方块减速</li>
     *   <li>未佩戴 → <b>立即去除加成</b>（血量夹紧到新上限）并撤掉减速补偿</li>
     * </ul>
     */
    public static void tick(Player player) {
        if (!isWearing(player)) {
            AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
            // Only acts while the modifier is present, so the clamp runs once when the item comes
            // off rather than every tick.
            if (inst != null && inst.m_22111_(HARVEST_ID) != null) {
                inst.m_22120_(HARVEST_ID);
                if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
            }
            clearSlowdownCompensation(player);
            return;
        }
        double v = harvestOf(player);
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        // An existing modifier is left as it is; setHarvest already keeps its value current, so
        // this only restores one that was removed while unworn.
        if (inst != null && inst.m_22111_(HARVEST_ID) == null && v > 0)
            inst.m_22125_(new AttributeModifier(HARVEST_ID, "eternity_guixu_harvest", v, AttributeModifier.Operation.ADDITION));
        // 屏蔽方块减速：清掉卡住状态，并用速度修饰抵消脚下方块的速度因子
        if (BLOCKS_SLOWDOWN) {
            ignoreStuckBlocks(player);
            compensateBlockSpeedFactor(player);
        }
    }

    /** 是否屏蔽方块带来的减速 */
    public static boolean BLOCKS_SLOWDOWN = true;
    /** 以空气重置卡住状态（零移动系数），抵消蛛网等方块的卡顿 */
    public static void ignoreStuckBlocks(Player p) { p.m_7601_(net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), net.minecraft.world.phys.Vec3.f_82478_); }

    /**
     * Fixed UUID of the speed compensation modifier, used to find, compare and remove it.
     */
    private static final UUID SLOW_BLOCK_ID = UUID.fromString("9f2b7d41-5c68-4e0a-b3d7-1a4e6c8f2b95");

    /**
     * 方块速度因子补偿：用移动速度的加法修饰把脚下方块的速度因子折抵掉。
     * 补偿量 = 基准×(1/factor−1)，基准取「属性原值 − 自身修饰值」（防止递归放大）。
     */
    private static void compensateBlockSpeedFactor(Player player) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst == null) return;
        float f = factorUnder(player);
        // No compensation is needed for factors at or near 1. Factors of zero or below are also
        // dropped rather than divided by.
        if (f >= 0.999F || f <= 0.0F) {
            if (inst.m_22111_(SLOW_BLOCK_ID) != null) inst.m_22120_(SLOW_BLOCK_ID);
            return;
        }
        double base = inst.m_22135_();
        AttributeModifier existing = inst.m_22111_(SLOW_BLOCK_ID);
        // Subtracting this method's own modifier keeps the bonus from being computed on top of
        // itself tick after tick.
        if (existing != null) base -= existing.m_22218_();
        if (base <= 0) return;
        // Example: base 0.1 and f 0.4 give 0.1/0.4 − 0.1 = 0.15, so the total reaches 0.25 and the
        // 0.4 factor brings it back to 0.1.
        double bonus = base * (1.0D / f) - base;
        if (existing != null) {
            // A difference under 1.0E-4 keeps the current modifier instead of removing and
            // re-adding it each tick.
            if (Math.abs(existing.m_22218_() - bonus) < 1.0E-4) return; // 无变化，不重建修饰器
            inst.m_22120_(SLOW_BLOCK_ID);
        }
        inst.m_22118_(new AttributeModifier(SLOW_BLOCK_ID, "eternity_guixu_slow_block", bonus,
                AttributeModifier.Operation.ADDITION));
    }

    private static void clearSlowdownCompensation(Player player) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst != null && inst.m_22111_(SLOW_BLOCK_ID) != null)
            inst.m_22120_(SLOW_BLOCK_ID);
    }

    /**
     * Only the two listed blocks report a factor below 1; any other block returns 1.0, which
     * compensateBlockSpeedFactor treats as no slowdown.
     */
    public static float factorUnder(Player player) {
        net.minecraft.world.level.block.state.BlockState below = player.m_9236_()
                .m_8055_(player.m_20183_());
        if (below.m_60713_(net.minecraft.world.level.block.Blocks.f_50135_)) return 0.4F;
        if (below.m_60713_(net.minecraft.world.level.block.Blocks.f_220864_)) return 0.5F;
        return 1.0F;
    }

    public static boolean blocksHarmfulEffects(Player player) { return isWearing(player); }

    // ---------- 蛛网诊断 ----------

    /** 每个玩家上次收到诊断的游戏时间 */
    private static final Map<UUID, Long> LAST_COMPLAINT = new ConcurrentHashMap<>();

    /**
     * 玩家站在蛛网里时，向其本人发一句诊断（是否查得到佩戴的归墟）。
     * 每人 100 tick 冷却防刷屏。返回 true=本次触发了诊断，false=不在蛛网里或仍在冷却。
     */
    public static boolean diagnoseStuck(Player player) {
        if (!player.m_9236_().m_8055_(player.m_20183_())
                .m_60713_(net.minecraft.world.level.block.Blocks.f_50033_)) return false;
        Long last = LAST_COMPLAINT.get(player.m_20148_());
        long now = player.m_9236_().m_46467_();
        // Example: last 500 and now 560 give 60 < 100, so no message; the first check at 600 or
        // later fires again.
        if (last != null && now - last < 100L) return false;
        LAST_COMPLAINT.put(player.m_20148_(), now);
        boolean wearing = isWearing(player);
        // Non-server players still consume the cooldown and get true, but receive no message.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(wearing
                    ? "[归墟诊断] 你在蛛网里，模组查得到你身上的归墟（isWearing=true）。"
                    + " 如果你仍然感觉被减速，说明清空发生在错误的一侧"
                    + " —— 已知服务端那份影响不到客户端的移动，1.0.6 起客户端也跑了一遍。"
                    : "[归墟诊断] 你在蛛网里，但模组查不到你身上的归墟（Curios 查询返回空）。"
                    + "检查一下饰品栏里那个槽位。"));
        }
        return true;
    }

    /** 佩戴时清除玩家身上所有有害药水效果 */
    public static void purgeHarmful(Player player) {
        if (!isWearing(player)) return;
        // Effects are first collected and then removed, so the effect collection is not changed
        // while it is being iterated.
        java.util.List<MobEffect> harmful = new java.util.ArrayList<>();
        for (MobEffectInstance eff : player.m_21220_())
            if (eff.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL)
                harmful.add(eff.m_19544_());
        for (MobEffect e : harmful) player.m_21195_(e);
    }

    // ---------- Curios ----------

    /** 是否允许取下由 {@link EndgameCurioGuard} 决定 */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return EndgameCurioGuard.mayUnequip();
    }

    /** 物品描述（两行） */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, java.util.List<Component> text, TooltipFlag flag) {
        text.add(Component.m_237115_("item.eternity.guixu.desc.1").m_130940_(ChatFormatting.GRAY));
        text.add(Component.m_237115_("item.eternity.guixu.desc.2").m_130940_(ChatFormatting.DARK_GRAY));
    }

    // ---------- 只读统计 ----------

    /** 当前收割带来的最大生命加成值（无则 0，单位：生命点） */
    public static double healthBonusOf(Player player) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return 0;
        AttributeModifier mod = inst.m_22111_(HARVEST_ID);
        // Reads the live modifier, not the stored harvest, so it reports 0 while the item is
        // unworn even when a harvest is stored.
        return mod == null ? 0 : mod.m_22218_();
    }
}
