// Stand-in for Mojang's Brigadier (CommandExceptionType): written for this project from its callers.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
