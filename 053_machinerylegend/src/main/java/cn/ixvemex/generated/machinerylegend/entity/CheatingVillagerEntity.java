/*
 * A permanent, nameless villager held to the librarian profession, whose trade list is made of
 * fixed-price offers. updateTrades fills the list, and getOffers converts any plain offers it
 * finds and appends the shard slot upgrade when it is absent. mobInteract opens the trade screen
 * on the server after making sure profession, experience and offers are in place. Reputation is
 * reported as zero for every player.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class CheatingVillagerEntity extends Villager {
    public CheatingVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the villager from
        // despawning.
        this.setPersistenceRequired();
        this.setCustomNameVisible(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes().add(Attributes.MAX_HEALTH, 40.0);
    }

    @Override
    public void tick() {
        super.tick();
        // Reapplied every tick on both sides, so any other profession is replaced at once.
        if (this.getVillagerData().getProfession() != VillagerProfession.LIBRARIAN)
            this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
        // Keep at least one point of villager XP.
        if (!this.level().isClientSide && this.getVillagerXp() <= 0)
            this.setVillagerXp(1);
    }

    @Override
    public int getPlayerReputation(final Player player) {
        // Zero for everyone, so reputation cannot shift prices; the fixed-price offers also ignore
        // special price changes.
        return 0;
    }

    // Converts any other offers to fixed-price ones and makes sure the shard slot upgrade is always offered.
    @Override
    public MerchantOffers getOffers() {
        final var offers = super.getOffers();
        if (offers.isEmpty()) {
            // updateTrades swaps in a new list object, so the field is returned rather than the
            // empty local list; that new list is already fixed-price and already holds the shard
            // upgrade.
            this.updateTrades();
            return this.offers;
        }
        for (var index = 0; index < offers.size(); index++) {
            final var offer = offers.get(index);
            // Plain offers are replaced in the same slot, so the order of trades is kept.
            if (!(offer instanceof FixedPriceMerchantOffer))
                offers.set(index, FixedPriceMerchantOffer.from(offer));
        }
        var hasShardUpgrade = false;
        for (final var offer : offers) {
            if (offer.getResult().is(GeneratedMod.SHARD_SLOT_UPGRADE.get())) {
                hasShardUpgrade = true;
                break;
            }
        }
        if (!hasShardUpgrade)
            offers.add(createShardSlotUpgradeOffer());
        return offers;
    }

    /**
     * Costs 16 diamonds with no second item, allows 12 uses, gives 1 XP per trade and starts with
     * zero uses.
     */
    private static FixedPriceMerchantOffer createShardSlotUpgradeOffer() {
        return new FixedPriceMerchantOffer(
                new ItemCost(Items.DIAMOND, 16), Optional.empty(),
                new ItemStack(GeneratedMod.SHARD_SLOT_UPGRADE.get()),
                12, 1, 0.05F, 0);
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    // Replaces the offer list directly.
    public void overrideOffers(final MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    protected void updateTrades() {
        // Four trades, each costing emeralds plus one item, followed by the shard upgrade; all
        // allow 12 uses and start unused.
        final var offers = new MerchantOffers();
        offers.add(new FixedPriceMerchantOffer(
                new ItemCost(Items.EMERALD, 20), Optional.of(new ItemCost(Items.FURNACE_MINECART)),
                new ItemStack(GeneratedMod.POWERED_CART.get()),
                12, 1, 0.05F, 0));
        offers.add(new FixedPriceMerchantOffer(
                new ItemCost(Items.EMERALD, 40), Optional.of(new ItemCost(Items.IRON_HOE)),
                new ItemStack(GeneratedMod.MACHINERY_RAKE.get()),
                12, 1, 0.05F, 0));
        offers.add(new FixedPriceMerchantOffer(
                new ItemCost(Items.EMERALD, 64), Optional.of(new ItemCost(GeneratedMod.MECHANICAL_ARM.get())),
                new ItemStack(GeneratedMod.SNIPER_EMITTER_BLUEPRINT.get()),
                12, 1, 0.05F, 0));
        offers.add(new FixedPriceMerchantOffer(
                new ItemCost(Items.EMERALD, 64), Optional.of(new ItemCost(GeneratedMod.SMALL_EMITTER_BLUEPRINT.get())),
                new ItemStack(GeneratedMod.INFECTENSER_BLUEPRINT.get()),
                12, 1, 0.05F, 0));
        offers.add(createShardSlotUpgradeOffer());
        this.overrideOffers(offers);
    }

    @Override
    public InteractionResult mobInteract(final Player player, final InteractionHand hand) {
        // Interaction is tried for each hand, so answering only the main hand opens the screen
        // once per click.
        if (hand != InteractionHand.MAIN_HAND)
            return InteractionResult.PASS;
        if (!this.level().isClientSide()) {
            if (this.getVillagerData().getProfession() == VillagerProfession.NONE)
                this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
            // Applies the same XP floor as tick() right before trading opens.
            if (this.getVillagerXp() <= 0)
                this.setVillagerXp(1);
            if (this.getOffers().isEmpty())
                this.updateTrades();
            this.setTradingPlayer(player);
            // The final argument is the villager level shown on the trading screen.
            this.openTradingScreen(player, Component.translatable("entity.machinery_legend.cheating_villager"), 1);
        }
        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    public boolean removeWhenFarAway(final double distanceToClosestPlayer) {
        return false;
    }
}
