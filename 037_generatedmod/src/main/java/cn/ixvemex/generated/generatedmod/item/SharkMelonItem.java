/*
 * Axe-based melon weapon that fights as a normal axe and, when right-click is held and released,
 * fires a golden melon projectile whose speed grows with charge time. Each instance carries a
 * tier, a projectile damage value and an ultimate flag. Tier sets the name colour and the tooltip.
 * Ultimate brings faster shots, a shorter cooldown, no durability loss, a permanent glint and a
 * melee hit that ignites without wear. Right-click starts the hold unless the item is on cooldown;
 * release derives charge from the remaining use time, launches, sets the cooldown and wears
 * durability.
 */
package cn.ixvemex.generated.generatedmod.item;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.entity.WatermelonProjectile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 西瓜工坊 - 鲨鱼西瓜。继承原版 AxeItem，平时像斧头一样战斗；
 * 手持时长按右键蓄力松开发射金西瓜片。
 */
public class SharkMelonItem extends AxeItem {

    /**
     * Shown in the tooltip and picks the name colour; values outside 1 to 4 give white.
     */
    private final int tier;
    private final float projectileDamage;
    /**
     * Also passed to each projectile as its fiery flag.
     */
    private final boolean ultimate;

    public SharkMelonItem(Item.Properties properties, float attackDamage, float attackSpeedModifier,
                          float projectileDamage, int tier, boolean ultimate) {
        // The base tier is fixed to wood for every instance; damage and speed come from the
        // caller.
        super(Tiers.WOOD, attackDamage, attackSpeedModifier, properties);
        this.tier = tier;
        this.projectileDamage = projectileDamage;
        this.ultimate = ultimate;
    }

    public int getSharkTier() {
        return this.tier;
    }

    public float getProjectileDamage() {
        return this.projectileDamage;
    }

    public boolean isUltimate() {
        return this.ultimate;
    }

    private String formatDamage(float value) {
        // Whole values drop the decimal: 25.0 prints as "25", while 12.5 stays "12.5".
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // 终极版始终显示附魔光泽
        return this.ultimate || super.m_5812_(stack);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        ChatFormatting color = switch (this.tier) {
            case 1 -> ChatFormatting.GREEN;
            case 2 -> ChatFormatting.BLUE;
            case 3 -> ChatFormatting.GOLD;
            case 4 -> ChatFormatting.RED;
            default -> ChatFormatting.WHITE;
        };
        return Component.m_237115_(this.m_5671_(stack)).m_130940_(color);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("鲨鱼西瓜？总感觉在骂人！"));
        tooltip.add(Component.m_237113_("长按右键蓄力，松开发射金西瓜片"));
        // Ultimate items show the word in place of the tier number.
        tooltip.add(Component.m_237113_("等级：" + (this.ultimate ? "终极" : this.tier)));
        tooltip.add(Component.m_237113_("远程攻击伤害：" + this.formatDamage(this.projectileDamage)));
        if (this.ultimate) {
            tooltip.add(Component.m_237113_("无限耐久 · 火焰伤害 · 丰厚掉落"));
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A very long use time means holding never ends on its own; release subtracts the
        // remaining time from this value to get the ticks charged.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public boolean m_41463_(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // 冷却中禁止开始蓄力。
        if (player.m_36335_().m_41519_(this)) {
            // Failing here stops the hold from starting, so no charge can build during cooldown.
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        // Starts the hold; the release handler runs when the player lets go.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        if (level.f_46443_ || !(entity instanceof Player player)) {
            return;
        }
        int charge = this.m_8105_(stack) - timeCharged;
        // Taps under 2 ticks fire nothing, cost no durability and set no cooldown.
        if (charge < 2) {
            return;
        }
        WatermelonProjectile projectile = new WatermelonProjectile(level, player);
        projectile.m_37446_(new ItemStack(GeneratedMod.GOLDEN_MELON_SLICE.get()));
        // For ultimate items this makes the shot fiery: it ignites its target, keeps its speed in
        // water and blasts with power 5 instead of 2.5.
        projectile.setStats(this.projectileDamage, this.ultimate);
        projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        // 初速随蓄力增长：普通最高 3.0，终极最高 5.0。
        float power = this.ultimate
                ? Math.min(5.0f, 2.5f + charge / 20.0f)
                : Math.min(3.0f, 0.8f + charge / 20.0f);
        projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, power, 0.0f);
        level.m_7967_(projectile);
        // 冷却：终极 2 tick，其余 5 tick。
        player.m_36335_().m_41524_(this, this.ultimate ? 2 : 5);
        // 非终极每次发射消耗 1 点耐久；终极无限耐久不损。
        if (!this.ultimate) {
            // The callback runs if this use breaks the stack, reporting the break for the hand in
            // use.
            stack.m_41622_(1, player, p -> p.m_21190_(p.m_7655_()));
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (this.ultimate) {
            // 终极版近战点燃目标 8 秒，且不消耗耐久。
            target.m_20254_(8);
            return false;
        }
        // Non-ultimate items keep the axe's normal hit handling.
        return super.m_7579_(stack, target, attacker);
    }
}
