/*
 * Pairs a check box with a Hidden field, so a form submits one of two caller-chosen strings in
 * place of a boolean. The Hidden field holds the value. Ticking the box calls setValue with the
 * matching string, and setValue keeps the tick in step when the string changes. String
 * value-change events come only from setValue, when asked for and when the stored string differs;
 * clicks on the box always ask for them.
 */
package com.ralvibex.commander.gwt.client.ui.impl;

import com.ralvibex.commander.gwt.client.ui.CustomValueCheckBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.jetbrains.annotations.NotNull;

public class CustomValueCheckBoxImpl
    extends Composite
    implements
        CustomValueCheckBox
{

    //**************************************************************************
    //
    // Private Members
    //
    //**************************************************************************

    private final String m_checkedValue;
    private final String m_uncheckedValue;

    private CheckBox m_checkBox;
    private Hidden m_hidden;

    private String m_id;

    //**************************************************************************
    //
    // Constructors
    //
    //**************************************************************************

    public CustomValueCheckBoxImpl(String checkedValue, String uncheckedValue)
    {
        this(checkedValue, uncheckedValue, false);
    }

    public CustomValueCheckBoxImpl(String checkedValue, String uncheckedValue,
            boolean initiallyChecked)
    {
        m_checkedValue = checkedValue;
        m_uncheckedValue = uncheckedValue;

        HorizontalPanel hpanel = new HorizontalPanel();

        initWidget(hpanel);

        m_checkBox = new CheckBox();
        // A tick or untick is turned into the matching string and passed on with events on, so
        // String listeners learn of user clicks.
        m_checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {

            @Override
            public void onValueChange(@NotNull ValueChangeEvent<Boolean> event)
            {
                setValue(event.getValue() ? m_checkedValue : m_uncheckedValue, true);
            }

        });

        m_hidden = new Hidden();
        // The editor starts unticked and holds the unchecked string, so setInitiallyChecked below
        // changes nothing when given false.
        m_hidden.setValue(uncheckedValue);

        m_checkBox.setValue(false);

        hpanel.add(m_checkBox);
        hpanel.add(m_hidden);

        // Given true, the box changes state, so its handler runs and stores the checked string.
        setInitiallyChecked(initiallyChecked);
    }
    //**************************************************************************
    //
    // Public Methods
    //
    //**************************************************************************

    public HandlerRegistration addValueChangeHandler(
            ValueChangeHandler<String> handler)
    {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    public String getCheckedValue()
    {
        return m_checkedValue;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_hidden.getName();
    }

    public String getUncheckedValue()
    {
        return m_uncheckedValue;
    }

    public String getValue()
    {
        return m_hidden.getValue();
    }

    public @NotNull Widget getWidget()
    {
        return this;
    }

    public boolean isEnabled()
    {
        return m_checkBox.isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        m_checkBox.setEnabled(enabled);
    }

    public void setId(String id)
    {
        m_id = id;
        // The ID goes on the composite's own element, while the name goes on the hidden field.
        this.getElement().setId(m_id);
    }

    public void setInitiallyChecked(boolean initiallyChecked)
    {
        // Events are requested, so a real change updates the stored string through the box's
        // handler.
        m_checkBox.setValue(initiallyChecked, true);
    }

    public void setName(String name)
    {
        m_hidden.setName(name);
    }

    public void setValue(@NotNull String value)
    {
        setValue(value, false);
    }

    public void setValue(@NotNull String value, boolean fireEvents)
    {
        String oldValue = m_hidden.getValue();
        // The box is untouched when the string is unchanged. It is set without events, so a call
        // from its own handler only repeats the current tick and does not loop. A string matching
        // neither value unticks the box: with yes and no, setValue("maybe") stores maybe and
        // leaves the box unticked.
        if (!oldValue.equals(value)) {
            m_checkBox.setValue(value.equals(m_checkedValue));
        }
        m_hidden.setValue(value);
        if (fireEvents) {
            ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
        }
    }

}
