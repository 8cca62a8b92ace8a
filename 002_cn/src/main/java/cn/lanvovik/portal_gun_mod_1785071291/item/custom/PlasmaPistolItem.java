/*
 * Energy-powered plasma pistol that pays a flat ENERGY_COST_PER_SHOT per shot, with energy stored
 * as an ENERGY data component on the stack. use refuses the shot when energy is short. Otherwise
 * it plays the shot sound, and the server spawns a PlasmaProjectile and deducts the cost. The
 * tooltip and bar show energy against MAX_ENERGY, following the same flow as LaserGunItem but
 * without a selectable damage.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.PlasmaProjectile;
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

/**
 * 等离子手枪：消耗 4 点能量/发，造成 20 点伤害的等离子弹。
 */
public class PlasmaPistolItem extends Item {
	/**
	 * At 4 per shot, a full 20 energy allows exactly five shots, and a stack with 3 left is
	 * refused.
	 */
	public static final int MAX_ENERGY = 20;

	/**
	 * Shown in the tooltip only; the projectile here is built without any damage argument.
	 */
	public static final int DAMAGE = 20;

	public static final int ENERGY_COST_PER_SHOT = 4;

	public PlasmaPistolItem(Properties properties) {
		// Stacks start with 0 energy, so the pistol cannot fire until energy is added to the
		// stack.
		super(properties.component(ModDataComponents.ENERGY.get(), 0));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		// A refusal returns fail before any cooldown or stat is applied, so the player can retry
		// at once.
		if (energy < ENERGY_COST_PER_SHOT) {
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS,
					0.8F, 0.5F);
			if (!level.isClientSide) {
				player.displayClientMessage(
						Component.translatable("item.portal_gun_mod_1785071291.plasma_pistol.no_energy"),
						true);
			}
			return InteractionResultHolder.fail(stack);
		}

		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				ModSounds.LASER_GUN_SHOOT.get(), SoundSource.NEUTRAL,
				1.0F, 1.0F);

		// The spawn and deduction run only on the server. energy - 4 cannot go below zero because
		// the check above ensures energy is at least 4.
		if (!level.isClientSide) {
			PlasmaProjectile projectile = new PlasmaProjectile(level, player);
			projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.5F, 0.1F);
			level.addFreshEntity(projectile);

			stack.set(ModDataComponents.ENERGY.get(), energy - ENERGY_COST_PER_SHOT);
		}

		player.awardStat(Stats.ITEM_USED.get(this));
		player.getCooldowns().addCooldown(this, 10);

		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		tooltipComponents.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.energy",
				energy, MAX_ENERGY));
		tooltipComponents.add(Component.translatable("item.portal_gun_mod_1785071291.plasma_pistol.damage",
				DAMAGE));
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return true;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		// Uses the same 13-pixel scale as the laser gun: 4 of 20 energy gives 2.6, which rounds to
		// 3.
		return Math.round(13.0F * energy / MAX_ENERGY);
	}

	@Override
	public int getBarColor(ItemStack stack) {
		return 0xFF33CC;
	}
}
