// Stand-in for Mojang's DataFixerUpper (DynamicOps): one form of data (JSON, NBT) that codecs read.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The form's empty value (JSON's null). */
    T empty();
}
