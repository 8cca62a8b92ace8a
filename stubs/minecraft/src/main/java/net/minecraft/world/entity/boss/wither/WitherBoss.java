// Stand-in for Minecraft's WitherBoss: the wither, 300 health. Every hit it takes goes through its
// later form hurtServer, as 1.21.2's damage does on the server (its skulls, flight and regeneration are
// the engine's).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements net.minecraft.world.entity.PowerableMob, net.minecraft.world.entity.monster.RangedAttackMob {
    /** The ticks of its spawn, while it swells and can't be hurt (none when not spawned through its altar). */
    private int invulnerableTicks;

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    public void setInvulnerableTicks(int ticks) {
        invulnerableTicks = ticks;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0D).add(Attributes.MOVEMENT_SPEED, 0.6F)
            .add(Attributes.FLYING_SPEED, 0.6F).add(Attributes.FOLLOW_RANGE, 40.0D).add(Attributes.ARMOR, 4.0D);
    }

    /** Its target goals, as the game's: whoever hurt it, then the nearest living entity that is not undead. */
    @Override
    protected void registerGoals() {
        // Only target goals here: unlike vanilla's, this wither gets no goals to shoot, fly about
        // or look around.
        targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this,
            net.minecraft.world.entity.LivingEntity.class, 0, false, false,
            entity -> entity.getMobType() != net.minecraft.world.entity.MobType.UNDEAD && entity.attackable()));
    }

    /** Its middle head shoots a skull at the target (one in a thousand a dangerous one). */
    @Override
    public void performRangedAttack(net.minecraft.world.entity.LivingEntity target, float velocity) {
        double headY = getY() + 3.0D;
        net.minecraft.world.phys.Vec3 toward = new net.minecraft.world.phys.Vec3(target.getX() - getX(),
            target.getY() + target.getEyeHeight() * 0.5D - headY, target.getZ() - getZ());
        net.minecraft.world.entity.projectile.WitherSkull skull = new net.minecraft.world.entity.projectile.WitherSkull(level(), this, toward);
        skull.setOwner(this);
        if (getRandom().nextFloat() < 0.001F) {
            skull.setDangerous(true);
        }
        skull.setPos(getX(), headY, getZ());
        // Unlike vanilla, no shooting sound is played.
        level().addFreshEntity(skull);
    }

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        // vanilla's wither has its createAttributes' health (300, or what a mixin makes of it: part 090); a mod's wither type has its own attributes
        if (net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(getType()) == null) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(createAttributes().build().getBaseValue(Attributes.MAX_HEALTH));
        }
        setHealth(getMaxHealth());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return level() instanceof ServerLevel level ? hurtServer(level, source, amount) : super.hurt(source, amount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike vanilla, every hit is passed on: none is refused while invulnerable ticks remain,
        // from withers, from drowning, or from arrows while powered.
        return super.hurt(source, amount);
    }
    // part 090 (nether army)
    private final int[] alternativeTargets = new int[3];
    private final net.minecraft.server.level.ServerBossEvent bossEvent = new net.minecraft.server.level.ServerBossEvent(getDisplayName(),
        net.minecraft.world.BossEvent.BossBarColor.PURPLE, net.minecraft.world.BossEvent.BossBarOverlay.PROGRESS);

    /** Its spawn: 220 ticks of swelling, at a third of its health. */
    public void makeInvulnerable() {
        setInvulnerableTicks(220);
        bossEvent.setProgress(0.0F);
        setHealth(getMaxHealth() / 3.0F);
    }

    /** Powered (its armour shows) at half health or less. */
    @Override
    public boolean isPowered() {
        return getHealth() <= getMaxHealth() / 2.0F;
    }

    /** The entity id a head aims at (0 none); head 0 the central one, 1 and 2 the side heads. */
    public int getAlternativeTarget(int head) {
        return alternativeTargets[head];
    }

    public void setAlternativeTarget(int head, int target) {
        alternativeTargets[head] = target;
    }

    /** Whether a wither may break the block: anything but air and the wither-immune blocks. */
    public static boolean canDestroy(net.minecraft.world.level.block.state.BlockState state) {
        return !state.isAir() && !state.is(net.minecraft.tags.BlockTags.WITHER_IMMUNE);
    }

    /** A player who sees it sees its boss bar. */
    @Override
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

}
