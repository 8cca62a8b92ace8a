/*
 * Registers the drinkable, splash and lingering copy-mark potion items and keeps each of their
 * stacks holding the copy-mark effect. fill writes that effect into a stack that has no potion
 * data yet. It is used for each item's default stack and by the brewing recipes, and is used again
 * before use through ensureContents, so a stack that lost or never had its data still carries the
 * effect. Each item's tooltip is a single gray translated line in place of the parent's. The ITEMS
 * register has to be attached to the mod event bus for the three entries to exist.
 */
package cn.ixvemex.generated.blinkberserker.item;

import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import com.google.common.collect.ImmutableList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CopyMarkPotions {
    /**
     * Deferred register under the blink_berserker namespace; the three RegistryObjects below
     * resolve only after it has run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.Keys.ITEMS, "blink_berserker");

    public static final RegistryObject<Item> COPY_MARK_POTION_DRINK = ITEMS.register("copy_mark_potion",
            () -> new MarkDrinkItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> COPY_MARK_POTION_SPLASH = ITEMS.register("copy_mark_splash_potion",
            () -> new MarkSplashItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> COPY_MARK_POTION_LINGERING = ITEMS.register("copy_mark_lingering_potion",
            () -> new MarkLingeringItem(new Item.Properties().m_41487_(1)));

    private CopyMarkPotions() {}

    /** 持久的"分影标记"效果(无限时长、隐藏粒子/图标)。 */
    static MobEffectInstance markInstance() {
        // PlayerCopyShadow builds an identical instance itself rather than calling this method.
        return new MobEffectInstance(VampireInit.COPY_MARK.get(), -1, 0, false, false, false);
    }

    /** 若药水尚无内容,写入分影标记效果。 */
    static ItemStack fill(ItemStack stack) {
        // Existing data is left alone, so a stack that already holds other effects keeps them, and
        // repeated calls add nothing.
        if (!hasContents(stack)) {
            // Writes a one-element custom effect list; the stack is changed in place and also
            // returned for chaining.
            PotionUtils.m_43552_(stack, ImmutableList.of(markInstance()));
        }
        return stack;
    }

    /** 检查 NBT 中是否已有 CustomPotionEffects 或 Potion。 */
    private static boolean hasContents(ItemStack stack) {
        // Either key counts, so a stack with only a base potion id is treated as filled; a stack
        // without a tag has no contents, and the first check guards the two tag reads.
        return stack.m_41782_() && (stack.m_41783_().m_128441_("CustomPotionEffects") || stack.m_41783_().m_128441_("Potion"));
    }

    /** 使用前保底:若非空药水没有内容,补上标记效果。 */
    private static void ensureContents(ItemStack stack) {
        // Empty stacks are skipped, so nothing is written to them.
        if (!stack.m_41619_() && !hasContents(stack)) {
            fill(stack);
        }
    }

    // ---- 三种形态 ----

    private static class MarkDrinkItem extends PotionItem {
        MarkDrinkItem(Item.Properties properties) { super(properties); }

        @Override
        public ItemStack m_7968_() { return fill(new ItemStack(this)); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // Fills the held stack before the parent handler runs, so the parent sees the effect.
            ensureContents(player.m_21120_(hand));
            return super.m_7203_(level, player, hand);
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
            // Covers stacks that reach this handler without first passing through the hand-held
            // one.
            ensureContents(stack);
            return super.m_5922_(stack, level, living);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            // super isn't called, so this line is the only tooltip these items show.
            markTip(tooltip);
        }
    }

    private static class MarkSplashItem extends SplashPotionItem {
        MarkSplashItem(Item.Properties properties) { super(properties); }

        @Override
        public ItemStack m_7968_() { return fill(new ItemStack(this)); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ensureContents(player.m_21120_(hand));
            return super.m_7203_(level, player, hand);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            markTip(tooltip);
        }
    }

    private static class MarkLingeringItem extends LingeringPotionItem {
        MarkLingeringItem(Item.Properties properties) { super(properties); }

        @Override
        public ItemStack m_7968_() { return fill(new ItemStack(this)); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ensureContents(player.m_21120_(hand));
            return super.m_7203_(level, player, hand);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            markTip(tooltip);
        }
    }

    private static void markTip(List<Component> tooltip) {
        // The same translation key, under the drink item's name, serves all three forms.
        tooltip.add(Component.m_237115_("item.blink_berserker.copy_mark_potion.tip").m_130940_(ChatFormatting.GRAY));
    }
}
