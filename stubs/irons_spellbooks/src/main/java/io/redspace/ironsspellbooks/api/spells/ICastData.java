// Stand-in for Iron's Spellbooks' ICastData: extra data a cast carries while it runs.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    void reset();
}
