package com.ralvibex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The collections of one copy or import, each a list kept in the order its values were added.
 */
public class CollectionHolderImpl implements CollectionHolder {
    @NotNull private final Map<ArgumentName, Collection<Object>> m_collections = new EnumMap<>(ArgumentName.class);

    /**
     * The live list under the key: what is removed from it is gone from the holder.
     */
    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> Collection<T> getCollection(@NotNull ArgumentName key) {
        return (Collection<T>) m_collections.computeIfAbsent(key, name -> new ArrayList<>());
    }

    @Override
    public void addToCollection(@NotNull ArgumentName key, @NotNull Object value) {
        getCollection(key).add(value);
    }
}
