// Stand-in for Sophisticated Core's ContentsFilterType: allow list, block list, or what the storage holds.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

public enum ContentsFilterType {
    ALLOW, BLOCK, STORAGE
}
