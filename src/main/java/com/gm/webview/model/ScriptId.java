package com.gm.webview.model;

/**
 * Identifies a user script: its name and namespace.
 */
public class ScriptId {
    protected String name;
    protected String namespace;

    public ScriptId(String name, String namespace) {
        this.name = name == null ? "" : name;
        this.namespace = namespace == null ? "" : namespace;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScriptId)) return false;
        ScriptId other = (ScriptId) o;
        return name.equals(other.name) && namespace.equals(other.namespace);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + namespace.hashCode();
    }

    @Override
    public String toString() {
        return namespace + "/" + name;
    }
}
