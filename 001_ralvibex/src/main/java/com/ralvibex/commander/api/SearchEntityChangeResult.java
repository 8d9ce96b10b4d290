/*
 * Holds one search hit, a path with an optional entity type and id, exposed as Infoset properties.
 * Equality and hash code use only path and type, so results that differ only by entity id collapse
 * into one inside a set.
 */
package com.ralvibex.commander.api;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.util.ToString;
import com.ralvibex.util.ToStringSupport;
import com.google.common.base.Objects;

import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of SearchEntityChangeOperation.
 */
@InfosetType(name = "objectChanges", description = "Represents search entity change result.")
public class SearchEntityChangeResult extends ToStringSupport {

	private String m_path;
	private @NonNls String m_entityType;
	private UUID m_entityId;
	
	/**
	 * Leaves every field null for callers that fill them through the setters.
	 */
	public SearchEntityChangeResult(){
	}
	
    public SearchEntityChangeResult(@NonNls String path, 
    		@Nullable String entityType, 
    		@Nullable UUID entityId) {  	

    	m_path = path;
    	m_entityType = entityType;
    	m_entityId = entityId;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
               
        SearchEntityChangeResult that = (SearchEntityChangeResult) o;
        return Objects.equal(m_entityType, that.m_entityType) 
        		&& Objects.equal(m_path, that.m_path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_path, m_entityType);
    }

    @Override
    @NotNull
    public ToString onToString(@NotNull final ToString toString) {
        // The id is printed here even though it plays no part in equality.
        return super.onToString(toString)
        		.add(m_path)
        		.add(m_entityType)
        		.add(m_entityId);
    }

    @Infoset
    public UUID getEntityId() {
        return m_entityId;
    }

    @Infoset
	public String getEntityType() {
		return m_entityType;
	}
	
	@Infoset
	public String getPath() {
		return m_path;
	}
	
	public void setEntityId(UUID entityId) {
		m_entityId = entityId;
	}
	
	public void setEntityType(String entityType) {
		m_entityType = entityType;
	}
	
	/**
	 * Only the first non-null path sticks: setPath("a") then setPath("b") leaves "a", and a path
	 * set by the constructor is never replaced.
	 */
	public void setPath(String path) {
		if (m_path == null) {
			m_path = path;
		}
	}
}
