package com.ralvibex.security;

import com.ralvibex.domain.User;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders users by their directory, in the order directories are asked in, then by name ignoring
 * case.
 */
public class UserComparator implements Comparator<User> {
    @NotNull private final DirectoryManager m_directoryManager;

    public UserComparator(@NotNull DirectoryManager directoryManager) {
        m_directoryManager = directoryManager;
    }

    @Override
    public int compare(@NotNull User first, @NotNull User second) {
        int order = Integer.compare(m_directoryManager.getPosition(first.getProviderName()),
                m_directoryManager.getPosition(second.getProviderName()));
        return order != 0 ? order : String.CASE_INSENSITIVE_ORDER.compare(first.getName(), second.getName());
    }
}
