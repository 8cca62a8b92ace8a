// Stand-in for Minecraft's SonicBoom: the warden's sonic boom behaviour; its cooldown is a memory of the warden's brain.
package net.minecraft.world.entity.ai.behavior.warden;

import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class SonicBoom {
    private SonicBoom() {
    }

    /** The boom can't start again for that many ticks. */
    public static void setCooldown(LivingEntity entity, int cooldown) {
        entity.getBrain().setMemoryWithExpiry(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE, cooldown);
    }
}
