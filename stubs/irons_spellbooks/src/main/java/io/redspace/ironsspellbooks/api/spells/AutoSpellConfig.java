// Stand-in for Iron's Spellbooks' AutoSpellConfig: marks a spell class whose config file is made from its defaults.
package io.redspace.ironsspellbooks.api.spells;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoSpellConfig {
}
