/*
 * Gson maps each field to the JSON key of the same name, both when sending and when reading.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * A comment of a template's discussion, and the request body that asks for them (module_id,
 * game_type, image_url).
 */
public class CommentBean {
    public String module_id;
    public int game_type;
    public String image_url;
    public String text;
}
