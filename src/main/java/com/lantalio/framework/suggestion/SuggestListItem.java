package com.lantalio.framework.suggestion;

/**
 * One row of a suggestion list: the HTML text shown, the name of the matched field and the
 * matched object.
 */
public class SuggestListItem<T> {
    public String describe;
    public String extra;
    public T targetField;
}
