// Stand-in for Sophisticated Core's Position (GUI geometry).
package net.p3pp3rf1y.sophisticatedcore.client.gui.utils;

public record Position(int x, int y) {
}
