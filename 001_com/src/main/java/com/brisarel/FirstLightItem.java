/*
 * Implements First Light's right-click abilities on top of LongNightItem. A plain right-click on
 * the server erases the picked target and writes an NBT ready-at tick on the stack. A sneaking
 * right-click runs genesis instead: it clears the Long Night item cooldown and that NBT stamp,
 * then puts this item on the player's item cooldown. The erase cooldown lives only in the stack's
 * NBT, while the genesis cooldown uses the player's item cooldowns, so the two are tracked
 * separately.
 */
package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 「初光」。
 *
 * <ul>
 *   <li>右键：对选中的目标执行抹除，成功后进入抹除冷却（冷却戳存在物品 NBT 里）。</li>
 *   <li>潜行右键「创世」：清除长夜的物品冷却与本剑的抹除冷却，然后本剑进入创世冷却。</li>
 * </ul>
 */
public class FirstLightItem extends LongNightItem {

    /**
     * Holds an absolute game-time tick, not a remaining count; readers subtract the current time.
     */
    public static final String TAG_ERASE_READY_AT = "EternityFirstLightEraseReadyAt";

    public FirstLightItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    // ---------- 抹除冷却 / 创世冷却 ----------

    public static int genesisCooldownSeconds() {
        return EternityConfig.FIRST_LIGHT_GENESIS_COOLDOWN_SECONDS.get();
    }

    /** 抹除冷却剩余 tick（不写 tag）。 */
    public static int eraseRemainingTicks(ItemStack stack, long now) {
        // Empty stacks and stacks with no tag report no cooldown.
        if (stack.m_41619_() || !stack.m_41782_()) return 0;
        long readyAt = stack.m_41783_().m_128454_(TAG_ERASE_READY_AT);
        long left = readyAt - now;
        if (left <= 0L) return 0;
        // Worked: readyAt 1200 at now 1000 leaves 200. The clamp keeps a very large gap from
        // overflowing the int cast.
        return (int) Math.min(Integer.MAX_VALUE, left);
    }

    /** 用一次抹除后写入冷却戳。 */
    public static void markEraseUsed(ItemStack stack, long now) {
        // 20L makes the product a long. For example, a 30-second cooldown used at tick 1000 stores
        // 1600.
        stack.m_41784_().m_128356_(TAG_ERASE_READY_AT, now + eraseCooldownSeconds() * 20L);
    }

    /** 清空抹除冷却。 */
    public static void clearEraseCooldown(ItemStack stack) {
        if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG_ERASE_READY_AT);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client calls return at once, so every cooldown read and write happens on the server.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);

        // 潜行右键 → 创世。
        if (player.m_6144_()) return genesis(level, player, hand, stack);

        // —— 普通右键：抹除目标 ——
        // 抹除冷却中
        int left = eraseRemainingTicks(stack, level.m_46467_());
        if (left > 0) {
            // Seconds are rounded up: 200 ticks show 10, and 1 tick shows 1.
            player.m_5661_(
                    Component.m_237110_("message.eternity.erase_cooldown", (left + 19) / 20)
                            .m_130940_(ChatFormatting.DARK_GRAY),
                    true);
            return InteractionResultHolder.m_19098_(stack);
        }
        LivingEntity target = pick(player);
        // A missing target, or an erase that removed nothing, ends the use without writing the
        // cooldown stamp or calling m_41622_.
        if (target == null) return InteractionResultHolder.m_19098_(stack);
        int erased = erase(target);
        if (erased <= 0) {
            player.m_5661_(
                    Component.m_237110_("message.eternity.erase_empty", target.m_5446_())
                            .m_130940_(ChatFormatting.DARK_GRAY),
                    true);
            return InteractionResultHolder.m_19098_(stack);
        }
        // The stamp and the m_41622_ call happen only after erase returned a positive count; that
        // count is shown in the message.
        markEraseUsed(stack, level.m_46467_());
        stack.m_41622_(1, player, p -> p.m_21190_(hand));
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 0.55f, 1.7f);
        player.m_5661_(
                Component.m_237110_("message.eternity.erase_done", target.m_5446_(), erased)
                        .m_130940_(ChatFormatting.DARK_RED),
                true);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 「创世」：清除长夜的冷却与本剑的抹除冷却；什么都没清掉时不生效。 */
    private static InteractionResultHolder<ItemStack> genesis(Level level, Player player, InteractionHand hand, ItemStack stack) {
        ItemCooldowns cooldowns = player.m_36335_();
        boolean freed = false;
        // isPresent guards the case where Long Night is not registered, before its cooldown is
        // queried.
        if (ModItems.LONG_NIGHT.isPresent()
                && cooldowns.m_41519_(ModItems.LONG_NIGHT.get())) {
            cooldowns.m_41527_(ModItems.LONG_NIGHT.get());
            freed = true;
        }
        // The erase stamp is cleared only while it is still running, so an expired stamp does not
        // count as freed.
        if (eraseRemainingTicks(stack, level.m_46467_()) > 0) {
            clearEraseCooldown(stack);
            freed = true;
        }
        // If nothing was freed, no cooldown starts. Otherwise the genesis cooldown is the
        // configured seconds × 20 ticks; for example, 60 seconds gives 1200.
        if (!freed) {
            player.m_5661_(
                    Component.m_237115_("message.eternity.genesis_nothing").m_130940_(ChatFormatting.DARK_GRAY),
                    true);
            return InteractionResultHolder.m_19098_(stack);
        }
        // 本剑进入创世冷却
        cooldowns.m_41524_(stack.m_41720_(), genesisCooldownSeconds() * 20);
        stack.m_41622_(1, player, p -> p.m_21190_(hand));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 1.9f);
        player.m_5661_(
                Component.m_237115_("message.eternity.genesis_done")
                        .m_130940_(ChatFormatting.AQUA),
                true);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 固定使用初光的翻译名。 */
    @Override
    public Component m_7626_(ItemStack stack) {
        // The name ignores the stack, so every First Light shows the same translated name.
        return Component.m_237115_("item.eternity.first_light");
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only these six gold lines are added. There is no super call, so no parent tooltip lines
        // come from this method.
        int DESC_LINES = 6;
        for (int i = 1; i <= DESC_LINES; i++) {
            tooltip.add(Component.m_237115_("item.eternity.first_light.desc." + i)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
