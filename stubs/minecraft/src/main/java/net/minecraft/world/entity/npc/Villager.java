// Stand-in for Minecraft's Villager: its trading screen opened on use, its trade experience and level, and the
// delayed level-up that a trade sets off, its offers picked from its job's trades (its AI is the engine's).
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private int updateMerchantTimer;
    private boolean increaseProfessionLevelOnUpdate;
    private int villagerXp;
    private VillagerData villagerData = new VillagerData(1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** A villager's attributes: a mob's, with vanilla's walking speed 0.5 (part 003). */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.5D);
    }

    /** The villager's own 8 slots (what it picks up). */
    private final net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(8);

    public net.minecraft.world.SimpleContainer getInventory() {
        return inventory;
    }

    // part 081: a job, trades and a baby's age, as the mods set them
    private boolean baby;

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    /** Its job and level from its saved data (`{VillagerData:{profession:"minecraft:librarian"}}`), among the jobs the stand-in knows. */
    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            net.minecraft.nbt.CompoundTag data = tag.getCompound("VillagerData");
            String job = net.minecraft.resources.ResourceLocation.parse(data.getString("profession")).getPath();
            VillagerProfession profession = java.util.stream.Stream.of(VillagerProfession.LIBRARIAN, VillagerProfession.CLERIC)
                .filter(known -> known.name().equals(job)).findFirst().orElse(VillagerProfession.NONE);
            villagerData = new VillagerData(data.contains("level") ? data.getInt("level") : 1, profession);
        }
    }

    /** Two of its job's trades for its level, picked at random (VillagerTrades.TRADES). */
    @Override
    protected void updateTrades() {
        var byLevel = VillagerTrades.TRADES.get(villagerData.getProfession());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(villagerData.getLevel());
        if (listings != null) {
            addOffersFromItemListings(getOffers(), listings, 2);
        }
    }

    /** What the player's gossip about it adds to its prices (the stand-in's villagers keep no gossip). */
    public int getPlayerReputation(net.minecraft.world.entity.player.Player player) {
        return 0;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        villagerXp = xp;
    }

    /**
     * Used (not sneaking), a villager trading with no one and awake opens its trades to the player if it has any (a
     * baby or one with none only shakes its head, the engine's).
     */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping() || player.isSecondaryUseActive()) {
            return super.mobInteract(player, hand);
        }
        if (!isBaby() && !getOffers().isEmpty() && !level().isClientSide) {
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), villagerData.getLevel());
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** A trade made in its menu: its experience. */
    @Override
    protected void rewardTradeXp(net.minecraft.world.item.trading.MerchantOffer offer) {
        rewardTradeXp(offer.getXp());
    }

    /** A trade's experience: enough for the next level sets off the 40-tick level-up. */
    public void rewardTradeXp(int xp) {
        villagerXp += xp;
        if (shouldIncreaseLevel()) {
            updateMerchantTimer = 40;
            increaseProfessionLevelOnUpdate = true;
        }
    }

    /** The tick; on the server the level-up timer runs down, then the villager levels up and regenerates. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && updateMerchantTimer > 0 && --updateMerchantTimer <= 0) {
            if (increaseProfessionLevelOnUpdate) {
                increaseMerchantCareer((ServerLevel) level());
                increaseProfessionLevelOnUpdate = false;
            }
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        }
    }

    private boolean shouldIncreaseLevel() {
        int level = villagerData.getLevel();
        return VillagerData.canLevelUp(level) && villagerXp >= VillagerData.getMaxXpPerLevel(level);
    }

    private void increaseMerchantCareer(ServerLevel level) {
        villagerData = villagerData.setLevel(villagerData.getLevel() + 1);
    }

    /** The offers go to the trading player again (the stand-in sends a client no offers). */
    private void resendOffersToTradingPlayer() {
    }
}
