/*
 * Defines the display block, which gives every placed copy its own DisplayBlockEntity to hold its
 * settings.
 */
package com.dorlalix.display;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A screen block that shows a streamed track. */
public class DisplayBlock extends Block implements EntityBlock {
    /**
     * The properties are supplied by the registration in DorlaLixFabric.
     */
    public DisplayBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayBlockEntity(pos, state);
    }
}
