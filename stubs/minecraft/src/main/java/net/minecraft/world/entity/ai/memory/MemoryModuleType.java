// Stand-in for Minecraft's MemoryModuleType: a kind of memory a mob's brain holds.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<Boolean> UNIVERSAL_ANGER = new MemoryModuleType<>("universal_anger");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<LivingEntity> ROAR_TARGET = new MemoryModuleType<>("roar_target");
    public static final MemoryModuleType<net.minecraft.util.Unit> SONIC_BOOM_COOLDOWN = new MemoryModuleType<>("sonic_boom_cooldown");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
    /**
     * Typed Object in this stub, unlike vanilla, where it holds a PositionTracker.
     */
    public static final MemoryModuleType<Object> LOOK_TARGET = new MemoryModuleType<>("look_target");
    private final String name;

    /**
     * Nothing is registered in this stub, unlike vanilla, whose memory types come from its
     * registry; the name only feeds toString.
     */
    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
    // part 090 (nether army)
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>("cant_reach_walk_target_since");
    public static final MemoryModuleType<net.minecraft.core.BlockPos> DISTURBANCE_LOCATION = new MemoryModuleType<>("disturbance_location");
    public static final MemoryModuleType<net.minecraft.world.entity.Mob> NEAREST_VISIBLE_NEMESIS = new MemoryModuleType<>("nearest_visible_nemesis");
    public static final MemoryModuleType<NearestVisibleLivingEntities> NEAREST_VISIBLE_LIVING_ENTITIES = new MemoryModuleType<>("nearest_visible_living_entities");
}
