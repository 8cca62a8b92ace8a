// Stand-in for TACZ's IGun: the interface every gun item of the mod implements.
package com.tacz.guns.api.item;

public interface IGun {
}
