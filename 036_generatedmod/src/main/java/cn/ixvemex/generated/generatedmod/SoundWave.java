/*
 * An immutable snapshot of one recorded sound as sent to a client, including its distance from the
 * receiving player.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record SoundWave(
        ResourceKey<Level> dimension,
        Vec3 position,
        int sourceEntityId,
        float distance,
        boolean attack,
        boolean sneaking,
        long createdAt
) {
}
