/*
 * Base of the country and city entries. The name starts empty, not null, and toString returns it,
 * so adapters that print items with toString show the name.
 */
package com.selretec.avis.model;

import java.io.Serializable;

/**
 * An entry of the country and city lists.
 */
public abstract class ListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
