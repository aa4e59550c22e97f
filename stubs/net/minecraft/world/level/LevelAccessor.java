// Stand-in for Minecraft's LevelAccessor: what generic level code may read and do.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public interface LevelAccessor extends EntityGetter, BlockGetter, LevelHeightAccessor {
    MinecraftServer m_7654_();

    boolean m_5776_();

    long m_46467_();

    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
