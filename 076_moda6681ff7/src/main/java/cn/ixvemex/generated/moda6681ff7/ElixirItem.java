/*
 * A drinkable item that, once drunk, applies copies of a supplied set of effect instances and
 * plays a sound. Outside creative mode it uses up one item and hands back a glass bottle, either
 * as the returned stack or added to the inventory.
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 可饮用的药剂：喝完施加一组药水效果，非创造模式下消耗一个并返还玻璃瓶。
 */
public class ElixirItem extends Item {

    /**
     * Called on every drink, so the array it returns may be reused; each entry is copied before it
     * is applied.
     */
    private final Supplier<MobEffectInstance[]> effects;

    public ElixirItem(Item.Properties properties, Supplier<MobEffectInstance[]> effects) {
        super(properties);
        this.effects = effects;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.m_5776_()) {
            // 复制每个效果实例再施加，避免共享同一实例。
            for (MobEffectInstance instance : effects.get()) {
                // Applying a fresh copy keeps the supplied instance from being shared by every
                // entity that drinks.
                entity.m_7292_(new MobEffectInstance(instance));
            }
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12551_, SoundSource.PLAYERS, 0.8F, 1.1F);
        }
        // Consumption and the bottle apply only to players with f_35937_ false; other living
        // entities keep the stack unchanged.
        if (entity instanceof Player player && !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
            ItemStack bottle = new ItemStack(Items.f_42590_);
            if (stack.m_41619_()) {
                // When the last item was used, the bottle is returned as the resulting stack and
                // takes its place.
                return bottle;
            }
            if (!player.m_150109_().m_36054_(bottle)) {
                // If m_36054_ cannot add the bottle, it falls back to m_36176_ with false.
                player.m_36176_(bottle, false);
            }
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Drinking takes 32 ticks of continuous use before the finish method runs.
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click only starts the use through m_150959_; the effects come later, when the
        // drink finishes.
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.AQUA));
    }
}
