// Stand-in for Minecraft's EnderDragon: the boss of the End, 200 health, with its phases, its head, the
// fight it belongs to and where that fight is centred. Each server tick its phase does its work, its head
// is kept 6.5 blocks ahead of it, and those near its wings are pushed away (5 damage if it is not perched)
// and those at its head take 10 damage; the nearest crystal heals it 1 health every 10 ticks. Killed, it dies over 200 ticks and then tells its fight
// (/kill removes it and tells its fight at once; flying,
// and targeting are the engine's).
package net.minecraft.world.entity.boss.enderdragon;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob implements Enemy {
    public final EnderDragonPart head;
    private final EnderDragonPhaseManager phaseManager;
    private net.minecraft.world.level.dimension.end.EnderDragonFight dragonFight;
    private BlockPos fightOrigin;
    public int dragonDeathTime;
    /** The crystal that heals it, the nearest within 32 blocks (looked for now and then). */
    public EndCrystal nearestCrystal;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        setHealth(getMaxHealth());
        head = new EnderDragonPart(this, "head");
        phaseManager = new EnderDragonPhaseManager(this);
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    /** Every fight the stand-in makes is an EndDragonFight (26.x's EnderDragonFight is its whole). */
    public EndDragonFight getDragonFight() {
        return (EndDragonFight) dragonFight;
    }

    public void setDragonFight(net.minecraft.world.level.dimension.end.EnderDragonFight dragonFight) {
        this.dragonFight = dragonFight;
    }

    public void setFightOrigin(BlockPos fightOrigin) {
        this.fightOrigin = fightOrigin;
    }

    public BlockPos getFightOrigin() {
        return fightOrigin;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        phaseManager.setPhase(EnderDragonPhase.DYING);
    }

    /** Killed (/kill): removed at once, and its fight hears it was killed (no death, no drops, as in the game). */
    @Override
    public void kill() {
        remove(RemovalReason.KILLED);
        if (dragonFight != null) {
            dragonFight.updateDragon(this);
            dragonFight.setDragonKilled(this);
        }
    }

    /** Its head moves with it. */
    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (head != null) {
            Vec3 ahead = getViewVector(1.0F).scale(6.5);
            head.setPos(x + ahead.x, y + ahead.y, z + ahead.z);
        }
    }

    @Override
    public void tick() {
        super.tick();
        setPos(getX(), getY(), getZ());
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (isDeadOrDying()) {
            // No experience drops over the death here, unlike Minecraft's dying dragon.
            if (++dragonDeathTime == 200) {
                if (dragonFight != null) {
                    dragonFight.setDragonKilled(this);
                }
                discard();
            }
            return;
        }
        phaseManager.getCurrentPhase().doServerTick();
        // Minecraft does this only while the dragon's hurtTime is 0; here it runs every server
        // tick.
        knockBack(level, level.getEntities(this, getBoundingBox().inflate(4.0, 2.0, 4.0), e -> e instanceof LivingEntity));
        hurt(level, level.getEntities(this, head.getBoundingBox().inflate(1.0), e -> e instanceof LivingEntity));
    }

    /** Pushes those by its wings away from its body; unless it perches, they take 5 damage. */
    private void knockBack(ServerLevel level, List<Entity> entities) {
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                double dx = entity.getX() - getX();
                double dz = entity.getZ() - getZ();
                double distance = Math.max(dx * dx + dz * dz, 0.1);
                entity.push(dx / distance * 4.0, 0.2, dz / distance * 4.0);
                // Minecraft also spares one hurt by a mob within the last 2 ticks; this stub hurts
                // every tick.
                if (!phaseManager.getCurrentPhase().isSitting()) {
                    living.hurt(damageSources().mobAttack(this), 5.0F);
                }
            }
        }
    }

    /** Those at its head take 10 damage. */
    private void hurt(ServerLevel level, List<Entity> entities) {
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) {
                entity.hurt(damageSources().mobAttack(this), 10.0F);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("DragonPhase", phaseManager.getCurrentPhase().getPhase().getId());
        tag.putInt("DragonDeathTime", dragonDeathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("DragonPhase")) {
            phaseManager.setPhase(EnderDragonPhase.getById(tag.getInt("DragonPhase")));
        }
        dragonDeathTime = tag.getInt("DragonDeathTime");
    }

    /** Its own moves, and on the server the crystals' healing. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level() instanceof ServerLevel && isAlive()) {
            checkCrystals();
        }
    }

    /** The nearest crystal heals it 1 health every 10 ticks; one tick in ten it looks for the nearest within 32 blocks. */
    private void checkCrystals() {
        if (nearestCrystal != null) {
            if (nearestCrystal.isRemoved()) {
                nearestCrystal = null;
            } else if (tickCount % 10 == 0 && getHealth() < getMaxHealth()) {
                setHealth(getHealth() + 1.0F);
            }
        }
        if (random.nextInt(10) == 0) {
            EndCrystal nearest = null;
            for (EndCrystal crystal : level().getEntitiesOfClass(EndCrystal.class, getBoundingBox().inflate(32.0))) {
                if (nearest == null || crystal.distanceToSqr(this) < nearest.distanceToSqr(this)) {
                    nearest = crystal;
                }
            }
            nearestCrystal = nearest;
        }
    }

    /** Which way its head looks: its body's facing (the head's own turning is the engine's). */
    public Vec3 getHeadLookVector(float partialTicks) {
        return getViewVector(partialTicks);
    }

    /** A dragon gives 500 experience (12000 for the first kill, which the dragon fight counts). */
    @Override
    protected int getBaseExperienceReward() {
        return 500;
    }

    /** A part was hit: the head takes the full damage, the other parts a quarter (plus up to 1). */
    public boolean hurt(EnderDragonPart part, net.minecraft.world.damagesource.DamageSource source, float damage) {
        // Unlike Minecraft, the phase neither changes the damage nor refuses it while dying.
        if (part != head) {
            damage = damage / 4.0F + Math.min(damage, 1.0F);
        }
        return damage >= 0.01F && hurt(source, damage);
    }
}
