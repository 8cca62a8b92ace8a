// Stand-in for Blaze3D's GpuDevice (1.21.5): the graphics device, making command encoders.
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
