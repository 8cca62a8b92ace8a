/*
 * Makes an elemental slime that is a goblin ally follow nearby goblins and take up their fights.
 * Every 10th tick it finds living Goblins within 20 blocks horizontally and 8 vertically, keeps
 * the nearest as escort, and takes as its own target the first goblin target or goblin attacker it
 * can attack. On other ticks it only calls steer with the remembered escort. steer walks toward
 * the escort or, once within 6 blocks, makes occasional short random hops.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * 元素史莱姆作为哥布林盟友时的行为（见 {@link ElementalSlime#isGoblinAlly}）：
 * <ul>
 *   <li>跟随最近的哥布林：离得远就追上去，靠近后偶尔随机蹦跳；</li>
 *   <li>附近哥布林正在攻击谁或被谁攻击时，把对方设为自己的目标。</li>
 * </ul>
 */
public final class ElementalSlimeGoblinAllyGoal extends Goal {
    private final ElementalSlime slime;

    private Goblin escort;
    /**
     * Ticks until the next goblin scan; its initial 0 makes the first tick scan.
     */
    private int scanCooldown;
    /**
     * Ticks until the next idle hop while near the escort, redrawn as 60 to 139 each time a hop
     * starts.
     */
    private int idleCooldown;
    private int hopTicks;
    private float hopDirection;

    public ElementalSlimeGoblinAllyGoal(ElementalSlime slime) {
        this.slime = slime;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.slime.isGoblinAlly() && !this.slime.isVehicle() && !this.slime.isTamed();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (--this.scanCooldown > 0) {
            this.steer();
            return;
        }
        this.scanCooldown = 10;
        List<Goblin> goblins = this.slime.level().getEntitiesOfClass(
                Goblin.class,
                this.slime.getBoundingBox().inflate(20.0D, 8.0D, 20.0D),
                LivingEntity::isAlive);
        if (goblins.isEmpty()) {
            // With no goblins in range the escort is dropped and the slime is not steered this
            // tick.
            this.escort = null;
            return;
        }
        this.escort = goblins.stream().min(Comparator.comparingDouble(this.slime::distanceToSqr)).orElse(null);
        // 附近哥布林正在攻击谁或被谁攻击，就把对方设为自己的目标。
        for (Goblin goblin : goblins) {
            LivingEntity threat = goblin.getTarget();
            if (threat == null) {
                // A goblin's own target takes precedence over whoever last hurt it.
                threat = goblin.getLastHurtByMob();
            }
            if (threat != null && this.slime.canAttack(threat)) {
                this.slime.setTarget(threat);
                // Returning here skips steer for this tick.
                return;
            }
        }
        this.steer();
    }

    /** 跟随哥布林：距离 6 格内时偶尔随机蹦跳，否则朝它前进。 */
    private void steer() {
        ElementalSlimeMoveControl move = this.slime.slimeMoveControl();
        if (move == null || this.escort == null) {
            return;
        }
        // Squared comparison: 36 means within 6 blocks.
        if (this.slime.distanceToSqr(this.escort) <= 6.0D * 6.0D) {
            // 已经跟上：隔一段随机时间朝随机方向蹦跳一会儿
            if (--this.idleCooldown <= 0) {
                this.idleCooldown = 60 + this.slime.getRandom().nextInt(80);
                this.hopTicks = 20;
                this.hopDirection = this.slime.getRandom().nextFloat() * 360.0F;
            }
            if (this.hopTicks > 0) {
                this.hopTicks--;
                move.setHeading(this.hopDirection, false);
                move.setWantedMovement(0.6D);
            }
            return;
        }
        Vec3 point = this.escort.position();
        float yaw = (float) (Mth.atan2(point.z - this.slime.getZ(), point.x - this.slime.getX()) * (180.0D / Math.PI)) - 90.0F;
        move.setHeading(yaw, false);
        move.setWantedMovement(1.0D);
    }
}
