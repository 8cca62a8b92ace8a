// Stand-in for Mojang's DataFixerUpper MapCodec: how an object is written as named fields. The
// stand-in writes and reads nothing; blocks of 1.20.5 and later declare one (Block.codec()).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
