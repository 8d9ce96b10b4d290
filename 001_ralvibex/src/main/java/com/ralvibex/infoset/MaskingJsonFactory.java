package com.ralvibex.infoset;

import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.MappingJsonFactory;

/**
 * The JSON factory for documents handed on as text inside other documents, such as a script's
 * parameters passed as a request argument: besides what JSON must escape, it masks the characters
 * that markup or script source would read ("&lt;", "&gt;", "&amp;", "'", "$") as "\\uXXXX"
 * escapes, which JSON readers turn back into the same characters.
 */
public class MaskingJsonFactory extends MappingJsonFactory {
    public MaskingJsonFactory() {
        setCharacterEscapes(new CharacterEscapes() {
            private final int[] m_escapes = standardAsciiEscapesForJSON();

            {
                for (char masked : "<>&'$".toCharArray()) {
                    m_escapes[masked] = ESCAPE_STANDARD;
                }
            }

            @Override
            public int[] getEscapeCodesForAscii() {
                return m_escapes;
            }

            @Override
            public SerializableString getEscapeSequence(int ch) {
                return null;
            }
        });
    }
}
