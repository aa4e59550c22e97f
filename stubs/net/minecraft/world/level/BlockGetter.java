// Stand-in for Minecraft's BlockGetter: block queries; the stand-in world has no blocks, so rays never hit one.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Clip always returns a miss at the ray's end, unlike Minecraft, which checks the blocks along the
 * ray and can report a hit.
 */
public interface BlockGetter {
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 back = from.m_82546_(to);
        double ax = Math.abs(back.f_82479_), ay = Math.abs(back.f_82480_), az = Math.abs(back.f_82481_);
        Direction face = ax >= ay && ax >= az ? (back.f_82479_ >= 0 ? Direction.EAST : Direction.WEST)
                : ay >= az ? (back.f_82480_ >= 0 ? Direction.UP : Direction.DOWN)
                : (back.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.miss(to, face, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
