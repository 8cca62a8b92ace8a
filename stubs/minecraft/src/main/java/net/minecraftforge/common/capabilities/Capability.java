// Stand-in for Forge's Capability: a kind of thing objects (item stacks, block entities) may hand
// out. The mod (or loader) that gives it attaches a provider (as its capability providers would be
// attached); getCapability asks the providers in turn. Held with Minecraft's stand-in, as Forge
// patches ItemStack.getCapability and BlockEntity.getCapability to take it.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraftforge.common.util.LazyOptional;

public final class Capability<T> {
    private final String name;
    private final List<Function<Object, T>> providers = new ArrayList<>();

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Gives the capability to the objects for which the provider returns a value. */
    public void attach(Function<Object, T> provider) {
        providers.add(provider);
    }

    public LazyOptional<T> of(Object holder) {
        for (Function<Object, T> provider : providers) {
            T value = provider.apply(holder);
            if (value != null) {
                return LazyOptional.of(() -> value);
            }
        }
        return LazyOptional.empty();
    }
}
