// Stand-in for Minecraft's AddressMode (late 1.21): what a texture gives outside its edges.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
