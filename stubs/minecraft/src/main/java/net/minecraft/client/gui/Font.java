// Stand-in for Minecraft's Font: text measures for laying out a HUD; text drawn into buffers is recorded in them (nothing is drawn).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** The height of a line of text in pixels. */
    public final int lineHeight = 9;

    /** The text split into lines that fit in the width, at spaces where it can (the stand-in's 6 pixels a character). */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int maxWidth) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        String rest = text.getString();
        int fit = Math.max(1, maxWidth / 6);
        while (rest.length() > fit) {
            int cut = rest.lastIndexOf(' ', fit);
            cut = cut > 0 ? cut : fit;
            lines.add(new net.minecraft.util.FormattedCharSequence(rest.substring(0, cut)));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(new net.minecraft.util.FormattedCharSequence(rest));
        return lines;
    }

    /** The text's width in pixels, taken as the default font's 6 pixels a character. */
    public int width(Component text) {
        return width(text.getString());
    }

    public int width(net.minecraft.util.FormattedCharSequence text) {
        return width(text.text());
    }

    public int width(String text) {
        return text.length() * 6;
    }

    /** Draws text into the buffers (nothing is drawn); as the game, returns where the text ends. */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, org.joml.Matrix4f matrix,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        record(text.getString(), x, y, matrix, buffers);
        return (int) x + width(text);
    }

    /** Plain text drawn into the buffers (nothing is drawn). */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, org.joml.Matrix4f matrix,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        record(text, x, y, matrix, buffers);
        return (int) x + width(text);
    }

    /** A split line drawn into the buffers (nothing is drawn). */
    public int drawInBatch(net.minecraft.util.FormattedCharSequence text, float x, float y, int color, boolean dropShadow, org.joml.Matrix4f matrix,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        record(text.text(), x, y, matrix, buffers);
        return (int) x + width(text);
    }

    /** Glowing sign text with its outline (nothing is drawn). */
    public void drawInBatch8xOutline(net.minecraft.util.FormattedCharSequence text, float x, float y, int color, int outlineColor,
            org.joml.Matrix4f matrix, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
    }

    /** Text drawn into the game's buffers joins their text, where it lands on the screen (moved and scaled by the matrix). */
    private void record(String text, float x, float y, org.joml.Matrix4f matrix, net.minecraft.client.renderer.MultiBufferSource buffers) {
        if (buffers instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource source) {
            org.joml.Vector3f from = matrix.transformPosition(x, y, 0.0F, new org.joml.Vector3f());
            org.joml.Vector3f to = matrix.transformPosition(x + width(text), y, 0.0F, new org.joml.Vector3f());
            source.addText(text, Math.round(from.x), Math.round(from.y), Math.round(to.x) - Math.round(from.x));
        }
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }

    /** The width of any text (a Component's, taken by its string). */
    public int width(net.minecraft.network.chat.FormattedText text) {
        return width(text.getString());
    }
}
