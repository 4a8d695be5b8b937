/*
 * Holds one display's track and appearance values. DorlaLixNetworking writes them field by field
 * when display packets arrive; until then they keep the Java defaults of null, 0 and false.
 */
package com.dorlalix.display;

import com.dorlalix.loader.fabric.DorlaLixFabric;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** What a display shows and how; set by the display_* packets. */
public class DisplayBlockEntity extends BlockEntity {
    public String trackId;
    public int brightness;
    public int width;
    public int height;
    public int bezelColor;
    public boolean glow;
    public int audioVolume;
    public int audioRange;

    public DisplayBlockEntity(BlockPos pos, BlockState state) {
        super(DorlaLixFabric.DISPLAY_BLOCK_ENTITY, pos, state);
    }
}
