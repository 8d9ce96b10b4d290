/*
 * Serializes each formElement child of a form builder tag back into XML text, then emits generated
 * Java that hands that text to the form builder at runtime. parse checks every child's namespace
 * and local name and passes it to writeElement, which rebuilds the element's tags and parameter
 * children, escapes the result into a Java string literal, and adds an addRowWithXmlWidget
 * statement followed by one addRowStyleName statement per style. Errors from writeElement are
 * logged as a warning and then rethrown.
 */
package com.ralvibex.commander.gwt.client.uibinder.elementparsers;

import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.uibinder.elementparsers.ElementParser;
import com.google.gwt.uibinder.rebind.FieldWriter;
import com.google.gwt.uibinder.rebind.UiBinderWriter;
import com.google.gwt.uibinder.rebind.XMLElement;
import com.google.gwt.uibinder.rebind.model.OwnerField;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for the formElement children of a form builder in uiBinder.
 *
 */
public class FormBuilderParser implements ElementParser {
    /**
     * formBuilderWidgetField is the generated-code name of the form builder widget. It is pasted
     * into every statement that writeElement emits.
     */
    public void parse(@NotNull XMLElement root, String formBuilderWidgetField, JClassType ownerClass, @NotNull UiBinderWriter writer) throws UnableToCompleteException {
        for (XMLElement e : root.consumeChildElements()) {
            // Only elements in the commander UiBinder namespace are accepted, and die stops
            // generation for any other child.
            if (!e.getNamespaceUri().equals("urn:ui:com.ralvibex.commander.gwt.uibinder")) {
                writer.die(e, "%s is from namespace %s, not %s", e, e.getNamespaceUri(), "urn:ui:com.ralvibex.commander.gwt.uibinder");
            }

            if (!e.getLocalName().equals("formElement")) {
                writer.die(e, "%s [%s] is not %s", e.getLocalName(), e, "formElement");
            }

            // If writeElement fails, this block logs a warning with the full stack trace and then
            // rethrows, so the whole UiBinder generation still fails.
            try {
                writeElement(e, formBuilderWidgetField, writer);
            } catch (UnableToCompleteException x) {
                ByteArrayOutputStream trace = new ByteArrayOutputStream();
                // The PrintWriter auto-flushes, so the trace is in the buffer before toString
                // reads it.
                x.printStackTrace(new PrintWriter(trace, true));
                writer.warn(x.getMessage() + ": " + trace.toString());
                throw x;
            }
        }
    }

    /**
     * Grabs the widget and each of its statically set parameters, then
     * escapes it (so it can become a Java string literal) and writes it into
     * the template along with the statement that will construct and add it.
     * 
     * @param element element
     * @param formBuilderWidgetField form builder widget field
     * @param writer writer
     * @throws UnableToCompleteException exception
     */
    private void writeElement(@NotNull XMLElement element, String formBuilderWidgetField, @NotNull UiBinderWriter writer) throws UnableToCompleteException {
        StringBuilder sb = new StringBuilder();
        if (!element.getLocalName().equals("formElement")) {
            writer.die(element, "%s [%s] is not %s", element.getLocalName(), element, "formElement");
        }

        String fieldName = null;
        FieldWriter fieldWriter = null;
        OwnerField field = null;
        // The style names are read before the opening tag is consumed. They are used only after
        // the row statement has been emitted.
        String[] rowStyles = element.consumeStringArrayAttribute("addStyleNames");

        // A ui:field attribute registers a field of type IsWidget under that name, so the owner
        // class can reach the created row widget.
        if (element.hasAttribute(writer.getUiFieldAttributeName())) {
            fieldName = element.consumeRawAttribute(writer.getUiFieldAttributeName());
            String acceptable = "com.google.gwt.user.client.ui.IsWidget";
            JClassType fieldType = writer.getOracle().findType(acceptable);
            if (fieldType == null) {
                writer.die(element, "Type oracle couldn't find %s!", acceptable);
            }
            fieldWriter = writer.getFieldManager().registerField(fieldType, fieldName);

            field = writer.getOwnerClass().getUiField(fieldName);

            // If the owner declares this ui field and does not provide it, the field starts as
            // null. Its value is assigned later from the return value of addRowWithXmlWidget.
            if (field != null && !field.isProvided()) {
                fieldWriter.setInitializer("null");
            }
        }
        sb.append(element.consumeOpeningTag());

        // Add declarations of the xmlns:whatever for this element so that
        // it can be successfully parsed when re-inflated into a widget
        sb.insert(sb.lastIndexOf(">"), String.format(" xmlns:%s=\"%s\"", element.getPrefix(), element.getNamespaceUri()));

        // The interpreter returns true for every child, so all child elements are consumed as
        // parameters.
        @SuppressWarnings("model-unchecked")
        Collection<XMLElement> parameters = element.consumeChildElements(new XMLElement.Interpreter<Boolean>() {
            @Override
            @NotNull
            public Boolean interpretElement(XMLElement elem) throws UnableToCompleteException {
                return true;
            }
        });

        // The map is keyed by the parameter's local name. A repeated name keeps its last value.
        Map<String, String> parameterValues = new TreeMap<String, String>();
        for (XMLElement parameter : parameters) {
            sb.append(parameter.consumeOpeningTag());
            // Nested elements are serialized recursively by this same interpreter: opening tag,
            // escaped inner text, closing tag. For example, <a>x<b>y</b></a> becomes "x<b>y</b>"
            // inside a.
            String innerText = parameter.consumeInnerTextEscapedAsHtmlStringLiteral(new XMLElement.Interpreter<String>() {
                @Override
                public String interpretElement(@NotNull XMLElement elem) throws UnableToCompleteException {
                    String s = elem.consumeOpeningTag();
                    s += elem.consumeInnerTextEscapedAsHtmlStringLiteral(this);
                    s += elem.getClosingTag();
                    return s;
                }
            });
            sb.append(innerText);
            // The stored value is the escaped inner text. The "property" entry later names the row
            // for addRowStyleName.
            parameterValues.put(parameter.getLocalName(), innerText);
            sb.append(parameter.getClosingTag());
        }
        sb.append(element.getClosingTag());
        // The rebuilt XML is escaped so it can sit between the quotes of the generated call.
        String escaped = UiBinderWriter.escapeTextForJavaStringLiteral(sb.toString());

        if (field != null && !field.isProvided()) {
            // With ui:field="name" and builder field f, this emits owner.name =
            // f.addRowWithXmlWidget("...", null);.
            writer.addStatement("owner.%s = %s.addRowWithXmlWidget(\"%s\", null);",  fieldWriter.getName(), formBuilderWidgetField, escaped);
        } else {
            // This passes null when there was no ui:field, and the registered field's next
            // reference otherwise.
            writer.addStatement("%s.addRowWithXmlWidget(\"%s\", %s);", formBuilderWidgetField, escaped, fieldWriter == null? "null" : fieldWriter.getNextReference());
        }

        // One statement is emitted per style name, always for row 0. The style text is inserted
        // unquoted, and a missing "property" child yields null.
        for (String s : rowStyles) {
            writer.addStatement("%s.addRowStyleName(\"%s\", 0, %s);", formBuilderWidgetField, parameterValues.get("property"), s);
        }
    }
}
