// Stand-in for Minecraft's EntityAttachment: the kinds of points on an entity where things attach.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG, WARDEN_CHEST
}
