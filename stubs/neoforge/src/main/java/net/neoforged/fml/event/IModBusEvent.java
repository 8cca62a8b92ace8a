// Stand-in for FML's IModBusEvent: marks an event posted on the mods' own buses, which is how a
// subscriber with no bus given has its listener for it routed there.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
