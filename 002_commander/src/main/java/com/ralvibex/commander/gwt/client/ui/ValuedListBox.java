package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;

/**
 * Each item has a caption and a value; getItemText and getValue(int) read them by index.
 */
public interface ValuedListBox
    extends  HasEnabled, HasValue<String>, HasId, HasWidget
{

    public void addItem(String item);

    public void addItem(String caption, String value);

    public void clear();

    /**
     * Inserts a new item into the list box at the specified index.
     */
    public void insertItem(String item, String value, int index);

    public int getItemCount();

    public String getItemText(int index);

    public String getValue(int i);

}
