/*
 * Shop kinds, stored by name and read back with valueOf.
 */
package com.obritro.model;

public enum ShopType {
    ADMIN,
    PLAYER
}
