/*
 * Plain holder for one block rule parsed from the rules JSON: the host it is limited to, empty
 * meaning every page, plus its match_filter and match_regulars strings, each array null when its
 * JSON array was empty.
 */
package com.belnenex.browser.blacklist;

public class BlacklistItem {
    String includeHost;
    String []matchFilters;

    public String getIncludeHost() {
        return includeHost;
    }

    public void setIncludeHost(String includeHost) {
        this.includeHost = includeHost;
    }

    public String [] getMatchFilters() {
        return matchFilters;
    }

    public void setMatchFilters(String[] matchFilters) {
        this.matchFilters = matchFilters;
    }

    public String[] getMatchRegulars() {
        return matchRegulars;
    }

    public void setMatchRegulars(String[] matchRegulars) {
        this.matchRegulars = matchRegulars;
    }

    String [] matchRegulars;
}
