/*
 * A set of FixedIdable objects in which persisted objects are unique by their numeric id, while
 * other objects rely on their own equals and hashCode. Persisted objects are kept both in an id
 * map and in the object set; size and iteration read the object set alone.
 */
package se.tortevio.eslconfig.factories;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import se.tortevio.eslconfig.utils.ESLConfigHelpFunctions;
import se.tortevio.serverapi.ec.FixedIdable;

/**
 * A set for FixedIdable objects
 */
public class FixedIdableSet<E extends FixedIdable> implements Iterable<E> {

    private Map<Integer, E> idMap = new HashMap<>();
    private Set<E> objectSet = new HashSet<>();

    public boolean add(E object) {
        if (ESLConfigHelpFunctions.isPersisted(object)) {
            // put stores the new object even when the id is already present and returns false,
            // while objectSet keeps the object added first.
            boolean added = idMap.put(object.getId().getId(), object) == null;
            if (added) {
                objectSet.add(object);
            }
            return added;
        }
        return objectSet.add(object);
    }

    public boolean contains(E object) {
        if (ESLConfigHelpFunctions.isPersisted(object)) {
            // A persisted object counts as contained when any stored object has the same id, even
            // if it is a different instance.
            return idMap.get(object.getId().getId()) != null;
        }
        return objectSet.contains(object);
    }

    public int size() {
        return objectSet.size();
    }

    public boolean isEmpty() { return size() == 0; }

    @Override
    public Iterator<E> iterator() {
        return objectSet.iterator();
    }
}
