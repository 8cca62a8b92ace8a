/*
 * Defines a wandering-trader variant whose trade list is rebuilt to hold exactly three blueprint
 * offers at a fixed emerald-block price. Persistence, a maximum despawn delay and refusing
 * far-away removal together keep it from being culled.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class AeCompanyTraderEntity extends WanderingTrader {

	private static final int BLUEPRINT_PRICE = 64;
	private static final int MAX_USES = 64;

	public AeCompanyTraderEntity(EntityType<? extends WanderingTrader> type, Level level) {
		super(type, level);
		setPersistenceRequired();
		// 商人不会自然消失
		setDespawnDelay(Integer.MAX_VALUE);
	}

	@Override
	protected void updateTrades() {
		// Reuses the existing offer list, clearing it first, so each rebuild yields only the three
		// blueprint offers instead of appending duplicates.
		if (offers == null) {
			offers = new MerchantOffers();
		} else {
			offers.clear();
		}
		// 每份高达设计图售价 64 个绿宝石块, 最多交易 64 次, 无经验奖励
		offers.add(blueprintOffer(new ItemStack((ItemLike) ModItems.XI_GUNDAM_BLUEPRINT.get())));
		offers.add(blueprintOffer(new ItemStack((ItemLike) ModItems.PENELOPE_BLUEPRINT.get())));
		offers.add(blueprintOffer(new ItemStack((ItemLike) ModItems.UNICORN_GUNDAM_BLUEPRINT.get())));
	}

	private static MerchantOffer blueprintOffer(ItemStack result) {
		// Each offer takes BLUEPRINT_PRICE emerald blocks, allows MAX_USES trades, grants 0
		// villager XP and uses a 0.0 price multiplier, so demand-based price changes scale to
		// nothing.
		return new MerchantOffer(new ItemCost(Items.EMERALD_BLOCK, BLUEPRINT_PRICE), result, MAX_USES, 0, 0.0F);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}
}
