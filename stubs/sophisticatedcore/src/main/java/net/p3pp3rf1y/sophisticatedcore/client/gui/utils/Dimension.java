// Stand-in for Sophisticated Core's Dimension (GUI geometry).
package net.p3pp3rf1y.sophisticatedcore.client.gui.utils;

public record Dimension(int width, int height) {
}
