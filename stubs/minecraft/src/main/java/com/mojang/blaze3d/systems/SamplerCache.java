// Stand-in for Minecraft's SamplerCache (late 1.21): one sampler per set of settings.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.HashMap;
import java.util.Map;

public final class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter, boolean mipmaps) {
        GpuSampler sampler = new GpuSampler(addressU, addressV, minFilter, magFilter, mipmaps);
        return samplers.computeIfAbsent(sampler, s -> s);
    }
}
