package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Property;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A representation of a complex Commander object.
 */
public interface CommanderObject {
    /**
     * Return the named attribute from this object.
     *
     * @param attribute the attribute
     *
     * @return the String value for this attribute, or null if it did not exist
     */
    @Nullable
    String get(@NonNls String attribute);

    /**
     * Get the named child of this object.
     *
     * @param attribute the attribute
     *
     * @return the CommanderObjectImpl for this attribute, or null if it did not exist
     */
    @Nullable
    CommanderObject getChild(@NonNls String attribute);

    /**
     * Get a list of all child objects.  This may not exist for every response.
     * If it does exist, it will be a collection of items to add to a list.  It is
     * the responsibility of the user to add to the resulting list if they wish
     * to persist this data.
     *
     * @return a list of all child objects.
     */
    @NotNull
    <T> List<T> getChildList(@NonNls @NotNull String name);

    /**
     * Returns a map of custom properties.
     *
     * @return a map of Property objects keyed by their name.
     */
    @NotNull
    Map<String,Property> getCustomProperties();

    /**
     * Get the value of the named intrinsic attribute (starting with $x:) from this object.
     * If the attribute does not exist, it is converted to a child object and used as
     * the intrinsic value.  An example would be a "page" attribute that contains all
     * the data, and the actual value of the attribute is the contents of the "page" child
     * object.
     *
     * @return the value of the named intrinsic attribute, or null it it does not exist in this object.
     */
    String getIntrinsic(@NonNls String attribute);

    @NotNull
    List<String> getIntrinsicList(@NonNls String attribute);
}
