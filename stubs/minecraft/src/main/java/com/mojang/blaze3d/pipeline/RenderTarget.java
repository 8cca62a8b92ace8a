// Stand-in for Blaze3D's RenderTarget: a frame buffer drawing goes into (nothing is drawn here).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) {
    }
}
