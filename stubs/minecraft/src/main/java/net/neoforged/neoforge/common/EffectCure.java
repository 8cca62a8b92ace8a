// Stand-in for NeoForge's EffectCure: a way an effect can be cured (milk, a totem...). It sits with
// the Minecraft stand-in because NeoForge's MobEffect (fillEffectCures) names it.
package net.neoforged.neoforge.common;

public interface EffectCure {
}
