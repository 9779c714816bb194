// Stand-in for Minecraft: a block's collision shape; the stand-in knows only empty and full.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    private VoxelShape() {}

    /** isEmpty */
    public boolean m_83281_() { return this == EMPTY; }
}
