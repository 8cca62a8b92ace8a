// Stand-in for Mojang's Brigadier (Message): written for this project from its callers.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
