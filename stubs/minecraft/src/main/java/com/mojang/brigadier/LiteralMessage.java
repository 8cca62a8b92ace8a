// Stand-in for Mojang's Brigadier (LiteralMessage): written for this project from its callers.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }
    @Override public String getString() { return string; }
    @Override public String toString() { return string; }
}
