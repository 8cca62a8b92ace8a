// Stand-in for Minecraft's DamageType: a kind of damage by its message id. Registry objects are
// their own holders.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public record DamageType(String msgId) implements Holder<DamageType> {
    @Override
    public DamageType value() {
        return this;
    }
}
