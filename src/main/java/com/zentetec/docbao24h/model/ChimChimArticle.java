/*
 * Field names match the keys of the test server's JSON objects: id, title, source and thumb.
 */
package com.zentetec.docbao24h.model;

/**
 * One article of the news API's JSON, filled by Gson.
 */
public class ChimChimArticle {
    public String id;
    public String title;
    public String thumb;
    public String source;
}
