// Stand-in for Minecraft: an explosion and the blocks it is about to break.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class Explosion {
    private final List<BlockPos> toBlow = new ArrayList<>();

    /** getToBlow */
    public List<BlockPos> m_46081_() { return toBlow; }
}
