// Stand-in for Minecraft's Zombie: a hostile mob (its AI and attacks are the engine's) and the
// leader bonus that its spawn may roll.
package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private static final ResourceLocation LEADER_ZOMBIE_BONUS_ID = ResourceLocation.withDefaultNamespace("leader_zombie_bonus");

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    /** At spawn, with the difficulty's multiplier d: a leader (chance 0.05 * d) gets 100-400% more max health. */
    protected void handleAttributes(float difficulty) {
        // Only the leader's health bonus is kept. Minecraft's leader also gets reinforcement odds
        // and door breaking, and each zombie gets random knockback resistance.
        if (level().random.nextFloat() < difficulty * 0.05F) {
            getAttribute(Attributes.MAX_HEALTH).addPermanentModifier(new AttributeModifier(LEADER_ZOMBIE_BONUS_ID,
                level().random.nextDouble() * 3.0 + 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** What a zombie's spawn passes on to its group: whether it is a baby and may ride a chicken. */
    public static class ZombieGroupData implements net.minecraft.world.entity.SpawnGroupData {
        public final boolean isBaby;
        public final boolean canSpawnJockey;

        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) {
            this.isBaby = isBaby;
            this.canSpawnJockey = canSpawnJockey;
        }
    }

    /** A zombie's attributes: a monster's, following 35 blocks, attack 3, armour 2. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 35.0D)
            .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.23D)
            .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 3.0D)
            .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, 2.0D);
    }

    private boolean baby;
    private boolean canBreakDoors;
    /** Ticks left until it turns into a drowned, -1 while not converting. */
    protected int conversionTime = -1;

    @Override
    public boolean isBaby() {
        return baby;
    }

    @Override
    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /** Whether it may learn to break doors (its door goal is the engine's AI). */
    protected boolean supportsBreakDoorGoal() {
        return true;
    }

    public void setCanBreakDoors(boolean canBreakDoors) {
        this.canBreakDoors = supportsBreakDoorGoal() && canBreakDoors;
    }

    public boolean canBreakDoors() {
        return canBreakDoors;
    }

    /** Whether it burns in daylight. */
    protected boolean isSunSensitive() {
        return true;
    }

    /** Whether it turns into a drowned after long underwater. */
    protected boolean convertsInWater() {
        return true;
    }

    public boolean isUnderWaterConverting() {
        return conversionTime > 0;
    }
    // part 090 (nether army)
    /** The zombie's hunting goals (path finding is the engine's: the targets). */
    protected void addBehaviourGoals() {
        targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.player.Player.class, true));
    }

    /** The chance it spawns a baby: 5 %. */
    public static boolean getSpawnAsBabyOdds(net.minecraft.util.RandomSource random) {
        return random.nextFloat() < 0.05F;
    }
}
