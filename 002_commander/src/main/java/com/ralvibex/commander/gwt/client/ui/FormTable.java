/*
 * Declares a table of rows keyed by string ids; the table itself has an id through HasId and a
 * widget through HasWidget. Rows are added, inserted after another id, moved, hidden or removed by
 * id. Cells are addressed by row id and column, or by row id with an extra row index. Per-row
 * error messages, their placement and their indent are managed alongside the rows. Row clicks
 * reach registered RowClickHandlers with the row id and column.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public interface FormTable extends HasId, HasWidget
{
    /**
     * Values accepted by setErrorRowLocation.
     */
    public enum ErrorRowLocation
    {
        SECOND,
        LAST
    }

    /**
     * Receives the id of the clicked row and the column index; addRowClickHandler returns a GWT
     * HandlerRegistration that can remove it.
     */
    public interface RowClickHandler
    {
        public void onRowClick(@NonNls String rowId, int column);
    }

    /**
     * Unlike addRow, takes the label as a string, a wrap flag and a vertical alignment given as a
     * string.
     */
    public void addFormRow(@NonNls String id, String label, IsWidget widget, boolean allowWrap, String verticalAlign);
    public void addRow(@NonNls String id, Widget... cells);
    public void addRow(@NonNls String id, IsWidget... cells);
    /**
     * The List overloads accept elements of any type, unlike the Widget and IsWidget varargs
     * forms.
     */
    public void addRow(@NonNls String id, List<?> cells);
    public void addRow(@NonNls String id, String label, Widget... cells);
    public void addRow(@NonNls String id, String label, IsWidget... cells);
    public void addRow(@NonNls String id, String label, List<?> cells);
    public HandlerRegistration addRowClickHandler(RowClickHandler handler);
    public void addRowStyleName(@NonNls String id, int index, @NonNls String style);
    public void addStyleName(@NonNls String id, @NonNls String column);
    public void addStyleName(@NonNls String id, int column, @NonNls String style);
    public void addStyleName(@NonNls String id, int row, int column, @NonNls String style);
    public void clearAllErrors();
    public void clearErrorMessage(@NonNls String id);
    public boolean containsRow(@NonNls String id);
    /**
     * Cells are untyped Object varargs here, unlike the addRow overloads.
     */
    public void insertRowAfter(@NonNls String afterId, @NonNls String id, Object... cells);
    public boolean moveDown(@NonNls String id);
    public boolean moveUp(@NonNls String id);
    public void removeAllRows();
    public void removeRow(@NonNls String id);
    public void removeRowStyleName(@NonNls String id, int index, @NonNls String style);
    public void removeStyleName(@NonNls String id, @NonNls String column);
    public void setColSpan(@NonNls String id, int column, int spans);
    public void setColSpan(@NonNls String id, int row, int column, int spans);
    public void setColumnHorizontalAlignment(int column, HasHorizontalAlignment.HorizontalAlignmentConstant align);
    public void setColumnVerticalAlignment(int column, HasVerticalAlignment.VerticalAlignmentConstant align);
    public void setErrorMessage(@NonNls String id, String error);
    public void setErrorRowIndent(@NonNls String id, int marginLeft);
    public void setErrorRowLocation(ErrorRowLocation second);
    public void setRowVerticalAlignment(@NonNls String rowId, HasVerticalAlignment.VerticalAlignmentConstant align);
    public void setRowVisible(@NonNls String id, boolean visible);
    public void setStyleName(@NonNls String id, @NonNls String column);
    public void setStyleName(@NonNls String id, int column, @NonNls String style);
    public void setStyleName(@NonNls String id, int row, int column, @NonNls String style);
    public void toggleRowStyleName(@NonNls String id, @NonNls String style1, 
    		@NonNls String style2);
    public String getErrorMessage(@NonNls String id);
    public List<Widget> getRow(@NonNls String id);
    public @NonNls Collection<String> getRowIds();
    public Widget getWidget(@NonNls String id, int column);
    public Widget getWidget(@NonNls String id, int row, int column);
    public boolean isEmpty();

}
