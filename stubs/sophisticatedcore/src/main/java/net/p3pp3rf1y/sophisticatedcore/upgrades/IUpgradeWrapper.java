// Stand-in for Sophisticated Core's IUpgradeWrapper: an installed upgrade at work in a storage.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

public interface IUpgradeWrapper {
    default boolean isEnabled() {
        return true;
    }

    default boolean canBeDisabled() {
        return false;
    }
}
