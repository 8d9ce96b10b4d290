/*
 * Registers one digester rule that matches a credential element and what lies under it. The rule
 * collects the text of the credentialName, userName and password children. When the credential
 * element itself ends, it adds a runtime credential to the collection on top of the digester
 * stack. The password is encrypted together with the user name, and the collected values are
 * cleared after each credential.
 */
package com.ralvibex.commander.api;

import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.RuntimeCredentialImpl;
import com.ralvibex.util.AbstractRuleSet;

import java.util.Collection;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.Rule;
import org.jetbrains.annotations.NotNull;

/**
 * Digester rules that make a runtime credential of each credential element, from its
 * credentialName, userName and password, which it keeps encrypted.
 */
public class RuntimeCredentialRuleSet extends AbstractRuleSet {
    @NotNull private final PasswordCrypter m_passwordCrypter;

    public RuntimeCredentialRuleSet(@NotNull PasswordCrypter passwordCrypter) {
        m_passwordCrypter = passwordCrypter;
    }

    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        // A single rule instance keeps its three fields between the body and end calls, so they
        // carry one credential's values until the end of that credential clears them.
        digester.addRule(".*/credential/?.*", new Rule() {
            private String m_name;
            private String m_userName;
            private String m_password;

            @Override
            public void body(String namespace, String name, String text) {
                if ("credentialName".equals(name)) {
                    m_name = text;
                } else if ("userName".equals(name)) {
                    m_userName = text;
                } else if ("password".equals(name)) {
                    m_password = text;
                }
            }

            @Override
            public void end(String namespace, String name) {
                if ("credential".equals(name)) {
                    Collection<Object> credentials = getDigester().peek();
                    // A missing name becomes empty. A missing password stays null and is not
                    // encrypted. A missing user name is passed to the encryption as an empty
                    // string but kept as null in the credential.
                    credentials.add(new RuntimeCredentialImpl(m_name == null ? "" : m_name, m_userName, m_password == null
                            ? null : m_passwordCrypter.encrypt(m_userName == null ? "" : m_userName, m_password)));
                    // The reset keeps a value from one credential out of the next; a later
                    // credential without a password gets null, not the earlier password.
                    m_name = m_userName = m_password = null;
                }
            }
        });
    }
}
