// Stand-in for Minecraft's ServerLevel: block entities by position.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.getBlock() instanceof EntityBlock block) blockEntities.put(pos, block.newBlockEntity(pos, state));
        else blockEntities.remove(pos);
        // Always true here; Minecraft returns false when the block did not change.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
}
