/*
 * Food whose eating runs the normal item behaviour first, then, on the server and only for
 * players, applies one entry of BUFFS picked at random. Each entry pairs an effect with its
 * amplifier. DURATION_TICKS sets the effect length and also goes to the tooltip helper, so the
 * hover text shows the same duration the effect gets.
 */
package cn.ixvemex.generated.moda119c52d;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Food buff: one beneficial effect, chosen uniformly from
 * {speed, resistance, strength, jump, night vision, saturation, regeneration}, for 20 s.
 */
public class StrangeMelonItem extends Item {
    /**
     * 20 seconds at 20 ticks per second gives 400 ticks.
     */
    private static final int DURATION_TICKS = 20 * 20;
    private static final List<Buff> BUFFS = List.of(
            new Buff(MobEffects.MOVEMENT_SPEED, 1),
            new Buff(MobEffects.DAMAGE_RESISTANCE, 0),
            new Buff(MobEffects.DAMAGE_BOOST, 1),  // 力量 II
            new Buff(MobEffects.JUMP, 1),          // 跳跃提升 II
            new Buff(MobEffects.NIGHT_VISION, 0),
            new Buff(MobEffects.SATURATION, 1),    // 饱和 II
            new Buff(MobEffects.REGENERATION, 1)   // 再生 II
    );

    public StrangeMelonItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // Non-player entities finish eating but get no effect. The roll uses the level's random
        // source.
        if (!level.isClientSide && entity instanceof Player player) {
            RandomSource random = level.getRandom();
            Buff buff = BUFFS.get(random.nextInt(BUFFS.size()));
            // The arguments after the amplifier are ambient false, particles hidden and icon
            // shown.
            player.addEffect(new MobEffectInstance(buff.effect(), DURATION_TICKS,
                    buff.amplifier(), false, false, true));
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The random-effect line is added before the default hover text.
        FoodEffectTooltip.addRandomEffect(tooltipComponents, "item.mod_a119c52d.strange_melon.tip.buff", DURATION_TICKS);
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Effect holder with its zero-based amplifier.
     */
    private record Buff(Holder<MobEffect> effect, int amplifier) {}
}
