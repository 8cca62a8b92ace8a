// Stand-in for Blaze3D's GpuBufferSlice (1.21.6): part of a buffer on the graphics card (here nothing).
package com.mojang.blaze3d.buffers;

/**
 * Empty here; Minecraft's slice holds a buffer, an offset and a length.
 */
public class GpuBufferSlice {
}
