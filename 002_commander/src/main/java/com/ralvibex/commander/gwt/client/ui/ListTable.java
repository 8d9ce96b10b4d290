/*
 * Declares a widget table with optional header rows, which can have centred columns. Rows can be
 * appended with or without a string id. Cells are read by row and column index. setRow and setCell
 * take a row id, and setIdPrefix takes a prefix string. Column alignment is set per column index.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NonNls;

public interface ListTable extends IsWidget
{
    void addHeaderRow(String... columns);

    void addHeaderRow(boolean columnsAreCentred, String... columns);

    void addRow(Widget... cells);

    void addRow(@NonNls String id, Widget... cells);

    void clear();

    public void reset();

    int getCellCount(int row);

    int getRowCount();

    Widget getWidget(int row, int column);

    boolean isEmpty();

    void setCell(String id, int column, Widget cell);

    void setColumnHorizontalAlignment(int column, HasHorizontalAlignment.HorizontalAlignmentConstant align);

    void setIdPrefix(String prefix);

    void setRow(String id, Widget... row);
}
