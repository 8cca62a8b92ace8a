// Stand-in for Minecraft's FilterMode (late 1.21): how a texture is sampled between texels.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
