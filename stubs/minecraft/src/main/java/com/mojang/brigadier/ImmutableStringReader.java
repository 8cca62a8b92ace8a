// Stand-in for Mojang's Brigadier (ImmutableStringReader): written for this project from its callers.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
