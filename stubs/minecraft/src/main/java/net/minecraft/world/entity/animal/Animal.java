// Stand-in for Minecraft's Animal: a breedable, ageable creature that is fed; fed into love, two of a kind make a young
// (their breed goal brings them to it; walking to each other is the engine's).
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    /** The ticks of love left (600 from a feeding). */
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Whether the stack is this animal's food (a stand-in animal's class names its food; none by default). */
    public boolean isFood(ItemStack stack) {
        return false;
    }

    /** Love counts down; a young or one cooling down from breeding loses it. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) {
            inLove = 0;
        }
        if (inLove > 0) {
            inLove--;
        }
    }

    /** In love for 600 ticks (hearts show), fed by the player. */
    public void setInLove(Player player) {
        // The player is ignored; Minecraft records them as the cause of the love and credits them
        // on breeding.
        inLove = 600;
        level().broadcastEntityEvent(this, (byte) 18);
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void resetLove() {
        inLove = 0;
    }

    /** Whether it breeds with the other: another of its own class, both in love. */
    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    /** Breeds with the mate: their young, a baby where this one stands, finished off as breeding ends. */
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        AgeableMob baby = getBreedOffspring(level, mate);
        if (baby != null) {
            baby.setBaby(true);
            baby.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
            finalizeSpawnChildFromBreeding(level, mate, baby);
            level.addFreshEntityWithPassengers(baby);
        }
    }

    /** Breeding ends: both parents cool down for 6000 ticks out of love, hearts show and experience drops (1 to 7). */
    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal mate, AgeableMob baby) {
        // Unlike Minecraft, no player is credited with the breeding in stats or advancements.
        setAge(6000);
        mate.setAge(6000);
        resetLove();
        mate.resetLove();
        level.broadcastEntityEvent(this, (byte) 18);
        if (level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), getRandom().nextInt(7) + 1));
        }
    }
}
