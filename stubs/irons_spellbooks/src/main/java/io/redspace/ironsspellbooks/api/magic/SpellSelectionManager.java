// Stand-in for Iron's Spellbooks' SpellSelectionManager: the equipment slot names a cast is made from.
package io.redspace.ironsspellbooks.api.magic;

public class SpellSelectionManager {
    public static final String MAINHAND = "mainhand";
}
