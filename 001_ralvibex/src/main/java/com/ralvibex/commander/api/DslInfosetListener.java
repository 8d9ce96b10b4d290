package com.ralvibex.commander.api;

import com.ralvibex.domain.Acl;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetEvent;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.Pair;
import com.ralvibex.util.StringUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.regex.Pattern;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NotThreadSafe
public class DslInfosetListener extends DefaultInfosetListener {

    private static final Log log = LogFactory.getLog(DslInfosetListener.class);

    @NonNls
    private static final String INDENT = "  ";

    @NonNls
    private static final ImmutableSet<String> EXCLUDED_PROPERTIES =
            ImmutableSet.<String>builder()
                    .add("createTime")
                    .add("lastModifiedBy")
                    .add("modifyTime")
                    .add("owner")
                    .add("counter")
                    .add("statistical")
                    .add("tracked")
                    .build();

    private final Writer m_output;
    private String m_indent;
    private boolean m_handledInObjectBegin;

    public DslInfosetListener(@NotNull Writer output) {
        m_indent = "";
        m_output = output;
    }

    @Override
    @Nullable
    public <T> T acceptObject(@NotNull InfosetContext infosetContext, @NotNull T object,
                            @NotNull @NonNls String name) throws InterruptedException {
        if (object instanceof Acl) {
            return null;
        }
        return super.acceptObject(infosetContext, object, name);
    }

    @NotNull
    @Override
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext infosetContext, @NotNull Object object,
                                               @NotNull @NonNls String name, @Nullable T valueIn)
            throws InterruptedException {
        if (EXCLUDED_PROPERTIES.contains(name)) {
            return new Pair<Boolean, T>(false, null);
        }
        if (name.endsWith("Id")) {
            return new Pair<Boolean, T>(false, null);
        }
        return super.acceptProperty(infosetContext, object, name, valueIn);
    }

    @Override
    public void onEvent(@NotNull InfosetContext infosetContext, @NotNull InfosetEvent event)
            throws InterruptedException {
        super.onEvent(infosetContext, event);
        if (event.isUnwrap()) {
            return;
        }
        try {
            Object object = event.getObject();
            switch (event.getType()) {
                case OBJECT_BEGIN:
                    if (object instanceof PropertySheet) {
                        return;
                    }
                    if (object instanceof StringProperty) {
                        StringProperty property = (StringProperty)object;
                        String name = property.getName();
                        // Properties named like plain Groovy identifiers are written as simple assignments
                        if (GROOVY_IDENTIFIER_PATTERN.matcher(name).matches() && !GROOVY_KEYWORDS.contains(name)) {
                            String value = StringUtil.nullToEmpty(property.getValue());
                            m_output.append(m_indent).append(name).append(" = '''").append(value).append("'''").append(StringUtil.EOL);
                            m_handledInObjectBegin = true;
                            return;
                        }
                    }
                    m_output.append(StringUtil.EOL).append(m_indent).append(event.getName()).append("() {");
                    m_output.append(StringUtil.EOL);
                    increaseIndent();
                    return;
                case PROPERTY_BODY:
                    if (m_handledInObjectBegin) {
                        return;
                    }
                    CharSequence value = ESCAPE_PATTERN.matcher(Strings.nullToEmpty(event.getValue())).replaceAll("\\\\\\\\");
                    m_output.append(m_indent).append(event.getName()).append(" = '''")
                            .append(value).append("'''").append(StringUtil.EOL);
                    return;
                case OBJECT_END:
                    if (m_handledInObjectBegin) {
                        m_handledInObjectBegin = false;
                        return;
                    }
                    if (object instanceof PropertySheet) {
                        return;
                    }
                    decreaseIndent();
                    m_output.append(m_indent).append("}").append(StringUtil.EOL);
                    return;
                default:
                    return;
            }
        }
        catch (IOException e) {
            log.error(e);
            throw EcException.code(ErrorCodes.IOException)
                    .cause(e)
                    .message("Can't write XML: %s", e.getMessage())
                    .build();
        }
    }

    void decreaseIndent() {
        m_indent = m_indent.substring(0, m_indent.length() - INDENT.length());
    }

    void increaseIndent() {
        m_indent += INDENT;
    }

    private static final Pattern GROOVY_IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*");

    private static final Collection<String> GROOVY_KEYWORDS =
            ImmutableSet.<String>builder()
                    .add("as")
                    .add("assert")
                    .add("break")
                    .add("case")
                    .add("catch")
                    .add("class")
                    .add("const")
                    .add("continue")
                    .add("def")
                    .add("default")
                    .add("do")
                    .add("else")
                    .add("enum")
                    .add("extends")
                    .add("false")
                    .add("finally")
                    .add("for")
                    .add("goto")
                    .add("if")
                    .add("implements")
                    .add("import")
                    .add("in")
                    .add("instanceof")
                    .add("interface")
                    .add("new")
                    .add("null")
                    .add("package")
                    .add("return")
                    .add("super")
                    .add("switch")
                    .add("this")
                    .add("throw")
                    .add("throws")
                    .add("trait")
                    .add("true")
                    .add("try")
                    .add("value")
                    .add("while")
                    .build();

    private static final Pattern ESCAPE_PATTERN = Pattern.compile("\\\\");
}
