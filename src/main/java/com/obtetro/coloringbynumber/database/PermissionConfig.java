/*
 * Two public strings with no logic; a key missing from the JSON leaves its field null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * promission_config.json (filled by Gson): the texts of the permission popup.
 */
public class PermissionConfig {
    public String title;
    public String content;
}
