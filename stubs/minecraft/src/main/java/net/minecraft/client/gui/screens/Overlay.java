// Stand-in for Minecraft's Overlay: a full-screen layer over the game (the loading overlay); the stand-in shows none.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
