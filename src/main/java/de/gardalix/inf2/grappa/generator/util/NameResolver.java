package de.gardalix.inf2.grappa.generator.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The only purpose of this class is to make sure that every unique object
 * of type {@code T} is associated with a unique name. So if two objects
 * {@code a} und {@code b}, both of class Book are passed to
 * {@code getName} using the same basename, eg. "Book", then the actual names
 * associated with them would be "Book" and "Book1".
 */
public class NameResolver<T>
{
    private final Set<String> usedNames = new HashSet<>();
    private final Map<T, String> obj2String = new HashMap<>();

    public String getName(T obj, String baseName)
    {
        String name = obj2String.get(obj);

        if (name == null) {
            if (usedNames.add(baseName)) {
                name = baseName;
            } else {
                for (int i = 1; !usedNames.add(name = baseName + i); i++);
            }
            obj2String.put(obj, name);
        }

        return name;
    }

}
