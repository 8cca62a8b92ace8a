/*
 * Defines two single-stack epic items. Right-clicking SixWingedEcho only shows a hint. Its effect
 * lives in the static activate, which on the server clears StarEclipse layers and the player's
 * effects, pushes nearby living entities away and starts an item cooldown. EternalFinale is used
 * from one hand on the stack in the other hand: it adds the ETERNITY enchantment once and consumes
 * itself.
 */
package com.brisarel;

import cn.ixvemex.generated.bboss9.StarEclipse;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 终章 · 六翼回响 + 永劫终章。
 *
 * <ul>
 *   <li><b>六翼回响</b> —— 右键只提示需要佩戴；回响触发时：
 *     <ul>
 *       <li>清空星蚀层数</li>
 *       <li>清除自身所有效果</li>
 *       <li>半径 6 格内的其它生物被击退（x/z 轴 1.6、y 轴 0.35）</li>
 *       <li>8 秒冷却</li>
 *     </ul>
 *   </li>
 *   <li><b>永劫终章</b> —— 给另一只手里尚未绑定永劫的物品附上永劫附魔。一次性消耗。</li>
 * </ul>
 */
public final class FinaleItems {

    private FinaleItems() {}

    // ============================== 六翼回响 ==============================

    public static class SixWingedEcho extends DescribedItem {
        public SixWingedEcho() {
            super(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_(),
                    "item.eternity.six_winged_echo.desc");
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // The wear hint is sent only from the server side; both sides return the same result
            // without using the item.
            if (!level.f_46443_) {
                player.m_5661_(
                        Component.m_237115_("message.eternity.six_winged_echo_wear"),
                        true
                );
            }
            return InteractionResultHolder.m_19098_(stack);
        }

        /**
         * 释放回响的实际逻辑（仅服务端）。
         */
        public static boolean activate(Level level, Player player, ItemStack stack) {
            // On the client nothing changes, and false tells the caller the echo did not fire.
            if (level.f_46443_) return false;
            // 清空星蚀印记层数
            StarEclipse.debugSetLayers(player, 0);

            // 清除身上所有效果
            player.m_21219_();

            // ===== AOE 击退 =====
            net.minecraft.world.phys.AABB box = player.m_20191_().m_82400_(6.0D);
            for (LivingEntity le : level.m_6443_(
                    LivingEntity.class, box, e -> e != player && e.m_6084_())) {
                // The push points from the player to each entity. An entity 3 blocks east gives
                // (3,0,0), which normalizes to (1,0,0), so its push is (1.6, 0.35, 0).
                Vec3 dir = le.m_20182_().m_82546_(player.m_20182_());
                // An entity at the player's own position has no usable direction, so it falls back
                // to straight up; x and z are then 0 and only the fixed vertical push remains.
                Vec3 norm = dir.m_82556_() < 1.0E-4 ? new Vec3(0, 1, 0) : dir.m_82541_();
                // The vertical part is always 0.35, whatever the direction's y component is.
                le.m_5997_(norm.f_82479_ * 1.6, 0.35, norm.f_82481_ * 1.6);
                le.f_19864_ = true;
            }

            // 160 ticks is the 8-second cooldown. It applies to the stack's item, not just this
            // one stack.
            player.m_36335_().m_41524_(stack.m_41720_(), 160);
            player.m_5661_(Component.m_237115_("message.eternity.six_winged_echo"), false);
            return true;
        }
    }

    // ============================== 永劫终章 ==============================

    public static class EternalFinale extends DescribedItem {
        public EternalFinale() {
            super(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_(),
                    "item.eternity.eternal_finale.desc");
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
            // The target is whichever hand did not trigger the use.
            InteractionHand other = hand == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack target = player.m_21120_(other);
            if (target.m_41619_()) {
                player.m_5661_(
                        Component.m_237115_("message.eternity.eternal_finale_empty"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Both refusal checks come before any change, so a refused use keeps the finale and
            // leaves the target untouched.
            if (EternityHelper.isBound(target)) {
                player.m_5661_(
                        Component.m_237115_("message.eternity.eternal_finale_already"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Enchants at level 1, then takes one finale from the stack, so each finale works
            // once.
            target.m_41663_(ModEnchantments.ETERNITY.get(), 1);
            stack.m_41774_(1);
            player.m_5661_(
                    Component.m_237110_("message.eternity.eternal_finale_done", target.m_41786_()),
                    false);
            return InteractionResultHolder.m_19096_(stack);
        }
    }
}
