// Stand-in for Mojang's Brigadier (BuiltInExceptionProvider): written for this project from its callers.
package com.mojang.brigadier.exceptions;

public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType dispatcherUnknownArgument();
}
