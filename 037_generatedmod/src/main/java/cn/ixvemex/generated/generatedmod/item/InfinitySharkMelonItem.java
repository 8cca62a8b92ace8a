/*
 * Strongest melon weapon: an axe-like item whose melee first tries to wipe out a living target
 * outright, and whose charged release fires one or three exploding melon projectiles. It reuses
 * the parent's charging: the long use time, the bow animation and the cooldown gate on
 * right-click. It replaces the release handler entirely, so the parent's power curve, cooldowns
 * and durability wear do not apply here. The player's mode, read from GeneratedMod on each
 * release, decides spread and whether blasts break blocks.
 */
package cn.ixvemex.generated.generatedmod.item;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.client.InfinitySharkMelonRenderer;
import cn.ixvemex.generated.generatedmod.entity.WatermelonProjectile;
import cn.ixvemex.generated.generatedmod.util.DeletionDamage;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * 终极金西瓜。直击为删除伤害，火焰爆炸 + 爆炸范围 AoE 伤害。
 * 左键近战 = 删除级别伤害（无视免疫）。
 *
 * 玩家按切换键在四模式间循环，任何模式都会爆炸：
 *   一：爆破·无散射
 *   二：不爆·无散射
 *   三：爆破·有散射（三发，冷却双倍）
 *   四：不爆·有散射（三发，冷却双倍）
 */
public class InfinitySharkMelonItem extends SharkMelonItem {

    // 直击伤害：远超常见实体最大生命，保证秒杀
    public static final float PROJECTILE_DAMAGE = 7500.0f;
    /**
     * Passed to each projectile as its blast power, overriding the projectile's fallback; the
     * projectile's area pass reaches one block further, to radius 7.
     */
    public static final float EXPLOSION_RADIUS = 6.0f;
    /**
     * Applied by the projectile's area pass to every living non-owner within radius 7, on top of
     * the explosion.
     */
    public static final float EXPLOSION_AOE_DAMAGE = 7500.0f;

    public InfinitySharkMelonItem(Item.Properties properties) {
        // Attack damage 7500, speed modifier -0.35, tier 5 and ultimate; tier 5 has no colour case
        // in the parent, and the name colour is set to red below instead.
        super(properties, 7500.0f, -0.35f, PROJECTILE_DAMAGE, 5, true);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(this.m_5671_(stack)).m_130940_(ChatFormatting.RED);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("西瓜工坊的终点，寰宇支配的味道。").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("近战 / 弹射物直接命中：删除伤害（生命值直接清零，可击杀免疫远程的生物）"));
        tooltip.add(Component.m_237113_("爆炸范围 " + EXPLOSION_RADIUS + " · 爆炸伤害极高 · 任何模式都会爆炸"));
        tooltip.add(Component.m_237113_("爆破模式才会破坏方块，不爆模式爆炸不伤地形。"));
        tooltip.add(Component.m_237113_("手持时按切换键循环四个模式："));
        tooltip.add(Component.m_237113_("  模式一：爆破·无散射").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("  模式二：不爆·无散射").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("  模式三：爆破·有散射（三发，冷却×2）").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("  模式四：不爆·有散射（三发，冷却×2）").m_130940_(ChatFormatting.YELLOW));
        // These extra lines appear only when that flag is false.
        if (!GeneratedMod.AVARITIA_LOADED) {
            tooltip.add(Component.m_237113_("未检测到无尽贪婪·重生：本物品仅可通过指令获得，")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("手持时可持续获得负面抵抗 II。").m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // 删除伤害，绕过免疫；未能删除时走普通近战
        if (!player.m_9236_().f_46443_ && entity instanceof LivingEntity living && living != player) {
            // Returning true ends the click handling once deletion succeeds; otherwise, and always
            // on the client, the parent's normal melee path runs.
            if (DeletionDamage.delete(living, player)) {
                return true;
            }
        }
        return super.onLeftClickEntity(stack, player, entity);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        // Client side and non-player users do nothing; firing is server-only.
        if (level.f_46443_ || !(entity instanceof Player player)) {
            return;
        }
        // Charge is the number of ticks held: releasing after 40 ticks leaves 71960, so charge is
        // 40 and power is min(5, 2.5 + 2) = 4.5; the 5.0 cap is reached at 50 ticks.
        int charge = this.m_8105_(stack) - timeCharged;
        // Releases after fewer than 2 ticks fire nothing and set no cooldown.
        if (charge < 2) {
            return;
        }
        // Mode is read at release, so a switch made while charging affects this shot.
        int mode = GeneratedMod.getInfinityMode(player);
        boolean spread = GeneratedMod.isInfinitySpread(mode);
        boolean destructive = GeneratedMod.isInfinityDestructive(mode);
        float power = Math.min(5.0f, 2.5f + charge / 20.0f);
        int shots = spread ? 3 : 1;
        for (int i = 0; i < shots; i++) {
            WatermelonProjectile projectile = new WatermelonProjectile(level, player);
            projectile.m_37446_(new ItemStack(GeneratedMod.GOLDEN_MELON_SLICE.get()));
            // 终极直击参数：fiery + deletion + 独立 AoE 伤害值
            projectile.setInfinityStats(PROJECTILE_DAMAGE, EXPLOSION_RADIUS, EXPLOSION_AOE_DAMAGE, destructive);
            projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
            // 有散射时三发左右偏离（±7°）
            float yaw = player.m_146908_() + (spread ? (i - 1) * 7.0f : 0.0f);
            // Zero inaccuracy, so each shot flies exactly along its pitch and yaw.
            projectile.m_37251_(player, player.m_146909_(), yaw, 0.0f, power, 0.0f);
            level.m_7967_(projectile);
        }
        // 有散射冷却双倍
        player.m_36335_().m_41524_(this, spread ? 4 : 2);
        // One sound plays per release, even for three shots.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {

            // Kept per extension instance and built on the first request.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new InfinitySharkMelonRenderer();
                }
                return this.renderer;
            }
        });
    }
}
