/*
 * Lays out a form in a GWT FlexTable where each row id owns a block of adjacent table rows: a
 * widget row, an error row that starts hidden and holds a message panel, and any further sub rows
 * such as inline help text. m_rowMap records each block's first table index and row count. Every
 * insert, removal and move shifts the other blocks' indexes so the recorded ranges keep matching
 * the table. Callers name sub rows by a number that leaves out the error row. getSubRow and
 * getErrorRowOffset turn that number into a real table index, using the error row location, SECOND
 * or LAST. Error messages, visibility, styles and one shared table click listener all work through
 * these block ranges.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.BundledResources;
import com.ralvibex.commander.gwt.client.ui.FormTable;
import com.ralvibex.commander.gwt.client.ui.HasWidget;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FormTableImpl is a widget that lays out a form as a table. Each row id owns a widget row,
 * an error row and, when a description is given, an inline help row.
 */
class FormTableImpl extends Composite implements FormTable
{
    /**
     * Row class that marks a row as not displayed. Error rows start with it, and setErrorMessage,
     * setRowVisible, setStyleName and the clear methods add or remove it.
     */
    @NonNls
    public static final String NODISPLAY = "noDisplay";
    /**
     * Prefix for the table element id, for error panel ids (prefix-diag-row) and for cells without
     * an id of their own (prefix_row_column). Ids already assigned keep the prefix that was
     * current when they were set.
     */
    private               String            m_id;
    @NotNull
    private FlexTable m_table = new FlexTable();
    /**
     * Maps each row id to the start index and row count of its block. Methods that insert, remove
     * or move table rows update these numbers so they keep matching the table.
     */
    private final Map<String, RowMetaData> m_rowMap = new HashMap<>();
    /**
     * Default alignment per column index. updateAlignment applies it only to cells added after it
     * is set; existing cells keep their alignment.
     */
    private final Map<Integer, HasHorizontalAlignment.HorizontalAlignmentConstant>
            m_columnHorizontalAlignment = new HashMap<>();
    private final Map<Integer, HasVerticalAlignment.VerticalAlignmentConstant>
            m_columnVerticalAlignment = new HashMap<>();
    /**
     * Stays true until the first addRowClickHandler call, which registers the single table click
     * listener that serves every row click handler.
     */
    private boolean m_disabledClickHandler = true;
    private final Collection<RowClickHandler> m_rowClickHandlers = new ArrayList<>();

    /**
     * Whether each block's error row is its second row or its last. getErrorRowOffset, getSubRow,
     * the clear methods and the insert step in addRow read it at each call.
     */
    private ErrorRowLocation   m_errorRowLocation;
    private final BundledResources m_bundledResources;

    /**
     * Uses an empty id prefix and puts the error row second.
     */
    FormTableImpl()
    {
        this("", ErrorRowLocation.SECOND);
    }

    /**
     * Wraps the FlexTable as this composite's widget and names its element from idPrefix. It also
     * injects the bundle's CSS so the style names read from it take effect.
     */
    FormTableImpl(String idPrefix, ErrorRowLocation errorRowLoc)
    {
        m_table = new FlexTable();
        initWidget(m_table);
        m_table.addStyleName("formBuilder");
        setId(idPrefix);
        m_errorRowLocation = errorRowLoc;
        m_bundledResources = BundledResources.INSTANCE;
        m_bundledResources.css().ensureInjected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFormRow(String rowId, String labelText, IsWidget widget, boolean required,
                           String description)
    {
        // Column 0 is the label. Column 1 is the widget, or, when required, a panel holding the
        // widget followed by a Required label.
        List<IsWidget> widgets = new ArrayList<>();
        Widget label = new Label(labelText);
        widgets.add(label);
        if (required) {
            HorizontalPanel requiredPanel = new HorizontalPanel();
            requiredPanel.add(widget);
            Widget requiredLabel = new Label("Required");
            requiredLabel.addStyleName(m_bundledResources.css().requiredLabel());
            requiredPanel.add(requiredLabel);
            widgets.add(requiredPanel);
        }
        else {
            widgets.add(widget);
        }
        // addRow gets no description here, so its own help step adds nothing. The label cell is
        // styled first, and then the help row is added with the label as the click target.
        this.addRow(rowId, widgets);
        setStyleName(rowId, 0, m_bundledResources.css().formTableLabel());
        addInlineHelpRow(rowId, description, label);
    }

    /**
     * @param rowId the id of the row to add
     * @param widgets the widgets to add
     */
    @Override
    public void addRow(String rowId, Widget... widgets)
    {
        // Passes a null description, so no help row is added. The String cast picks the overload
        // that takes a description.
        addRow(rowId, (String) null, widgets);
    }

    /**
     * @param rowId the id of the row to add
     * @param widgets the widgets to add
     */
    @Override
    public void addRow(String rowId, IsWidget... widgets)
    {
        // Same as the Widget overload: a null description, so no help row is added.
        addRow(rowId, (String) null, widgets);
    }

    @Override
    public void addRow(String rowId, @NotNull List<?> widgets)
    {
        // The list goes on unchanged and may be modified in place by the description overload if
        // it is empty.
        addRow(rowId, (String) null, widgets);
    }

    @Override
    public void addRow(String rowId, String description, @NotNull Widget... widgets)
    {
        // An empty array is passed as a new modifiable list. The List overload adds a blank cell
        // to an empty list, and a fixed-size list from Arrays.asList would reject that add.
        if (widgets.length > 0) {
            addRow(rowId, description, Arrays.asList(widgets));
        }
        else {
            addRow(rowId, description, new ArrayList<>());
        }
    }

    /**
     * @param rowId the id of the row to add
     * @param description the inline help for this row
     * @param widgets the widgets to add
     */
    @Override
    public void addRow(String rowId, String description, IsWidget... widgets)
    {
        // Copies into an ArrayList so the List overload can add a blank cell when the array is
        // empty.
        addRow(rowId, description, new ArrayList<>(Arrays.asList(widgets)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addRow(String rowId, String description, @NotNull List<?> widgets)
    {
        // An unknown row id starts a new two-row block at the end of the table. A known id gets
        // one more sub row inside its existing block.
        RowMetaData rowMetaData = m_rowMap.get(rowId);
        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        int insertionRow;

        // The caller's list is changed in place here, so an empty list passed in must be
        // modifiable.
        if (widgets.isEmpty()) {
            ((List<Object>) widgets).add(new HTML()); // an empty row still gets one blank cell
        }

        if (rowMetaData == null) {
            HorizontalPanel errorPanel = new HorizontalPanel();
            // New blocks are appended after every existing row, so no other block's index has to
            // shift.
            insertionRow = m_table.getRowCount();
            rowMetaData = new RowMetaData(insertionRow, 2, errorPanel);
            m_rowMap.put(rowId, rowMetaData);
            // Both inserts use the same index. The first row ends up at insertionRow as the widget
            // row, and the one pushed to insertionRow + 1 becomes the error row.
            m_table.insertRow(insertionRow);
            m_table.insertRow(insertionRow);
            // The error row starts hidden; setErrorMessage removes noDisplay to show it.
            m_table.getRowFormatter().setStyleName(insertionRow + 1, "errorRow");
            m_table.getRowFormatter().addStyleName(insertionRow + 1, NODISPLAY);
            errorPanel.addStyleName("form_diagnostic");
            errorPanel.getElement().setId(m_id + "-diag-" + insertionRow);
            m_table.setWidget(insertionRow + 1, 0, errorPanel);
            // The error cell spans one column per widget, so the message runs the full width of
            // the row.
            formatter.setColSpan(insertionRow + 1, 0, widgets.size());

        }
        else {
            // Example: a block at 4 with 3 rows appends at 7 when the error row is second. When
            // the error row is last, the insert goes to 6, before it, so the error row stays at
            // the end.
            insertionRow = rowMetaData.m_rowInd + rowMetaData.m_numRows;
            if (m_errorRowLocation == ErrorRowLocation.LAST) {
                insertionRow--;
            }
            m_table.insertRow(insertionRow);
            rowMetaData.m_numRows++;

            // update all the other rows, since we just inserted a row
            for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
                RowMetaData metaData = entry.getValue();
                // This block's own start is below insertionRow, so it is not shifted. Blocks
                // starting at or after the insertion point move down one.
                if (metaData.m_rowInd >= insertionRow) {
                    metaData.m_rowInd++;
                }
            }
        }
        // Each widget goes in its own column of the new row. An element with no id gets one built
        // from the prefix, the row index at insertion time and the column, and the column's
        // default alignment is applied.
        for (int columnInd = 0; columnInd < widgets.size(); columnInd++) {
            Object o = widgets.get(columnInd);
            Widget w = null;
            if (o instanceof IsWidget) {
                w = ((IsWidget) o).asWidget();
            }
            m_table.setWidget(insertionRow, columnInd, w);
            assert (w != null);
            Element elem = w.getElement();
            if (StringUtil.isEmpty(elem.getId())) {
                elem.setId(m_id + '_' + insertionRow + '_' + columnInd);
            }
            updateAlignment(insertionRow, columnInd);
        }
        // The first widget becomes the click target that toggles the help text when a description
        // is given.
        Object o = widgets.get(0);
        Widget w = null;
        if (o instanceof IsWidget) {
            w = ((IsWidget) o).asWidget();
        }
        addInlineHelpRow(rowId, description, w);
    }

    @NotNull
    @Override
    public HandlerRegistration addRowClickHandler(final RowClickHandler handler)
    {
        // Only the first call hooks the table. Later handlers just join m_rowClickHandlers and are
        // reached by the same listener.
        if (m_disabledClickHandler) {
            m_disabledClickHandler = false;
            m_table.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Clicks that cannot be mapped to a table cell are ignored.
                    HTMLTable.Cell clickedCell = m_table.getCellForEvent(event);
                    if (clickedCell == null) {
                        return;
                    }

                    for (Map.Entry<String, RowMetaData> row : FormTableImpl.this.m_rowMap.entrySet()) {
                        // Looks for the block whose range from m_rowInd up to m_rowInd + m_numRows
                        // holds the clicked row, so clicks on error and help rows report the same
                        // row id. Every handler gets that id and the clicked cell index, and the
                        // search stops at the first match.
                        int firstRow = row.getValue().m_rowInd;
                        if (firstRow > clickedCell.getRowIndex()) {
                            continue;
                        }

                        int lastRow = row.getValue().m_rowInd + row.getValue().m_numRows;
                        if (lastRow <= clickedCell.getRowIndex()) {
                            continue;
                        }

                        for (RowClickHandler currentHandler : m_rowClickHandlers) {
                            currentHandler.onRowClick(row.getKey(), clickedCell.getCellIndex());
                        }
                        break;
                    }
                }
            });
        }

        // Removal only drops the handler from the list. The table listener stays registered and
        // just has fewer handlers to call.
        m_rowClickHandlers.add(handler);
        return new HandlerRegistration()
        {
            @Override
            public void removeHandler()
            {
                m_rowClickHandlers.remove(handler);
            }
        };
    }

    /**
     * Adds a style to the given sub row of a row; sub rows skip the error row.
     */
    @Override
    public void addRowStyleName(String rowId, int subRow, String styleName)
    {
        // getSubRow skips the error row, so sub row 1 is the first row after the widget row that
        // is not the error row.
        m_table.getRowFormatter()
                .addStyleName(
                        getRowMetaData(rowId).m_rowInd + getSubRow(rowId, getRowMetaData(rowId), subRow),
                        styleName);
    }

    /**
     * Adds a style to every sub row of a row, but not to its error row.
     */
    @Override
    public void addStyleName(String rowId, String styleName)
    {
        // Example: with the error row second, a block at 4 with 3 rows styles rows 4 and 6 and
        // leaves row 5 alone.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        int numRows = getRowMetaData(rowId).m_numRows;
        for (int x = 0; x < numRows; x++) {
            if (getErrorRowOffset(rowId) != rowNum + x) {
                m_table.getRowFormatter().addStyleName(rowNum + x, styleName);
            }
        }
    }

    /**
     * Adds a style to a cell in the first sub row of a row.
     */
    @Override
    public void addStyleName(String rowId, int column, String styleName)
    {
        // Sub row 0 is the widget row.
        addStyleName(rowId, 0, column, styleName);
    }

    /**
     * Adds a style to a cell in the given sub row of a row; sub rows skip the error row.
     */
    @Override
    public void addStyleName(String rowId, int subRow, int column, String styleName)
    {
        // getSubRow throws IndexOutOfBoundsException when the sub row lies past the block.
        int rowNum = getRowMetaData(rowId).m_rowInd + getSubRow(rowId, getRowMetaData(rowId), subRow);
        m_table.getFlexCellFormatter().addStyleName(rowNum, column, styleName);
    }

    @Override
    public void clearAllErrors()
    {
        // Same offsets as getErrorRowOffset: the block's last row when LAST, otherwise the row
        // after its first.
        for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
            int errorRowOffset;
            if (m_errorRowLocation == ErrorRowLocation.LAST) {
                errorRowOffset = entry.getValue().m_rowInd + entry.getValue().m_numRows - 1;
            }
            else {
                errorRowOffset = entry.getValue().m_rowInd + 1;
            }
            // Emptying the panel also makes getErrorMessage return null for this row.
            entry.getValue().m_errorPanel.clear();
            m_table.getRowFormatter().addStyleName(errorRowOffset, NODISPLAY);
        }
    }

    @Override
    public void clearErrorMessage(String rowId)
    {
        int errorRowOffset;
        if (m_errorRowLocation == ErrorRowLocation.LAST) {
            errorRowOffset = getRowMetaData(rowId).m_rowInd + getRowMetaData(rowId).m_numRows - 1;
        }
        else {
            errorRowOffset = getRowMetaData(rowId).m_rowInd + 1;
        }
        HorizontalPanel hpanel = getRowMetaData(rowId).m_errorPanel;
        // Hides the error row and empties its panel. getRowMetaData throws for an unknown id.
        m_table.getRowFormatter().addStyleName(errorRowOffset, NODISPLAY);
        hpanel.clear();
    }

    @Override
    public boolean containsRow(String rowId)
    {
        return m_rowMap.containsKey(rowId);
    }

    @Override
    public void insertRowAfter(String afterRowId, String rowId, @NotNull Object... widgets)
    {
        // afterRowId must name an existing row, because its metadata is read without a null check.
        // A rowId already in use reaches the else branch, which throws before the table changes.
        RowMetaData afterRowMetaData = m_rowMap.get(afterRowId);
        RowMetaData rowMetaData = m_rowMap.get(rowId);
        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();

        // No widgets gives one blank cell, as in addRow.
        if (widgets.length == 0) {
            widgets = new Widget[] { new HTML() };
        }
        if (rowMetaData == null) {
            // The new block starts right after the whole block of afterRowId, including its error
            // and help rows.
            int insertionRow = afterRowMetaData.m_rowInd + afterRowMetaData.m_numRows;

            // shift the rows that follow the insertion point by the two rows about to be inserted
            for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
                RowMetaData metaData = entry.getValue();
                // The shift runs before the new metadata goes into the map, so the new block is
                // not moved by it.
                if (metaData.m_rowInd >= insertionRow) {
                    metaData.m_rowInd = metaData.m_rowInd + 2;
                }
            }
            HorizontalPanel errorPanel = new HorizontalPanel();
            rowMetaData = new RowMetaData(insertionRow, 2, errorPanel);
            m_rowMap.put(rowId, rowMetaData);
            // Same two-row layout as a new block in addRow: a widget row followed by a hidden
            // error row.
            m_table.insertRow(insertionRow);
            m_table.insertRow(insertionRow);
            m_table.getRowFormatter().setStyleName(insertionRow + 1, "errorRow");
            m_table.getRowFormatter().addStyleName(insertionRow + 1, NODISPLAY);
            errorPanel.addStyleName("form_diagnostic");
            errorPanel.getElement().setId(m_id + "-diag-" + insertionRow);
            m_table.setWidget(insertionRow + 1, 0, errorPanel);
            formatter.setColSpan(insertionRow + 1, 0, widgets.length);
            // Unlike addRow, this also accepts HasWidget objects and rejects anything else that is
            // not a widget with IllegalArgumentException. No inline help row is added here.
            for (int columnInd = 0; columnInd < widgets.length; columnInd++) {
                Object o = widgets[columnInd];
                Widget w = null;
                if (o instanceof Widget) {
                    w = (Widget) o;
                }
                else if (o instanceof HasWidget) {
                    w = ((HasWidget) o).getWidget();
                }
                else if (o instanceof IsWidget) {
                    w = ((IsWidget) o).asWidget();
                }
                else {
                    throw new IllegalArgumentException("Cannot cast column " + columnInd
                                                       + " in row with id \"" + rowId
                                                       + "\" to a widget.");
                }
                m_table.setWidget(insertionRow, columnInd, w);
                Element elem = w.getElement();
                if (StringUtil.isEmpty(elem.getId())) {
                    elem.setId(m_id + '_' + insertionRow + '_' + columnInd);
                }
                updateAlignment(insertionRow, columnInd);
            }
        }
        else {
            throw new IllegalArgumentException("Row with id \"" + rowId
                                               + "\" already exists in the table.");
        }
    }

    /**
     * @param rowToMove Moves the specified row down.  This method will not move the row down if it is already the
     *                  last row in the table.
     * @return true if move actually occurred. False otherwise.
     */
    @Override
    public boolean moveDown(String rowToMove)
    {
        RowMetaData rowMetaData = getRowMetaData(rowToMove);
        // The block already ends at the last table row, so nothing lies below to swap with.
        if (rowMetaData.m_rowInd + rowMetaData.m_numRows == m_table.getRowCount()) {
            return false;
        }

        // The block below is the one that starts exactly where this one ends.
        RowMetaData nextRowMetaData = getRowMetaData(rowMetaData.m_rowInd + rowMetaData.m_numRows);
        assert (nextRowMetaData != null);
        int afterNextRowNum = nextRowMetaData.m_rowInd + nextRowMetaData.m_numRows;
        // Example: block A at 0 with 2 rows, block B at 2 with 3 rows, so afterNextRowNum is 5.
        // Each pass inserts an empty row at 5, copies A's current first row into it and removes
        // that source. The removal pulls the rest up, so A's next row is again at index 0. After
        // two passes B sits at 0 to 2 and A at 3 to 4.
        for (int ctr = 0; ctr < rowMetaData.m_numRows; ctr++) {
            m_table.insertRow(afterNextRowNum);
            copyRow(rowMetaData.m_rowInd, afterNextRowNum);
            m_table.removeRow(rowMetaData.m_rowInd);
        }

        // The blocks trade places: A moves down by B's size and B moves up by A's size.
        rowMetaData.m_rowInd += nextRowMetaData.m_numRows;
        nextRowMetaData.m_rowInd -= rowMetaData.m_numRows;

        return true;
    }

    /**
     * @param rowToMove Moves the specified row up.  This method will not move the row up if it is already the
     *                  first row in the table.
     * @return true if move actually occurred. False otherwise.
     */
    @Override
    public boolean moveUp(String rowToMove)
    {
        RowMetaData rowMetaData = getRowMetaData(rowToMove);
        // Index 0 means no block lies above.
        if (rowMetaData.m_rowInd == 0) {
            return false;
        }

        // The block above is the one that ends where this one starts.
        RowMetaData prevRowMetaData = getPrevRowMetaData(rowMetaData.m_rowInd);
        // Works from the last row backwards. Each insert at the previous block's start pushes
        // everything down one, so this block's current last row sits at m_rowInd + m_numRows; it
        // is copied to the top and its old row removed. Example: P at 0 with 2 rows, A at 2 with 3
        // rows; three passes leave A at 0 to 2 and P at 3 to 4.
        for (int ctr = rowMetaData.m_numRows - 1; ctr >= 0; ctr--) {
            assert (prevRowMetaData != null);
            m_table.insertRow(prevRowMetaData.m_rowInd);
            copyRow(rowMetaData.m_rowInd + rowMetaData.m_numRows, prevRowMetaData.m_rowInd);
            m_table.removeRow(rowMetaData.m_rowInd + rowMetaData.m_numRows);
        }
        assert (prevRowMetaData != null);
        // A moves up by P's size and P moves down by A's size.
        rowMetaData.m_rowInd = rowMetaData.m_rowInd - prevRowMetaData.m_numRows;
        prevRowMetaData.m_rowInd += rowMetaData.m_numRows;

        return true;
    }

    @Override
    public void removeAllRows()
    {
        // Clears the map together with the table so no block indexes point at removed rows.
        m_table.removeAllRows();
        m_rowMap.clear();
    }

    @Override
    public void removeRow(String rowId)
    {
        RowMetaData rowData = m_rowMap.get(rowId);
        // Unknown ids are ignored.
        if (rowData == null) {
            return;
        }
        for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
            RowMetaData metaData = entry.getValue();
            // Blocks below move up by this block's size. This block's own start is not changed, so
            // the removal loop below still uses it.
            if (metaData.m_rowInd > rowData.m_rowInd) {
                metaData.m_rowInd -= rowData.m_numRows;
            }
        }
        m_rowMap.remove(rowId);
        // Removing at the same index numRows times deletes the whole block, since each removal
        // pulls the next row up.
        for (int ctr = 0; ctr < rowData.m_numRows; ctr++) {
            m_table.removeRow(rowData.m_rowInd);
        }
    }

    @Override
    public void removeRowStyleName(String rowId, int subRow, String styleName)
    {
        // Counterpart of addRowStyleName, using the same sub row translation.
        m_table.getRowFormatter()
                .removeStyleName(
                getRowMetaData(rowId).m_rowInd + getSubRow(rowId, getRowMetaData(rowId), subRow),
                styleName);
    }

    @Override
    public void removeStyleName(String rowId, String styleName)
    {
        // Removes the style from every sub row except the error row.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        int numRows = getRowMetaData(rowId).m_numRows;
        for (int x = 0; x < numRows; x++) {
            if (getErrorRowOffset(rowId) != rowNum + x) {
                m_table.getRowFormatter().removeStyleName(rowNum + x, styleName);
            }
        }
    }

    @Override
    public void toggleRowStyleName(String rowId, String styleName1, String styleName2)
    {
        // Swaps styleName1 and styleName2 on each row of the block, the error row included.
        // styleName1 is tested first, and rows with neither name stay unchanged.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        int numRows = getRowMetaData(rowId).m_numRows;
        for (int x = 0; x < numRows; x++) {
            int realOffset = rowNum + x;
            // The name sits between word boundaries in a regular expression, so it matches only as
            // a whole word. For example, form_help does not match inside form_help_hidden, because
            // the following underscore is a word character.
            if (m_table.getRowFormatter().getStyleName(realOffset).matches(".*\\b" + styleName1 + "\\b.*")) {
                m_table.getRowFormatter().removeStyleName(realOffset, styleName1);
                m_table.getRowFormatter().addStyleName(realOffset, styleName2);
            }
            else if (m_table.getRowFormatter().getStyleName(realOffset).matches(".*\\b" + styleName2 + "\\b.*")) {
                m_table.getRowFormatter().removeStyleName(realOffset, styleName2);
                m_table.getRowFormatter().addStyleName(realOffset, styleName1);
            }
        }
    }

    protected void addInlineHelpRow(final String rowId, String description, @Nullable UIObject w)
    {
        // Adds nothing when StringUtil.isEmpty reports the description empty.
        if (!StringUtil.isEmpty(description)) {
            // Only a target that accepts click handlers becomes a toggle. The help row itself is
            // added either way.
            if (w instanceof HasClickHandlers) {
                ((HasClickHandlers) w).addClickHandler(new ClickHandler()
                {
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        // Each click swaps the shown and hidden help classes on the rows of this
                        // block.
                        toggleRowStyleName(rowId, m_bundledResources.css().form_help(),
                                           m_bundledResources.css().form_help_hidden());
                    }
                });
                SpanElement span = w.getElement().getOwnerDocument().createSpanElement();

                // move the children of w into a span that carries the help cursor style
                NodeList<Node> children = w.getElement().getChildNodes();
                // Walking backwards and inserting each child first keeps the children in their
                // original order inside the span.
                for (int i = children.getLength() - 1; i >= 0; i--) {
                    Node child = children.getItem(i);
                    child.removeFromParent();
                    span.insertFirst(child);
                }
                // The span with the help cursor class now holds all of w's former direct children.
                span.addClassName(m_bundledResources.css().helpCursor());
                w.getElement().appendChild(span);
            }
            Label d = new Label(description);
            d.getElement().addClassName(m_bundledResources.css().form_help_label());
            // Re-enters addRow on the same id with a null description. The help text becomes a new
            // sub row in column 1 beside an empty label, and no further help row is made.
            this.addRow(rowId, new Label(), d);
            // After the insert the block has n rows, and n - 2 is the help row's sub row in both
            // layouts. With 3 rows and the error row second, sub row 1 maps past the error row to
            // 2. With the error row last, sub row 1 is already the help row.
            int helpRow = getRowMetaData(rowId).m_numRows - 2;
            // Help starts hidden until the target is clicked.
            addRowStyleName(rowId, helpRow, m_bundledResources.css().form_help_hidden());
        }
    }

    /**
     * Copies the data (widgets, styles, etc.) from the source row to the target row.  Note
     * that this does <em>not</em> change the rowMetaData in any way.
     *
     * @param sourceRow Source row to copy
     * @param targetRow Target row in which to place the copy of the source row.
     */
    private void copyRow(int sourceRow, int targetRow)
    {
        // Walks the source row's cells; setWidget creates the matching cells in the target row.
        int numCols = m_table.getCellCount(sourceRow);
        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        HTMLTable.RowFormatter rowFormatter = m_table.getRowFormatter();

        // The row's whole class list is carried over, noDisplay included.
        rowFormatter.setStyleName(targetRow, rowFormatter.getStyleName(sourceRow));
        for (int column = 0; column < numCols; column++) {
            m_table.setWidget(targetRow, column, m_table.getWidget(sourceRow, column));

            // copy the cell alignment directly through the td elements
            Element sourceTdElt = formatter.getElement(sourceRow, column);
            Element targetTdElt = formatter.getElement(targetRow, column);
            // Alignment is stored on the td as the align attribute and the verticalAlign style, so
            // it is read and written there.
            String halign = sourceTdElt.getAttribute("align");
            targetTdElt.setAttribute("align", halign);
            String valign = sourceTdElt.getStyle().getProperty("verticalAlign");
            targetTdElt.getStyle().setProperty("verticalAlign", valign);

            formatter.setStyleName(targetRow, column, formatter.getStyleName(sourceRow, column));
            // Column span is copied per cell so the error row keeps its width after a move.
            formatter.setColSpan(targetRow, column, formatter.getColSpan(sourceRow, column));
        }
    }

    /**
     * For the added rows to conform to the alignment properties of the columns.
     *
     * @param rowNum    the row number
     * @param columnInd the column number
     */
    private void updateAlignment(int rowNum, int columnInd)
    {
        // Columns with no default alignment are left untouched.
        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        HasHorizontalAlignment.HorizontalAlignmentConstant halign = m_columnHorizontalAlignment.get(columnInd);
        HasVerticalAlignment.VerticalAlignmentConstant valign = m_columnVerticalAlignment.get(columnInd);
        if (halign != null) {
            formatter.setHorizontalAlignment(rowNum, columnInd, halign);
        }
        if (valign != null) {
            formatter.setVerticalAlignment(rowNum, columnInd, valign);
        }
    }

    @Nullable
    @Override
    public String getErrorMessage(String rowId)
    {
        // Returns the text of the panel's first widget, which setErrorMessage always makes a
        // Label. Returns null when the panel is empty.
        HorizontalPanel hpanel = getRowMetaData(rowId).m_errorPanel;
        if (hpanel.getWidgetCount() > 0) {
            return ((HasText) hpanel.getWidget(0)).getText();
        }
        return null;
    }

    private int getErrorRowOffset(String rowId)
    {
        // SECOND puts the error row right after the widget row; any other location puts it at the
        // block's end.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        if (m_errorRowLocation == ErrorRowLocation.SECOND) {
            return rowNum + 1;
        }
        return rowNum + getRowMetaData(rowId).m_numRows - 1;
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Nullable
    private RowMetaData getPrevRowMetaData(int row)
    {
        // Finds the block ending exactly at row, which is the block directly above; null if there
        // is none.
        for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
            RowMetaData metaData = entry.getValue();
            if (metaData.m_rowInd + metaData.m_numRows == row) {
                return metaData;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public List<Widget> getRow(String rowId)
    {
        // Null for unknown ids. Only the widgets of the block's first sub row are returned.
        RowMetaData rowMetaData = m_rowMap.get(rowId);
        if (rowMetaData == null) {
            return null;
        }
        return getRow(getRowMetaData(rowId).m_rowInd);
    }

    /**
     * Returns the contents of the specified row, as a list of Widgets.
     */
    @NotNull
    private List<Widget> getRow(int rowNum)
    {
        List<Widget> row = new ArrayList<>();
        // Cells that hold no widget give null entries.
        int numCells = m_table.getCellCount(rowNum);
        for (int colNum = 0; colNum < numCells; ++colNum) {
            row.add(m_table.getWidget(rowNum, colNum));
        }

        return row;
    }


    @Override
    public Collection<String> getRowIds()
    {
        // Keying by start index sorts the ids into table order. The result is a view of this new
        // map, not of m_rowMap.
        Map<Integer, String> inverseRowMap = new TreeMap<>();
        for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
            inverseRowMap.put(entry.getValue().m_rowInd, entry.getKey());
        }
        return inverseRowMap.values();
    }

    @NotNull
    Map<String, RowMetaData> getRowMap()
    {
        // Returns the live map, so changes made through it alter this table's bookkeeping.
        return m_rowMap;
    }

    private RowMetaData getRowMetaData(String rowId)
    {
        RowMetaData rowMetaData = m_rowMap.get(rowId);
        if (rowMetaData == null) {
            // Unlike getRow and getWidget, an unknown id throws here.
            throw new IllegalArgumentException("No row with id \"" + rowId
                                               + "\" exists in the table.");
        }
        return rowMetaData;
    }

    @Nullable
    private RowMetaData getRowMetaData(int row)
    {
        // Finds the block starting at row, or null.
        for (Map.Entry<String, RowMetaData> entry : m_rowMap.entrySet()) {
            if (entry.getValue().m_rowInd == row) {
                return entry.getValue();
            }
        }
        return null;
    }

    String getStyleName(String rowId, int subRow, int column)
    {
        // Same sub row translation as the style setters.
        int rowNum = getRowMetaData(rowId).m_rowInd + getSubRow(rowId, getRowMetaData(rowId), subRow);
        return m_table.getFlexCellFormatter().getStyleName(rowNum, column);
    }

    /**
     * This function abstracts away the error row. Use this to translate from the sub row
     * the caller thinks of to where that row actually is.
     */
    private int getSubRow(String rowId, @NotNull RowMetaData metaData, int subRow)
    {
        // Example: error row second, block at 4 with 3 rows. Sub row 0 stays 0; sub row 1 lands on
        // row 5, the error row, and becomes 2; sub row 2 becomes 3 and throws. With the error row
        // last, at row 6, sub row 1 stays 1.
        if (subRow + metaData.m_rowInd >= getErrorRowOffset(rowId)) {
            ++subRow; // skip past error row
        }
        // The message reports the index after the error row adjustment.
        if (subRow >= metaData.m_numRows) {
            throw new IndexOutOfBoundsException("Row with id \"" + rowId + "\" has "
                                                + metaData.m_numRows + " rows; "
                                                + "requested subrow " + subRow);
        }
        return subRow;
    }

    @NotNull
    FlexTable getTable()
    {
        return m_table;
    }

    @NotNull
    @Override
    public Widget getWidget()
    {
        // The composite itself is the widget to place in a panel.
        return this;
    }

    @Nullable
    @Override
    public Widget getWidget(String rowId, int column)
    {
        return getWidget(rowId, 0, column);
    }

    @Nullable
    @Override
    public Widget getWidget(String rowId, int subRow, int column)
    {
        // Null for an unknown id, but a sub row past the block throws from getSubRow.
        RowMetaData metaData = m_rowMap.get(rowId);
        if (metaData == null) {
            return null;
        }
        int realSubRow = getSubRow(rowId, metaData, subRow);
        return m_table.getWidget(metaData.m_rowInd + realSubRow, column);
    }

    @Override
    public boolean isEmpty()
    {
        return m_rowMap.isEmpty();
    }

    @Override
    public void setColSpan(String rowId, int column, int span)
    {
        // Sub row 0 is the widget row, so this also resizes the error row.
        setColSpan(rowId, 0, column, span);
    }

    @Override
    public void setColSpan(String rowId, int subRow, int column, int span)
    {
        RowMetaData metaData = getRowMetaData(rowId);
        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        int realSubRow = getSubRow(rowId, metaData, subRow);
        // When the widget row changes, the error row's last cell, which holds the message panel,
        // grows or shrinks by the same amount. Example: the error cell spans 3, the cell spans 1
        // and the new span is 2, so the error cell becomes 4.
        if (realSubRow == 0) {
            int errorMessageCell = m_table.getCellCount(getErrorRowOffset(rowId)) - 1;
            int errorSpan = formatter.getColSpan(getErrorRowOffset(rowId), errorMessageCell);
            int cellSpan = formatter.getColSpan(metaData.m_rowInd, column);
            formatter.setColSpan(getErrorRowOffset(rowId), errorMessageCell, errorSpan + span - cellSpan);
        }
        formatter.setColSpan(metaData.m_rowInd + realSubRow, column, span);
    }

    @Override
    public void setColumnHorizontalAlignment(int column, HasHorizontalAlignment.HorizontalAlignmentConstant alignment)
    {
        m_columnHorizontalAlignment.put(column, alignment);
    }

    @Override
    public void setColumnVerticalAlignment(int column, HasVerticalAlignment.VerticalAlignmentConstant alignment)
    {
        m_columnVerticalAlignment.put(column, alignment);
    }

    @Override
    public void setErrorMessage(String rowId, String msg)
    {
        // Shows the error row and replaces any earlier message with one Label.
        HorizontalPanel hpanel = getRowMetaData(rowId).m_errorPanel;

        m_table.getRowFormatter().removeStyleName(getErrorRowOffset(rowId), NODISPLAY);
        hpanel.clear();
        hpanel.add(new Label(msg));
    }

    @Override
    public void setErrorRowIndent(String rowId, int indentLevel)
    {
        if (indentLevel < 0) {
            throw new IllegalArgumentException(indentLevel + " is not a valid value for indentLevel; "
                                               + "this argument to setErrorRowIndent must be a "
                                               + "non-negative integer.");
        }

        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        int errorRowOffset = getErrorRowOffset(rowId);
        int totalColumns;

        // One cell means no indent, with the panel cell spanning the whole row. Two cells mean a
        // spacer cell sits before the panel.
        if (m_table.getCellCount(errorRowOffset) == 1) {
            if (indentLevel == 0) {
                return; // Already 0 indention.
            }

            // Indents as wide as the row or wider are rejected.
            totalColumns = formatter.getColSpan(errorRowOffset, 0);
            if (totalColumns <= indentLevel) {
                throw new IllegalArgumentException("Row with id \"" + rowId + "\" has "
                                                   + totalColumns + " columns "
                                                   + "which is not greater than requested indent "
                                                   + indentLevel);
            }
            // The new empty cell becomes the spacer at index 0 and pushes the panel to index 1.
            m_table.insertCell(errorRowOffset, 0);
        }
        else {
            // The total width is the sum of the spacer and panel spans.
            totalColumns = formatter.getColSpan(errorRowOffset, 0) + formatter.getColSpan(errorRowOffset, 1);
            if (totalColumns <= indentLevel) {
                throw new IllegalArgumentException("Row with id \"" + rowId + "\" has "
                                                   + totalColumns + " columns "
                                                   + "which is not greater than requested indent "
                                                   + indentLevel);
            }

            // Indent 0 drops the spacer and gives its width back to the panel cell.
            if (indentLevel == 0) {
                m_table.removeCell(errorRowOffset, 0);
                formatter.setColSpan(errorRowOffset, 0, totalColumns);
                return;
            }
        }

        // Example: width 3 and indent 1 give a spacer of 1 and a panel of 2.
        formatter.setColSpan(errorRowOffset, 0, indentLevel);
        formatter.setColSpan(errorRowOffset, 1, totalColumns - indentLevel);
    }

    @Override
    public void setErrorRowLocation(ErrorRowLocation location)
    {
        // Applies to existing blocks as well as later ones, since the offsets are computed from
        // this field at each call.
        m_errorRowLocation = location;
    }

    @Override
    public void setId(String id)
    {
        // Only ids assigned after this call use the new prefix.
        m_id = id;
        m_table.getElement().setId(m_id + "-table");
    }

    @Override
    public void setRowVerticalAlignment(String rowId, HasVerticalAlignment.VerticalAlignmentConstant alignment)
    {
        // Only the cells of the block's first sub row are changed.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        for (int colInd = 0; colInd < m_table.getCellCount(rowNum); colInd++) {
            m_table.getFlexCellFormatter().setVerticalAlignment(rowNum, colInd, alignment);
        }
    }

    @Override
    public void setRowVisible(String rowId, boolean visible)
    {
        int rowNum = getRowMetaData(rowId).m_rowInd;
        int numRows = getRowMetaData(rowId).m_numRows;
        // The error row is left out of the loop and handled separately below.
        int errorRowOffset = getErrorRowOffset(rowId);

        for (int x = 0; x < numRows; x++) {
            if (errorRowOffset != rowNum + x) {
                if (visible) {
                    m_table.getRowFormatter().removeStyleName(rowNum + x, NODISPLAY);
                }
                else {
                    m_table.getRowFormatter().addStyleName(rowNum + x, NODISPLAY);
                }
            }
        }

        // The error row reappears only when it holds a message.
        if (visible) {
            if (StringUtil.isEmpty(getErrorMessage(rowId))) {
                // Only show the error row if there's an error message.
                m_table.getRowFormatter().addStyleName(errorRowOffset, NODISPLAY);
            }
            else {
                m_table.getRowFormatter().removeStyleName(errorRowOffset, NODISPLAY);
            }
        }
        else {
            m_table.getRowFormatter().addStyleName(errorRowOffset, NODISPLAY);
        }
    }

    @Override
    public void setStyleName(String rowId, String styleName)
    {
        // Replaces the class list on each sub row except the error row. noDisplay is added back
        // where present so hidden rows stay hidden, but other classes on those rows, such as help
        // classes, are replaced.
        int rowNum = getRowMetaData(rowId).m_rowInd;
        int numRows = getRowMetaData(rowId).m_numRows;
        for (int x = 0; x < numRows; x++) {
            int realOffset = rowNum + x;
            if (realOffset != getErrorRowOffset(rowId)) {
                if (m_table.getRowFormatter().getStyleName(realOffset).contains(NODISPLAY)) {
                    m_table.getRowFormatter().setStyleName(realOffset, styleName);
                    m_table.getRowFormatter().addStyleName(realOffset, NODISPLAY);
                }
                else {
                    m_table.getRowFormatter().setStyleName(realOffset, styleName);
                }
            }
        }
    }

    /**
     * Sets the style of a cell in the first sub row of a row.
     */
    @Override
    public void setStyleName(String rowId, int column, String styleName)
    {
        // Sub row 0 is the widget row.
        setStyleName(rowId, 0, column, styleName);
    }

    /**
     * Sets the style of a cell in the given sub row of a row; sub rows skip the error row.
     */
    @Override
    public void setStyleName(String rowId, int subRow, int column, String styleName)
    {
        // Sets the cell's full class list, replacing any earlier cell classes.
        int rowNum = getRowMetaData(rowId).m_rowInd + getSubRow(rowId, getRowMetaData(rowId), subRow);
        m_table.getFlexCellFormatter().setStyleName(rowNum, column, styleName);
    }

    /**
     * Bookkeeping for one row id: the block's first table index, how many table rows it spans with
     * the error row included, and the panel that shows its message.
     */
    static class RowMetaData
    {
        public int m_rowInd;  // Used internally by FormTableImpl, but not to be used by subclasses.
        public       int m_numRows;  // Used internally by FormTableImpl, but not to be used by subclasses.
        /**
         * Panel inside the error row's last cell; setErrorMessage fills it and the clear methods
         * empty it.
         */
        public HorizontalPanel m_errorPanel;

        RowMetaData(int rowInd, int numRows, HorizontalPanel errorPanel)
        {
            m_rowInd = rowInd;
            m_numRows = numRows;
            m_errorPanel = errorPanel;
        }

        /**
         * Equality and hashing use only the index and row count, not the panel.
         */
        @Override
        public boolean equals(Object right)
        {
            if (!(right instanceof RowMetaData)) {
                return false;
            }

            RowMetaData r = (RowMetaData) right;
            return m_rowInd == r.m_rowInd &&
                   m_numRows == r.m_numRows;
        }

        @Override
        public int hashCode()
        {
            // Example: index 2 with 3 rows hashes to 65.
            return 31 * m_rowInd + m_numRows;
        }
    }
}
