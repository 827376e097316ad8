/*
 * Single-method callback that passes a search query string to its implementer.
 */
package com.tellevo.meet.people.dating.Interface;

public interface Search_List {
    void searchList(String query);
}
