// Stand-in for Sophisticated Core's UpgradeContainerRegistry: the menu part type of each upgrade item, by item id.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

public final class UpgradeContainerRegistry {
    private static final Map<ResourceLocation, UpgradeContainerType<?, ?>> TYPES = new HashMap<>();

    private UpgradeContainerRegistry() {
    }

    public static void register(ResourceLocation upgradeName, UpgradeContainerType<?, ?> containerType) {
        TYPES.put(upgradeName, containerType);
    }

    public static Optional<UpgradeContainerType<?, ?>> get(ResourceLocation upgradeName) {
        return Optional.ofNullable(TYPES.get(upgradeName));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<UpgradeContainerBase<?, ?>> instantiateContainer(Player player, int containerId, IUpgradeWrapper wrapper, ResourceLocation upgradeName) {
        return get(upgradeName).map(type -> (UpgradeContainerBase<?, ?>) ((UpgradeContainerType) type).create(containerId, player, wrapper));
    }
}
