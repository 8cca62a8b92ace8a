// Stand-in for Twilight Forest's Naga: the serpent boss, with its home point, charge and daze state and
// its movement pattern goal.
package twilightforest.entity.boss;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import twilightforest.entity.EnforcedHomePoint;
import twilightforest.entity.ai.goal.NagaMovementPattern;

public class Naga extends Monster implements EnforcedHomePoint {
    private GlobalPos home;
    private boolean charging;
    private boolean stunlessCharging;
    private boolean dazed;
    private NagaMovementPattern movementPattern;

    public Naga(EntityType<? extends Naga> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        movementPattern = new NagaMovementPattern(this);
        goalSelector.addGoal(4, movementPattern);
        // it goes for what hurt it, or a player near it
        targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this,
            net.minecraft.world.entity.player.Player.class, false));
    }

    public NagaMovementPattern getMovementPattern() {
        return movementPattern;
    }

    @Override
    public GlobalPos getRestrictionPoint() {
        return home;
    }

    @Override
    public void setRestrictionPoint(GlobalPos pos) {
        home = pos;
    }

    /** How far from home the naga may roam. */
    @Override
    public int getHomeRadius() {
        return 30;
    }

    /** Whether the entity stands within the home radius of the naga's home (anywhere, without a home). */
    public boolean isMobWithinHomeArea(Entity entity) {
        if (home == null) return true;
        if (!home.dimension().equals(entity.level().dimension())) return false;
        int radius = getHomeRadius();
        return home.pos().distSqr(entity.blockPosition()) < (double) radius * radius;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    /** A charge that does not daze the naga when it hits something. */
    public boolean isStunlessCharging() {
        return stunlessCharging;
    }

    public void setStunlessCharging(boolean stunlessCharging) {
        this.stunlessCharging = stunlessCharging;
    }

    public boolean isDazed() {
        return dazed;
    }

    public void setDazed(boolean dazed) {
        this.dazed = dazed;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
    }
}
