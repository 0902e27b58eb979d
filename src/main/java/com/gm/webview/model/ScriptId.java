/*
 * Holds a script's name and namespace, storing a null as an empty string so neither getter returns
 * null; toString joins them as namespace/name.
 */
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
    public String toString() {
        return namespace + "/" + name;
    }
}
