// Stand-in for Minecraft's Creeper: keeps whether it is charged ("powered" in its saved data) and its
// fuse: ignited (or set swelling), it swells a tick at a time (set back, it shrinks); at its full 30 ticks it explodes (radius 3, twice charged)
// and is gone. Walking up to its target and hissing is the engine's AI.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean powered;
    private boolean ignited;
    private int swell;
    private int swellDir;
    private int maxSwell = 30;
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    public boolean isPowered() {
        return powered;
    }

    public boolean isIgnited() {
        return ignited;
    }

    public void ignite() {
        ignited = true;
    }

    /** How far the fuse has burnt, in ticks of its maxSwell. */
    public int getSwell() {
        return swell;
    }

    @Override
    public void tick() {
        if (ignited) {
            swellDir = 1;
        }
        if (isAlive() && swellDir != 0) {
            swell = Math.max(0, swell + swellDir);
            if (swell >= maxSwell) {
                swell = maxSwell;
                explodeCreeper();
            }
        }
        super.tick();
    }

    private void explodeCreeper() {
        if (!level().isClientSide()) {
            level().explode(this, getX(), getY(), getZ(), explosionRadius * (powered ? 2.0F : 1.0F), Level.ExplosionInteraction.MOB);
            discard();
        }
    }

    /**
     * Unlike Minecraft, a saved ExplosionRadius is not read here, so the radius stays 3.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        powered = tag.getBoolean("powered");
        if (tag.contains("Fuse")) {
            maxSwell = tag.getInt("Fuse");
        }
        if (tag.getBoolean("ignited")) {
            ignite();
        }
    }

    /** Whether the fuse burns on (1), stands (0) or burns back (-1). */
    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }
}
