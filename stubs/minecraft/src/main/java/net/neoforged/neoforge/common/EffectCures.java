// Stand-in for NeoForge's EffectCures: the vanilla ways to cure an effect (milk, honey, a totem,
// protection from evil); an effect curable by default takes DEFAULT_CURES. It sits with the
// Minecraft stand-in because NeoForge's MobEffect (fillEffectCures) fills them in by default.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class EffectCures {
    public static final EffectCure MILK = new Named("milk");
    public static final EffectCure HONEY = new Named("honey");
    public static final EffectCure PROTECTED_BY_TOTEM = new Named("protected_by_totem");
    public static final Set<EffectCure> DEFAULT_CURES = Set.of(MILK, PROTECTED_BY_TOTEM);

    private EffectCures() {
    }

    private record Named(String name) implements EffectCure {
    }
}
