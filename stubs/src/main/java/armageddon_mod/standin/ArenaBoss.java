// Stand-in for armageddon_mod: a boss, a plain hostile mob with no AI.
package armageddon_mod.standin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class ArenaBoss extends Mob implements Enemy {
    public ArenaBoss(EntityType<? extends ArenaBoss> type, Level level) {
        super(type, level);
    }
}
