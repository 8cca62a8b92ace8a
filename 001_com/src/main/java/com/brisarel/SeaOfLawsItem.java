/*
 * Defines the relic as a single-stack, epic-rarity item that is also a Curios accessory. On the
 * server, right-click use succeeds only when SeaOfLawsGuard.release accepts the player. Whether it
 * may be removed from a Curios slot is decided by walking the call stack to find the first class
 * outside the framework and runtime. The tooltip adds ten translated lines, plus one more when the
 * tooltip flag's m_7050_ check is true.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Sea Of Laws
 */
public final class SeaOfLawsItem extends Item implements ICurioItem {

    public SeaOfLawsItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41486_()
                .m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Server-side use is gated by SeaOfLawsGuard.release; a refused release fails the use.
        if (level.f_46443_ || SeaOfLawsGuard.release(player)) {
            // On the client the use reports success locally; on the server it reaches here only
            // after release returned true.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // A refused release on the server fails the use and leaves the stack in hand.
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Only callers from this mod (or cn.ixvemex) may unequip; see mayUnequip.
        return mayUnequip();
    }

    // 已拒绝的外部摘除请求（每个入口类只记一次日志）
    private static final java.util.Set<String> DENIED_LOGGED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Looks at no more than 24 frames, dropping frames from intermediary packages and from this
     * class, and treats the first remaining class as the caller. If all 24 are skipped the caller
     * is null and the unequip is allowed, as it is when the walk throws.
     */
    private static boolean mayUnequip() {
        String caller = null;
        try {
            caller = StackWalker.getInstance().walk(frames -> frames
                    .limit(24)
                    .map(StackWalker.StackFrame::getClassName)
                    .filter(c -> !intermediary(c) && !c.equals(SeaOfLawsItem.class.getName()))
                    .findFirst()
                    .orElse(null));
        } catch (Throwable t) {
            // 栈遍历异常：放行
            return true;
        }
        // A caller in com.brisarel or cn.ixvemex is allowed; any other named caller is refused.
        if (caller == null || caller.startsWith("com.brisarel")
                || caller.startsWith("cn.ixvemex")) return true;
        // 外部摘除请求：拒绝
        if (DENIED_LOGGED.add(caller)) {
            LogUtils.getLogger().info("万象主权：已拒绝来自 {} 的摘除请求（onlyReleaseByOwner=true）", caller);
        }
        return false;
    }

    /** 跳过框架与运行时的中介层，定位真实调用者所在的类。*/
    private static boolean intermediary(String c) {
        // Each prefix ends in a dot, so "java.util.List" is skipped but a class in "javax.swing"
        // is not, because it does not start with "java.".
        return c.startsWith("net.minecraft.")
                || c.startsWith("net.minecraftforge.")
                || c.startsWith("cpw.mods.")
                || c.startsWith("top.theillusivec4.curios.")
                || c.startsWith("java.")
                || c.startsWith("jdk.")
                || c.startsWith("sun.")
                || c.startsWith("com.mojang.");
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // Keys run from desc.1 to desc.10; the first line is gold and the other nine are aqua.
        for (int i = 1; i <= 10; i++) {
            tooltip.add(Component.m_237115_("item.eternity.sea_of_laws.desc." + i)
                    .m_130940_(i == 1 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        }
        if (flag.m_7050_()) {
            tooltip.add(Component.m_237115_("item.eternity.sea_of_laws.limit")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
