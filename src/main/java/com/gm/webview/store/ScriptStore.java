package com.gm.webview.store;

import com.gm.webview.model.Script;
import com.gm.webview.model.ScriptId;

/**
 * The installed user scripts and the values they keep.
 */
public interface ScriptStore {

    /** Opens the store; calling it again while open does nothing. */
    void open();

    /** The enabled scripts whose include/match patterns take the url and whose excludes don't. */
    Script[] get(String url);

    /** The script with this id, or null. */
    Script get(ScriptId id);

    void enable(ScriptId id);

    void disable(ScriptId id);

    String[] getValueNames(ScriptId id);

    /** The stored value, or null. */
    String getValue(ScriptId id, String valueName);

    void setValue(ScriptId id, String valueName, String value);

    void deleteValue(ScriptId id, String valueName);
}
