// Stand-in for Minecraft's KeyboardHandler: the client's keyboard; the stand-in has no system
// clipboard, so what is copied stays here.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
    }
}
