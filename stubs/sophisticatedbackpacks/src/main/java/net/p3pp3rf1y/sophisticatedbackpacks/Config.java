// Stand-in for Sophisticated Backpacks' Config: the server settings the upgrades read.
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;

public final class Config {
    public static final Server SERVER = new Server();

    private Config() {
    }

    public static class Server {
        /** Any number of each upgrade per backpack, up to its upgrade slots. */
        public final IUpgradeCountLimitConfig maxUpgradesPerStorage = (storageType, upgradeRegistryName) -> Integer.MAX_VALUE;
    }
}
