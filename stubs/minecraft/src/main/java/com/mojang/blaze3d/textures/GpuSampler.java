// Stand-in for Minecraft's GpuSampler (late 1.21): a texture sampler's settings (the GPU object is the engine's).
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter, boolean mipmaps) {
}
