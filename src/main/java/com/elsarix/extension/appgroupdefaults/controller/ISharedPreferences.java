/*
 * FileSharedPreferences implements this contract; setValue reports success as a boolean, while
 * remove and removeAll report nothing.
 */
package com.elsarix.extension.appgroupdefaults.controller;

import java.util.ArrayList;

/**
 * A store of string values shared between the apps of one group.
 */
public interface ISharedPreferences
{
    void dispose();

    ArrayList<String> getKeys();

    boolean setValue( String key, String value );

    String getValue( String key );

    void remove( String key );

    void removeAll();
}
