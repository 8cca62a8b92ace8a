/*
 * Energy-powered laser gun whose per-shot energy cost scales with an adjustable damage value, both
 * stored as data components on the item stack. use checks the stack's energy against
 * energyCost(damage). If there is enough, the server spawns a LaserProjectile carrying that damage
 * and deducts the cost. The tooltip and durability bar read the same components.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.LaserProjectile;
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

public class LaserGunItem extends Item {
	/**
	 * Used here only as the denominator for the tooltip and the bar width.
	 */
	public static final int MAX_ENERGY = 20;

	public static final int DEFAULT_DAMAGE = 5;

	public static final int MAX_DAMAGE = 40;

	public static final int DAMAGE_STEP = 5;

	/**
	 * New stacks start at 0 energy and DEFAULT_DAMAGE, so the getOrDefault fallbacks below only
	 * matter for stacks that lack these components.
	 */
	public LaserGunItem(Properties properties) {
		super(properties
				.component(ModDataComponents.ENERGY.get(), 0)
				.component(ModDataComponents.LASER_DAMAGE.get(), DEFAULT_DAMAGE));
	}

	/**
	 * Costs one energy per started DAMAGE_STEP. Damage 5 costs 1 and 40 costs 8, while an off-step
	 * value such as 7 rounds up to 2.
	 */
	public static int energyCost(int damage) {
		return (int) Math.ceil(damage / (double) DAMAGE_STEP);
	}

	/**
	 * Raises damage by 5 and wraps back to the default once it passes the cap. 35 gives 40, but 40
	 * gives 45, which exceeds MAX_DAMAGE, so it returns 5.
	 */
	public static int nextDamage(int damage) {
		int next = damage + DAMAGE_STEP;
		return next > MAX_DAMAGE ? DEFAULT_DAMAGE : next;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		int damage = stack.getOrDefault(ModDataComponents.LASER_DAMAGE.get(), DEFAULT_DAMAGE);
		int cost = energyCost(damage);

		// A refused shot plays a low note, starts no cooldown and uses no energy. The action-bar
		// message is sent only from the server so it is not shown twice.
		if (energy < cost) {
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS,
					0.8F, 0.5F);
			if (!level.isClientSide) {
				player.displayClientMessage(
						Component.translatable("item.portal_gun_mod_1785071291.laser_gun.no_energy"),
						true);
			}
			return InteractionResultHolder.fail(stack);
		}

		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				ModSounds.LASER_GUN_SHOOT.get(), SoundSource.NEUTRAL,
				1.0F, 1.0F);

		// The projectile spawn and the energy deduction happen only on the server, and the client
		// sees the new energy value through item stack syncing.
		if (!level.isClientSide) {
			LaserProjectile projectile = new LaserProjectile(level, player);
			projectile.setDamage(damage);
			projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.5F, 0.1F);
			level.addFreshEntity(projectile);

			stack.set(ModDataComponents.ENERGY.get(), energy - cost);
		}

		player.awardStat(Stats.ITEM_USED.get(this));
		// A 10-tick cooldown is applied on both sides, but only after a successful shot.
		player.getCooldowns().addCooldown(this, 10);

		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		int damage = stack.getOrDefault(ModDataComponents.LASER_DAMAGE.get(), DEFAULT_DAMAGE);
		tooltipComponents.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.energy",
				energy, MAX_ENERGY));
		tooltipComponents.add(Component.translatable("item.portal_gun_mod_1785071291.laser_gun.damage",
				damage));
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return true;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
		// Maps energy onto the 13-pixel item bar. For example, 10 of 20 energy gives 6.5, which
		// rounds to 7.
		return Math.round(13.0F * energy / MAX_ENERGY);
	}

	@Override
	public int getBarColor(ItemStack stack) {
		return 0xFF4444;
	}
}
