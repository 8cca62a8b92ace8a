/*
 * Maps a rectangle in layout units to device pixels, first by the layout scale and offset and then
 * by guiScale. Each edge is rounded on its own, so neighbouring rectangles share edges. bands
 * splits the outline into four strips that do not overlap.
 */
package cn.ixvemex.generated.betteremcshop.client;

import java.util.List;

record PixelOutline(int left, int top, int right, int bottom, int thickness) {
    record Band(int left, int top, int right, int bottom) {
    }

    static PixelOutline of(ShopLayout layout, int x, int y, int width, int height, double guiScale) {
        int left = snap((layout.left() + x * layout.scale()) * guiScale);
        int top = snap((layout.top() + y * layout.scale()) * guiScale);
        int right = snap((layout.left() + (x + width) * layout.scale()) * guiScale);
        int bottom = snap((layout.top() + (y + height) * layout.scale()) * guiScale);
        // The thickness is at least one pixel even at small scales.
        int thickness = Math.max(1, snap(layout.scale() * guiScale));
        return new PixelOutline(left, top, right, bottom, thickness);
    }

    private static int snap(double coordinate) {
        return (int) Math.round(coordinate);
    }

    List<Band> bands() {
        // The top and bottom strips span the full width and the sides fill only the gap between
        // them, so corner pixels are not drawn twice.
        return List.of(
                new Band(left, top, right, top + thickness),
                new Band(left, bottom - thickness, right, bottom),
                new Band(left, top + thickness, left + thickness, bottom - thickness),
                new Band(right - thickness, top + thickness, right, bottom - thickness));
    }
}
