// Stand-in for Blaze3D's FogShape: how fog fades, round the camera or by distance along the view.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER;
}
