// Stand-in for Iron's Spells' CooldownInstance: a spell cooldown counting down by ticks.
package io.redspace.ironsspellbooks.capabilities.magic;

public class CooldownInstance {
    private final int spellCooldown;
    private int cooldownRemaining;

    public CooldownInstance(int spellCooldown) {
        this.spellCooldown = spellCooldown;
        this.cooldownRemaining = spellCooldown;
    }

    public void decrement() {
        cooldownRemaining = Math.max(0, cooldownRemaining - 1);
    }

    public int getSpellCooldown() {
        return spellCooldown;
    }

    public int getCooldownRemaining() {
        return cooldownRemaining;
    }
}
