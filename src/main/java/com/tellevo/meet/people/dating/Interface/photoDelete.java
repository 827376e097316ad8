/*
 * Single-method callback that passes a photo id string to its implementer.
 */
package com.tellevo.meet.people.dating.Interface;

public interface photoDelete {
    void deletePhoto(String photoId);
}
