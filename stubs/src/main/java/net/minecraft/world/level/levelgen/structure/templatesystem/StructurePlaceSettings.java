// Stand-in for Minecraft: how a structure is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Both flags are only stored and never read here, unlike the game.
 */
public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();
    private boolean ignoreEntities;
    private boolean knownShape;

    /** setIgnoreEntities */
    public StructurePlaceSettings m_74392_(boolean value) {
        ignoreEntities = value;
        return this;
    }

    /** setKnownShape */
    public StructurePlaceSettings m_74402_(boolean value) {
        knownShape = value;
        return this;
    }

    /** addProcessor */
    public StructurePlaceSettings m_74383_(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public List<StructureProcessor> processors() { return processors; }
}
