/*
 * Models a user script and builds one from downloaded text. parse reads only the lines between the
 * first ==UserScript== marker and the next ==/UserScript== marker, turns "// @key value" lines
 * into fields, resolves @require and @resource addresses against the script's url, and takes a
 * name and namespace from that url when the block lacks them. The constructor normalises the
 * optional fields, so version, runAt, the four lists and resources are never null. testUrl decides
 * whether the script applies to a page, checking excludes before includes and matches.
 */
package com.gm.webview.model;

import android.net.Uri;
import android.text.TextUtils;

import com.gm.webview.util.CriterionMatcher;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user script: the fields of its metadata block (==UserScript== ... ==/UserScript==), its
 * source text and whether it is enabled.
 */
public class Script extends ScriptId {
    public static final String RUNS_AT_START = "document-start";
    public static final String RUNS_AT_END = "document-end";
    public static final String RUNS_AT_IDLE = "document-idle";

    private static final String META_START = "==UserScript==";
    private static final String META_END = "==/UserScript==";

    private String description;
    private String version;
    private String runAt;
    private String downloadUrl;
    private String[] includes;
    private String[] excludes;
    private String[] matches;
    private String[] requires;
    /** @resource name -> url, in the order of the block. */
    private Map<String, String> resources;
    private boolean enabled;
    private String content;

    public Script(String name, String namespace, String description, String version, String runAt,
                  String downloadUrl, String[] includes, String[] excludes, String[] matches,
                  String[] requires, Map<String, String> resources, boolean enabled, String content) {
        super(name, namespace);
        this.description = description;
        this.version = version == null ? "" : version;
        // Any other value, including null or a misspelt one, becomes document-end.
        this.runAt = RUNS_AT_START.equals(runAt) || RUNS_AT_IDLE.equals(runAt) ? runAt : RUNS_AT_END;
        this.downloadUrl = downloadUrl;
        this.includes = includes == null ? new String[0] : includes;
        this.excludes = excludes == null ? new String[0] : excludes;
        this.matches = matches == null ? new String[0] : matches;
        this.requires = requires == null ? new String[0] : requires;
        this.resources = resources == null ? new LinkedHashMap<String, String>() : resources;
        this.enabled = enabled;
        this.content = content;
    }

    /**
     * Parses a user script downloaded from url. The name falls back to the file name of the url,
     * the namespace to its host. Returns null without a metadata block or a name.
     */
    public static Script parse(String scriptStr, String url) {
        if (scriptStr == null) return null;
        int start = scriptStr.indexOf(META_START);
        // The closing marker is searched from the opening one, so a closing marker that comes
        // earlier is ignored; end is -1 when either marker is missing.
        int end = start < 0 ? -1 : scriptStr.indexOf(META_END, start);
        if (end < 0) return null;

        String name = null, namespace = null, description = null, version = null, runAt = null;
        List<String> includes = new ArrayList<>(), excludes = new ArrayList<>(), matches = new ArrayList<>(),
                requires = new ArrayList<>();
        Map<String, String> resources = new LinkedHashMap<>();
        // Trimming each line also drops the \r of Windows line ends.
        for (String line : scriptStr.substring(start + META_START.length(), end).split("\n")) {
            line = line.trim();
            if (!line.startsWith("//")) continue;
            line = line.substring(2).trim();
            if (!line.startsWith("@")) continue;
            // Splits at the first run of whitespace only: "@name My Script" gives key "@name" and
            // value "My Script", with the inner space kept.
            String[] kv = line.split("\\s+", 2);
            String value = kv.length > 1 ? kv[1].trim() : "";
            // A key without a value is skipped, so a field read from the block is never empty.
            if (value.isEmpty()) continue;
            switch (kv[0]) {
                // For these single-valued keys a repeated key keeps its last value; the list keys
                // below keep every value in order.
                case "@name": name = value; break;
                case "@namespace": namespace = value; break;
                case "@description": description = value; break;
                case "@version": version = value; break;
                case "@run-at": runAt = value; break;
                case "@include": includes.add(value); break;
                case "@exclude": excludes.add(value); break;
                case "@match": matches.add(value); break;
                case "@require": requires.add(resolve(url, value)); break;
                case "@resource":
                    String[] res = value.split("\\s+", 2);
                    // A resource needs both a name and an address. Repeating a name replaces its
                    // address but keeps its first position in the LinkedHashMap.
                    if (res.length == 2) resources.put(res[0], resolve(url, res[1].trim()));
                    break;
                default:
            }
        }
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (TextUtils.isEmpty(name) && uri != null && !TextUtils.isEmpty(uri.getLastPathSegment())) {
            // Strips ".user.js" or ".js": "tool.user.js" and "tool.js" both become "tool", while
            // "tool.txt" stays as it is.
            name = uri.getLastPathSegment().replaceFirst("(\\.user)?\\.js$", "");
        }
        // Null when neither the block nor the url gives a name.
        if (TextUtils.isEmpty(name)) return null;
        // The host is used only when the block has no @namespace.
        if (namespace == null && uri != null) namespace = uri.getHost();
        // The script starts enabled, its download url is the url it came from, and its content is
        // the whole text, block included.
        return new Script(name, namespace, description, version, runAt, url,
                includes.toArray(new String[0]), excludes.toArray(new String[0]), matches.toArray(new String[0]),
                requires.toArray(new String[0]), resources, true, scriptStr);
    }

    /**
     * An absolute value replaces the base, and a relative one is read against it: "lib.js" under a
     * base ending in "/dir/a.user.js" becomes ".../dir/lib.js". An empty base or a malformed
     * address returns the value unchanged.
     */
    private static String resolve(String base, String url) {
        if (TextUtils.isEmpty(base)) return url;
        try {
            return new URL(new URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** True when no exclude matches the url and an include or match does (none of both: every url). */
    public boolean testUrl(String url) {
        // An exclude wins over any include or match.
        for (String exclude : excludes) {
            if (CriterionMatcher.test(exclude, url)) return false;
        }
        // A script with neither includes nor matches applies to every url not excluded.
        if (includes.length == 0 && matches.length == 0) return true;
        for (String include : includes) {
            if (CriterionMatcher.test(include, url)) return true;
        }
        for (String match : matches) {
            if (CriterionMatcher.test(match, url)) return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getRunAt() {
        return runAt;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String[] getIncludes() {
        return includes;
    }

    public String[] getExcludes() {
        return excludes;
    }

    public String[] getMatches() {
        return matches;
    }

    public String[] getRequires() {
        return requires;
    }

    public Map<String, String> getResources() {
        return resources;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getContent() {
        return content;
    }
}
