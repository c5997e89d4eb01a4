/*
 * Accessors an item must supply: an untyped id, avatar photo, name, note and a nullable Boolean
 * selection flag.
 */
package com.norvirex.academy.model;

public interface AdapterInterface {

    Object getId();

    String getAvatarPhoto();

    String getName();

    String getNote();

    Boolean isSelected();
}
