/*
 * Holds a client-side copy of the latest appraisal sync payload for screens and overlays to read
 * through static getters. Before the first payload, the glasses read as inactive, entityId is -1,
 * targetName is empty and the numbers are zero.
 */
package cn.ixvemex.generated.minecraft1211n422a;

public final class ClientAppraisalState{
 private static boolean glassesActive;private static double concentration;private static int entityId=-1;private static String targetName="";private static double health;private static double maxHealth;private static double mana;private static double maxMana;private static int battleQi;private static int maxBattleQi;
 /**
  * Replaces every field at once; no field survives from an earlier payload.
  */
 public static void update(AppraisalSyncPayload payload){glassesActive=payload.glassesActive();concentration=payload.concentration();entityId=payload.entityId();targetName=payload.targetName();health=payload.health();maxHealth=payload.maxHealth();mana=payload.mana();maxMana=payload.maxMana();battleQi=payload.battleQi();maxBattleQi=payload.maxBattleQi();}
 public static boolean glassesActive(){return glassesActive;}public static double concentration(){return concentration;}public static int entityId(){return entityId;}public static String targetName(){return targetName;}public static double health(){return health;}public static double maxHealth(){return maxHealth;}public static double mana(){return mana;}public static double maxMana(){return maxMana;}public static int battleQi(){return battleQi;}public static int maxBattleQi(){return maxBattleQi;}
 private ClientAppraisalState(){}
}
