// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity: a place, a name, flags and a data container. */
abstract class EntityImpl implements LivingEntity {
    final UUID uuid;
    Location location;
    int number;
    boolean valid = true;
    boolean persistent;
    boolean nameVisible;
    boolean invulnerable;
    boolean ai = true;
    Component customName;
    final PdcImpl pdc = new PdcImpl();
    final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);

    EntityImpl(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location;
        // Every attribute is present with a base of 0, so getAttribute never gives null here,
        // unlike Paper, which gives null for attributes the entity type lacks.
        for (Attribute a : Attribute.values()) attributes.put(a, new AttributeImpl(a));
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    @Override public boolean isValid() { return valid; }

    @Override
    public void remove() {
        valid = false;
        ((WorldImpl) location.getWorld()).entities.remove(this);
    }

    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component customName) { this.customName = customName; }
    @Override public void setCustomNameVisible(boolean flag) { this.nameVisible = flag; }
    @Override public void setInvulnerable(boolean flag) { this.invulnerable = flag; }
    /**
     * Always false in this stub, unlike Paper, which looks up metadata set with setMetadata.
     */
    @Override public boolean hasMetadata(String metadataKey) { return false; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    /**
     * These three setters ignore their argument in this stub, whereas Paper changes the entity's
     * despawning, collision and item pickup.
     */
    @Override public void setRemoveWhenFarAway(boolean remove) { }
    @Override public void setCollidable(boolean collidable) { }
    @Override public void setCanPickupItems(boolean pickup) { }
    @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    String describe() {
        return "#" + number + " " + getType() + " " + uuid + " \"" + ItemFactoryImpl.plain(customName) + "\" at "
                + location.getX() + " " + location.getY() + " " + location.getZ() + " ai=" + ai;
    }
}

class AttributeImpl implements AttributeInstance {
    final Attribute attribute;
    double base;

    AttributeImpl(Attribute attribute) {
        this.attribute = attribute;
    }

    @Override public Attribute getAttribute() { return attribute; }
    @Override public void setBaseValue(double value) { this.base = value; }
}

abstract class TraderBase extends EntityImpl implements AbstractVillager {
    List<MerchantRecipe> recipes = new ArrayList<>();
    boolean adult = true;

    TraderBase(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override public void setAdult() { adult = true; }
    /**
     * Ignores the flag here, unlike Paper, where it stops the entity from aging.
     */
    @Override public void setAgeLock(boolean lock) { }
    @Override public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }
    @Override public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }
    @Override public MerchantRecipe getRecipe(int i) { return recipes.get(i); }
}

class VillagerImpl extends TraderBase implements Villager {
    Profession profession = Profession.NONE;
    Type type = Type.PLAINS;
    int level = 1;
    int experience;

    VillagerImpl(Location location) {
        super(location);
    }

    @Override public EntityType getType() { return EntityType.VILLAGER; }
    @Override public Profession getProfession() { return profession; }
    @Override public void setProfession(Profession profession) { this.profession = profession; }
    @Override public void setVillagerType(Type type) { this.type = type; }
    @Override public void setVillagerLevel(int level) { this.level = level; }
    @Override public void setVillagerExperience(int experience) { this.experience = experience; }

    @Override
    String describe() {
        return super.describe() + " profession=" + profession.getKey().getKey() + " type=" + type.getKey().getKey();
    }
}

class TraderImpl extends TraderBase implements WanderingTrader {
    TraderImpl(Location location) {
        super(location);
    }

    @Override public EntityType getType() { return EntityType.WANDERING_TRADER; }
}
