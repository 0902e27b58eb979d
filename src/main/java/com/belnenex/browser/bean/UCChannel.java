package com.belnenex.browser.bean;

/**
 * A news channel of the UC feed: its id (used in the article list url) and its name.
 */
public class UCChannel {

    int id;
    String name;

    public UCChannel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
