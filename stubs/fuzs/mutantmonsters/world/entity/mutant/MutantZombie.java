// Stand-in for Mutant Monsters' MutantZombie: a boss that rises again at full health while it has lives left (saved as Lives).
package fuzs.mutantmonsters.world.entity.mutant;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class MutantZombie extends Monster {
    private int lives = 3;

    public MutantZombie(EntityType<? extends MutantZombie> type, Level level) {
        super(type, level);
    }

    // die: with lives left the death still happens (LivingDeathEvent), then it rises again with one life less.
    @Override
    public void m_6667_(DamageSource source) {
        if (lives <= 0) {
            super.m_6667_(source);
        } else if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            lives--;
            m_21153_(m_21233_());
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Lives", lives);
    }
}
