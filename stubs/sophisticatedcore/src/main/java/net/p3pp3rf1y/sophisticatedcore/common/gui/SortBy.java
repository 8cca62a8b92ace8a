// Stand-in for Sophisticated Core's SortBy: the orders a storage sorts by.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

public enum SortBy {
    NAME, MOD, COUNT, TAGS
}
