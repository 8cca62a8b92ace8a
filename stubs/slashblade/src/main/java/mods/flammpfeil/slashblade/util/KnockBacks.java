// Stand-in for SlashBlade's KnockBacks: how a slash pushes what it hits; cancel undoes the push.
package mods.flammpfeil.slashblade.util;

public enum KnockBacks {
    cancel, toss, meteor, smash;
}
