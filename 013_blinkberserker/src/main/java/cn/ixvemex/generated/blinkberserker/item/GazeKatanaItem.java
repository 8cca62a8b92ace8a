/*
 * A sword item with fixed main-hand attribute modifiers and durability turned off through every
 * damage-related override. A sneak-style use on a block hands off to
 * GazeSkillEvents.tryPlacePhantom. The modifier map is built once in the static block and shared
 * by every call. isHolding gives other code a null-safe check of both hands.
 */
package cn.ixvemex.generated.blinkberserker.item;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.entity.GazeSkillEvents;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 凝视太刀 —— {@link net.minecraft.world.item.SwordItem} 配 {@link net.minecraft.world.item.Tiers#NETHERITE}，
 * 基础攻击伤害 {@value #BASE_ATTACK_DAMAGE}，<b>无耐久</b>。
 */
public class GazeKatanaItem extends SwordItem {
    /** 显示的攻击伤害（裸手 1 + 修饰值）。 */
    public static final double BASE_ATTACK_DAMAGE = 36.0;
    /** 原版裸手基础伤害。 */
    private static final double BARE_HAND_DAMAGE = 1.0;
    /** 攻速修饰（4.0 − 1.6 = 2.4/s）。 */
    private static final double ATTACK_SPEED = -1.6;

    /**
     * Immutable and built once, so every instance and every call returns the same map.
     */
    private static final Multimap<Attribute, AttributeModifier> WEAPON_MODIFIERS;
    static {
        // The damage modifier adds 35, the gap between BASE_ATTACK_DAMAGE and BARE_HAND_DAMAGE, so
        // the final damage is 36.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        // 合计 = 裸手 + flat = BARE_HAND_DAMAGE + (BASE_ATTACK_DAMAGE - BARE_HAND_DAMAGE)
        b.put(Attributes.f_22281_, new AttributeModifier(
                f_41374_, "Weapon modifier", BASE_ATTACK_DAMAGE - BARE_HAND_DAMAGE,
                AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22283_, new AttributeModifier(
                f_41375_, "Weapon modifier", ATTACK_SPEED, AttributeModifier.Operation.ADDITION));
        WEAPON_MODIFIERS = b.build();
    }

    public GazeKatanaItem(Properties properties) {
        // The main-hand modifiers this class reports come from WEAPON_MODIFIERS through the
        // override below, not from these constructor arguments.
        super(Tiers.NETHERITE, 3, (float) ATTACK_SPEED, properties);
    }

    @Override
    /** 主手使用自定义攻击伤害 / 攻速修饰，其它槽位无修饰。 */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Every other slot, the off hand included, gets an empty map, so holding the katana in the
        // off hand gives no bonus.
        return slot == EquipmentSlot.MAINHAND ? WEAPON_MODIFIERS : ImmutableMultimap.of();
    }

    // ---- 无耐久 ----

    @Override
    /** 无耐久，不会被消耗。 */
    public boolean m_41465_() {
        return false;
    }

    @Override
    /** 报告为不可损坏。 */
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    /** 耐久损耗永远为 0。 */
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount,
                                                   T entity, Consumer<T> onBroken) {
        // Returning 0 means any damage a caller tries to apply here comes to nothing.
        return 0;
    }

    @Override
    /** 忽略任何设置损伤的调用。 */
    public void setDamage(ItemStack stack, int damage) {
    }

    @Override
    /** 不显示耐久条。 */
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    /** 始终显示附魔光效。 */
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /** 持有判定：主手或副手持凝视太刀。 */
    public static boolean isHolding(Player player) {
        // The off hand counts as holding here, even though the modifiers apply only in the main
        // hand.
        if (player == null) return false;
        return player.m_21205_().m_150930_(GeneratedMod.GAZE_KATANA.get())
                || player.m_21206_().m_150930_(GeneratedMod.GAZE_KATANA.get());
    }

    @Override
    /** 潜行右键方块：服务端尝试放置分身（{@link GazeSkillEvents#tryPlacePhantom}），成功 SUCCESS、
     *  失败 FAIL；客户端直接 SUCCESS。非潜行或无玩家时 PASS。 */
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // With no player, or when m_7078_ is false, the result is PASS and nothing is attempted.
        if (player == null || !context.m_7078_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            // A level or player that is not the server type gives PASS rather than FAIL.
            if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
                boolean placed = GazeSkillEvents.tryPlacePhantom(
                        sl, sp, context.m_8083_(), context.m_43719_());
                // FAIL is returned only when the attempt was made and tryPlacePhantom reported no
                // placement.
                return placed ? InteractionResult.SUCCESS : InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        // 客户端：结果以服务端为准。
        return InteractionResult.SUCCESS;
    }

    @Override
    /** 物品说明：属性、描述、按键与说明四行。 */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "tooltip.blink_berserker.gaze_katana.stats").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.gaze_katana")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.gaze_katana.keys")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.gaze_katana.remap")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
