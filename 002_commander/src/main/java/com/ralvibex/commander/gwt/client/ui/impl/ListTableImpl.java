package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.ui.BundledStyles;
import com.ralvibex.commander.gwt.client.ui.ListTable;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Standard list/table used in all the pages to display data.
 */
public class ListTableImpl extends Composite implements ListTable {
    /**
     * Use this text to display an empty table message.
     */
    public static final String EMPTY_TABLE_MESSAGE = "Currently, there are no records to display in this list.";

    /** Use this header for the actions column. */
    public static final String ACTIONS_HEADER = "Actions";

    public static final String ACTION_LIST_SEPARATOR = "|";

    private String m_idPrefix;
    /** Main list/table. */
    @NotNull
    private final FlexTable m_table;

    /** Row count. */
    private int m_rowCount;

    /**
     * Names of the rows.
     */
    private Map<String, Integer> m_rowNames;
    @NotNull
    private final Map<Integer, HasHorizontalAlignment.HorizontalAlignmentConstant> m_columnHorizontalAlignment;
    private final BundledStyles m_styles;

    public ListTableImpl(BundledStyles styles, String idPrefix) {
        m_idPrefix = idPrefix;
        m_rowNames = new HashMap<String, Integer>();
        m_columnHorizontalAlignment = new HashMap<Integer, HasHorizontalAlignment.HorizontalAlignmentConstant>();

        m_styles = styles;
        m_table = new FlexTable();
        initWidget(m_table);
        m_table.setWidth("100%");
        m_table.setCellSpacing(0);
        m_table.getElement().setId(m_idPrefix + "-table");
        // A new table starts by showing the empty-list message in row 0.
        reset();
    }

    @Override
    public void addHeaderRow(String... headerTitles) {
        addHeaderRow(false, headerTitles);
    }

    /**
     * Clears the table and adds the header row. The headerTitles give the text
     * for each header, optionally followed by the actions column header.
     */
    @Override
    public void addHeaderRow(boolean useActionCol, @NotNull String... headerTitles) {
        // Removes data rows, row names and the empty message before writing row 0.
        clear();

        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();

        int col = 0;
        for (String headerTitle : headerTitles) {
            Label header = new Label(headerTitle);
            m_table.setWidget(0, col, header);

            formatter.addStyleName(0, col, m_styles.headerRow());

            col++;
        }

        if (useActionCol) {
            Label actionsHeader = new Label(ACTIONS_HEADER);
            m_table.setWidget(0, col, actionsHeader);
            formatter.addStyleName(0, col, m_styles.headerRow());
            formatter.setHorizontalAlignment(0, col, HasHorizontalAlignment.ALIGN_RIGHT);
            // Cells later placed in this column are right-aligned as well.
            setColumnHorizontalAlignment(col, HasHorizontalAlignment.ALIGN_RIGHT);
        }
    }

    /**
     * Adds the widgets to the next row.
     *
     * @param widgets Widgets to add to row.
     */
    @Override
    public void addRow(Widget... widgets) {
        addRow("", widgets);
    }

    @Override
    public void addRow(String rowName, Widget... widgets) {
        // The new row index is the table's current row count, so after addHeaderRow the first data
        // row is 1.
        int row = m_table.getRowCount();

        // isEmpty uses this counter rather than the table's row count, which also includes the
        // header or empty-message row.
        m_rowCount++;

        // Add the row name if possible.
        if (!StringUtil.isEmpty(rowName)) {
            // Rows added with an empty name cannot be reached by name. A repeated name now points
            // to the newer row.
            m_rowNames.put(rowName, row);
        }

        setRow(row, widgets);
    }


    /**
     * Removes all the rows in the list table.
     * <p/>
     * <p/>Row count is reset to 0 as well.</p>
     */
    @Override
    public void clear() {
        m_rowCount = 0;
        m_rowNames.clear();
        m_table.removeAllRows();
    }

    /**
     * Clear and sets a empty message for the list.
     */
    @Override
    public void reset() {
        clear();

        Label emptyMessage = new Label(EMPTY_TABLE_MESSAGE);
        emptyMessage.getElement().setId(m_idPrefix + "_emptyMsg");
        m_table.setWidget(0, 0, emptyMessage);
        m_table.getFlexCellFormatter().addStyleName(0, 0, m_styles.emptyTable());

    }

    private void updateAlignment(int rowNum, int columnInd) {
        HasHorizontalAlignment.HorizontalAlignmentConstant halign = m_columnHorizontalAlignment.get(columnInd);
        if (halign != null) {
            m_table.getFlexCellFormatter().setHorizontalAlignment(rowNum, columnInd, halign);
        }
    }

    /**
     * Gets the cell count for the given row of the table.
     */
    @Override
    public int getCellCount(int row) {
        return m_table.getCellCount(row);
    }

    @Override
    public int getRowCount() {
        return m_table.getRowCount();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getRowNames() {
        return m_rowNames;
    }

    @Override
    public Widget getWidget(int row, int column) {
        return m_table.getWidget(row, column);
    }

    /**
     * Checks if there data in this list.
     */
    @Override
    public boolean isEmpty() {
        return m_rowCount == 0;
    }

    @Override
    public void setCell(String rowName, int col, @NotNull Widget widget) {
        // An unknown row name is ignored.
        Integer row = m_rowNames.get(rowName);
        if (row != null) {
            setCell(row.intValue(), col, widget);
        }
    }

    /** Set the widget for the cell in the row/col. */
    private void setCell(int row, int col, @NotNull Widget widget) {
        // Ids take the form prefix_row_col, e.g. "jobs_2_1".
        widget.getElement().setId(m_idPrefix + "_" + row + "_" + col);
        m_table.setWidget(row, col, widget);

        // Manage the row color.
        String rowStyle = row % 2 == 0 ? m_styles.evenRow() : m_styles.oddRow();

        FlexTable.FlexCellFormatter formatter = m_table.getFlexCellFormatter();
        // Style and alignment are applied only the first time a cell is set, so later alignment
        // changes leave existing cells as they are.
        if (!formatter.getStyleName(row, col).contains(rowStyle)) {
            formatter.addStyleName(row, col, rowStyle);
            updateAlignment(row, col);
        }
    }

    @Override
    public void setColumnHorizontalAlignment(int column, HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {
        // Alignments survive clear and reset, and apply to cells set afterwards.
        m_columnHorizontalAlignment.put(column, alignment);
    }

    @Override
    public void setIdPrefix(String idPrefix) {
        m_idPrefix = idPrefix;
        m_table.getElement().setId(m_idPrefix + "-table");

    }

    @Override
    public void setRow(String rowName, Widget... widgets) {
        Integer row = m_rowNames.get(rowName);
        if (row != null) {
            setRow(row.intValue(), widgets);
        }
    }

    /** Sets the cells in the row to the widgets. */
    private void setRow(int row, @NotNull Widget... widgets) {
        // Widgets fill columns from 0; cells beyond the last widget keep their earlier content.
        int col = 0;
        for (Widget widget : widgets) {
            setCell(row, col, widget);
            col++;
        }
    }
}
