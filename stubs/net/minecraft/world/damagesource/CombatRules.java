// Stand-in for Minecraft's CombatRules: vanilla's armor and protection damage reduction formulas.
package net.minecraft.world.damagesource;

public final class CombatRules {
    private CombatRules() {
    }

    public static float m_19272_(float damage, float totalArmor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float armor = Math.max(totalArmor * 0.2F, Math.min(totalArmor - damage / toughnessFactor, 20.0F));
        return damage * (1.0F - armor / 25.0F);
    }
}
