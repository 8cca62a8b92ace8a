// Stand-in for Iron's Spellbooks' SyncCooldownPacket: tells the client a spell's cooldown.
package io.redspace.ironsspellbooks.network.casting;

public record SyncCooldownPacket(String spellId, int duration) {
}
