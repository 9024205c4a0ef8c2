/*
 * Holds one list row's text and image address for the adapter.
 */
package com.zentetec.docbao24h;

public class News {
    public String title;
    public String summary;
    public String pubDate;
    public String image;
    public String generator;
}
