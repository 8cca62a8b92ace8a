// Stand-in for authlib's MinecraftProfileTexture: the kinds of a profile's textures.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type {
        SKIN,
        CAPE,
        ELYTRA
    }
}
