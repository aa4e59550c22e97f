/*
 * Carries every value the class HUD can show in one flat record, whatever the class. classType
 * selects which group of components matters, and each factory fills its own group positionally
 * while setting the other groups to zero, false or an empty label. Because every class has the
 * same shape, record equality can compare any two snapshots. Under the record equals contract,
 * float components are compared as Float.compare does, so 0.0F and -0.0F differ and NaN equals
 * NaN.
 */
package io.github.galsario.soulrisecore.hud;

/** Immutable HUD state, compared by value so unchanged snapshots are not resent. */
public record ClassHudSnapshot(int classType,long parryCooldownUntil,
                               long counterUntil,int counterDamagePercent,int penetrationPercent,int specialization,
                               long harvestUntil,long harvestCooldownUntil,int harvestTier,long duelistRegenUntil,int duelistRegenLevel,
                               int swordMasterStacks,int swordMasterCap,long swordMasterUntil,
                               int responseArmor,long responseArmorUntil,int responseDashPercent,long responseDashUntil,
                               boolean guardianGuardActive,boolean guardianGuardReady,long guardianGuardStartedAt,int guardianGuardHits,
                               long retaliationUntil,long retaliationCooldownUntil,int retaliationDamagePercent,
                               long oathUntil,long oathCooldownUntil,long lastWallUntil,long lastWallCooldownUntil,
                               long deathSaveCooldownUntil,String adaptationLabel,int adaptationHits,float deferredDebt,
                               long deferredNextDue,boolean fortifiedGuard,int guardianArmorBonus,int guardianAttackSpeedPercent,
                               boolean guardianDebuffReady,
                               long assassinHiddenCooldownUntil,long assassinOpenerUntil,int assassinOpenerDamagePercent,
                               int assassinAttackSpeedPercent,long assassinInvisibleUntil,long assassinBloodyCooldownUntil,
                               long assassinAdrenalineCooldownUntil,int assassinAdrenalineCount,float assassinTemporaryHp,
                               float assassinOpenerDamage,int assassinVampirismRank,
                               long marksmanFocusReadyAt,int marksmanFocusBonusPercent,long marksmanHailUntil,
                               long marksmanSpecializationCooldownUntil,long marksmanWindUntil,float marksmanTemporaryHp,
                               long marksmanAimUntil,long marksmanAimCooldownUntil,long marksmanWeakSpotCooldownUntil,
                               long marksmanKnockbackCooldownUntil,
                               long mageShieldCooldownUntil,int mageShieldArmor,boolean mageCriticalActive,
                               boolean mageOutputActive,boolean mageReinforcementActive,long mageReinforcementCooldownUntil,
                               int mageManaPercent,int mageReaderPrimed,long mageSilentCooldownUntil,
                               long mageChantCooldownUntil,boolean mageAlwaysReady,long mageEtherealUntil,
                               float mageTemporaryHp) {
    // These are the values for classType. The first eighteen components, up to responseDashUntil,
    // form the swordsman group.
    public static final int NONE=0,SWORDSMAN=1,GUARDIAN=2,ASSASSIN=3,MARKSMAN=4,MAGE=5;
    // Takes the first eighteen components with a classType chosen by the caller, and sets every
    // guardian, assassin, marksman and mage component to its zero value.
    public ClassHudSnapshot(int classType,long parryCooldownUntil,long counterUntil,
                            int counterDamagePercent,int penetrationPercent,int specialization,long harvestUntil,
                            long harvestCooldownUntil,int harvestTier,long duelistRegenUntil,int duelistRegenLevel,
                            int swordMasterStacks,int swordMasterCap,long swordMasterUntil,
                            int responseArmor,long responseArmorUntil,int responseDashPercent,long responseDashUntil){
        this(classType,parryCooldownUntil,counterUntil,counterDamagePercent,penetrationPercent,specialization,harvestUntil,harvestCooldownUntil,
                harvestTier,duelistRegenUntil,duelistRegenLevel,swordMasterStacks,swordMasterCap,swordMasterUntil,
                responseArmor,responseArmorUntil,responseDashPercent,responseDashUntil,false,false,0L,0,
                0L,0L,0,0L,0L,0L,0L,0L,"",0,0F,0L,false,0,0,false,
                0L,0L,0,0,0L,0L,0L,0,0F,0F,0,
                0L,0,0L,0L,0L,0F,0L,0L,0L,0L,
                0L,0,false,false,false,0L,0,0,0L,0L,false,0L,0F);
    }
    // Sets classType to GUARDIAN and keeps parryCooldownUntil and specialization in their shared
    // slots. It zeros the swordsman-only slots and every later group. Arguments are passed
    // positionally, so their order must match the component list exactly.
    public static ClassHudSnapshot guardian(long parryCooldownUntil,int specialization,boolean guardActive,
                                            boolean guardReady,long guardStartedAt,int guardHits,long retaliationUntil,
                                            long retaliationCooldownUntil,int retaliationDamagePercent,long oathUntil,
                                            long oathCooldownUntil,long lastWallUntil,long lastWallCooldownUntil,
                                            long deathSaveCooldownUntil,String adaptationLabel,int adaptationHits,
                                            float deferredDebt,long deferredNextDue,boolean fortifiedGuard,
                                            int armorBonus,int attackSpeedPercent,boolean debuffReady){
        return new ClassHudSnapshot(GUARDIAN,parryCooldownUntil,0L,0,0,specialization,0L,0L,0,0L,0,0,0,0L,0,0L,0,0L,
                guardActive,guardReady,guardStartedAt,guardHits,retaliationUntil,retaliationCooldownUntil,retaliationDamagePercent,
                oathUntil,oathCooldownUntil,lastWallUntil,lastWallCooldownUntil,deathSaveCooldownUntil,adaptationLabel,adaptationHits,
                deferredDebt,deferredNextDue,fortifiedGuard,armorBonus,attackSpeedPercent,debuffReady,
                0L,0L,0,0,0L,0L,0L,0,0F,0F,0,
                0L,0,0L,0L,0L,0F,0L,0L,0L,0L,
                0L,0,false,false,false,0L,0,0,0L,0L,false,0L,0F);
    }
    // Sets classType to ASSASSIN, keeps the shared parry and specialization slots, and places its
    // thirteen values after the guardian block, which stays at defaults.
    public static ClassHudSnapshot assassin(long parryCooldownUntil,int specialization,
                                            long hiddenCooldownUntil,long openerUntil,int openerDamagePercent,
                                            int attackSpeedPercent,long invisibleUntil,long bloodyCooldownUntil,
                                            long adrenalineCooldownUntil,int adrenalineCount,float temporaryHp,
                                            float openerDamage,int vampirismRank){
        return new ClassHudSnapshot(ASSASSIN,parryCooldownUntil,0L,0,0,specialization,0L,0L,0,0L,0,0,0,0L,0,0L,0,0L,
                false,false,0L,0,0L,0L,0,0L,0L,0L,0L,0L,"",0,0F,0L,false,0,0,false,
                hiddenCooldownUntil,openerUntil,openerDamagePercent,attackSpeedPercent,invisibleUntil,
                bloodyCooldownUntil,adrenalineCooldownUntil,adrenalineCount,temporaryHp,openerDamage,vampirismRank,
                0L,0,0L,0L,0L,0F,0L,0L,0L,0L,
                0L,0,false,false,false,0L,0,0,0L,0L,false,0L,0F);
    }
    // Takes no parry argument, so parryCooldownUntil is always 0 for a marksman. Its ten values
    // fill the slots between the assassin and mage groups.
    public static ClassHudSnapshot marksman(int specialization,long focusReadyAt,int focusBonusPercent,
                                            long hailUntil,long specializationCooldownUntil,long windUntil,
                                            float temporaryHp,long aimUntil,long aimCooldownUntil,
                                            long weakSpotCooldownUntil,long knockbackCooldownUntil){
        return new ClassHudSnapshot(MARKSMAN,0L,0L,0,0,specialization,0L,0L,0,0L,0,0,0,0L,0,0L,0,0L,
                false,false,0L,0,0L,0L,0,0L,0L,0L,0L,0L,"",0,0F,0L,false,0,0,false,
                0L,0L,0,0,0L,0L,0L,0,0F,0F,0,
                focusReadyAt,focusBonusPercent,hailUntil,specializationCooldownUntil,windUntil,temporaryHp,
                aimUntil,aimCooldownUntil,weakSpotCooldownUntil,knockbackCooldownUntil,
                0L,0,false,false,false,0L,0,0,0L,0L,false,0L,0F);
    }
    // Sets classType to MAGE and keeps the shared parry and specialization slots. The default
    // block is wrapped differently from the other factories, but it still leads into the last
    // thirteen mage components.
    public static ClassHudSnapshot mage(long parryCooldownUntil,int specialization,long shieldCooldownUntil,
                                        int shieldArmor,boolean criticalActive,boolean outputActive,
                                        boolean reinforcementActive,long reinforcementCooldownUntil,
                                        int manaPercent,int readerPrimed,long silentCooldownUntil,
                                        long chantCooldownUntil,boolean alwaysReady,long etherealUntil,float temporaryHp){
        return new ClassHudSnapshot(MAGE,parryCooldownUntil,0L,0,0,specialization,0L,0L,0,0L,0,0,0,0L,0,0L,0,
                0L,false,false,0L,0,0L,0L,0,0L,0L,0L,0L,0L,"",
                0,0F,0L,false,0,0,false,0L,0L,0,0,0L,0L,0L,0,0F,0F,
                0,0L,0,0L,0L,0L,0F,0L,0L,0L,0L,
                shieldCooldownUntil,shieldArmor,criticalActive,outputActive,reinforcementActive,
                reinforcementCooldownUntil,manaPercent,readerPrimed,silentCooldownUntil,
                chantCooldownUntil,alwaysReady,etherealUntil,temporaryHp);
    }
    // Has classType NONE and every component at its zero value.
    public static final ClassHudSnapshot EMPTY=new ClassHudSnapshot(NONE,0L,0L,0,0,0,0L,0L,0,0L,0,0,0,0L,0,0L,0,0L,
            false,false,0L,0,0L,0L,0,0L,0L,0L,0L,0L,"",0,0F,0L,false,0,0,false,
            0L,0L,0,0,0L,0L,0L,0,0F,0F,0,
            0L,0,0L,0L,0L,0F,0L,0L,0L,0L,
            0L,0,false,false,false,0L,0,0,0L,0L,false,0L,0F);
}
