// Stand-in for Forge's ITeleporter (1.20): picks where an entity changing dimension arrives.
// Held with Minecraft's stand-in, as Forge patches Entity.changeDimension to take it.
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destWorld);
    }

    default boolean isVanilla() {
        // Always false here, as no object's class is the interface; Forge tests for the vanilla
        // portal forcer.
        return getClass() == ITeleporter.class;
    }

    default boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
        return true;
    }
}
