/*
 * Implements a smaller portal gun that fires using stored balls instead of energy: each shot on
 * the server spends one ball from the HAS_BALL component, and TeleportBallItem loads them back up
 * to 25. The use path follows the main portal gun's, without the Evil Morty exemption or
 * particles. An empty gun fails with a sound and a message, and a nearby jammer blocks the shot.
 * Otherwise a TeleportProjectile is set up from the stack's coordinate, dimension, random-mode and
 * lifetime components. The tooltip and bar show the ball count out of MAX_BALLS, and the bar's
 * color changes with how full it is.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.block.SubAetherJammerBlock;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.sound.ModSounds;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PortalGunJrItem extends Item {
    /**
     * Capacity for the tooltip and the bar; TeleportBallItem checks its own literal 25, not this
     * private constant.
     */
    private static final int MAX_BALLS = 25;

    public PortalGunJrItem(Properties properties) {
        // New stacks start with no balls, so they must be loaded before the first shot.
        super(properties
                .component(ModDataComponents.HAS_BALL.get(), 0)
                .component(ModDataComponents.DIMENSION.get(), 0)
                .component(ModDataComponents.RANDOM_MODE.get(), false)
                .component(ModDataComponents.PORTAL_LIFETIME.get(), 140));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int ballCount = stack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0);
        // An empty gun fails on both sides before any cooldown is set.
        if (ballCount <= 0) {
            // 0 球时播放低音音符声 + 快捷栏提示
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS, 0.8f, 0.5f);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("item.portal_gun_mod_1785071291.portal_gun_jr.no_ball"), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // 次元抑制器干扰检测
        if (!level.isClientSide && SubAetherJammerBlock.isJammerInRange(level, player.blockPosition())) {
            // No variant is exempt here, and as with the main gun the jammer is only looked for on
            // the server.
            player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.sub_aether_jammer.jammed"), true);
            return InteractionResultHolder.fail(stack);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.PORTAL_GUN_OPEN.get(), SoundSource.NEUTRAL, 0.8f, 1.0f);

        // Components are read only on the server, where the projectile is spawned.
        if (!level.isClientSide) {
            int x = stack.getOrDefault(ModDataComponents.COORD_X.get(), 0);
            int y = stack.getOrDefault(ModDataComponents.COORD_Y.get(), 64);
            int z = stack.getOrDefault(ModDataComponents.COORD_Z.get(), 0);
            int dim = stack.getOrDefault(ModDataComponents.DIMENSION.get(), 0);
            boolean random = stack.getOrDefault(ModDataComponents.RANDOM_MODE.get(), false);
            int lifetime = stack.getOrDefault(ModDataComponents.PORTAL_LIFETIME.get(), 140);

            TeleportProjectile portal = new TeleportProjectile(level, player);
            portal.setTargetCoords(x, y, z);
            portal.setDimension(dim);
            portal.setRandomMode(random);
            portal.setLifetime(lifetime);
            // Same launch speed of 4.0 and spread of 0.5 as the main gun.
            portal.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 4.0F, 0.5F);
            level.addFreshEntity(portal);

            // 消耗球
            stack.set(ModDataComponents.HAS_BALL.get(), ballCount - 1);
        }

        // The earlier check makes ballCount at least 1, so the decrement cannot go below 0; the
        // stat and cooldown follow only a shot that passed both checks.
        player.awardStat(Stats.ITEM_USED.get(this));
        player.getCooldowns().addCooldown(this, 40);
        // sidedSuccess gives success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Defaults match use, so the tooltip shows what the next shot would use.
        int ballCount = stack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0);
        int x = stack.getOrDefault(ModDataComponents.COORD_X.get(), 0);
        int y = stack.getOrDefault(ModDataComponents.COORD_Y.get(), 64);
        int z = stack.getOrDefault(ModDataComponents.COORD_Z.get(), 0);
        int dim = stack.getOrDefault(ModDataComponents.DIMENSION.get(), 0);
        boolean random = stack.getOrDefault(ModDataComponents.RANDOM_MODE.get(), false);

        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun_jr.ball_count", ballCount, MAX_BALLS));
        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.coords", x, y, z));
        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.dimension", getDimensionName(dim)));
        if (random) {
            tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.random_mode"));
        }
    }

    /**
     * Same mapping as the main gun: anything other than 1 or 2 reads as overworld.
     */
    private String getDimensionName(int dim) {
        return switch (dim) {
            case 1 -> "the_nether";
            case 2 -> "the_end";
            default -> "overworld";
        };
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Always shown, even with no balls.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int ballCount = stack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0);
        // For example, 5 of 25 balls gives 2.6, which rounds to 3 of the 13 bar pixels.
        return Math.round(13.0f * ballCount / MAX_BALLS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The ratio picks the color: up to 6 balls (6/25 = 0.24) gives the first color, 7 to 12
        // (up to 0.48) the second, and 13 or more the third.
        float ratio = stack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0) / (float) MAX_BALLS;
        if (ratio < 0.25f) return 0xFF5555;
        if (ratio < 0.5f) return 0xFFFF55;
        return 0x00FF00;
    }
}
