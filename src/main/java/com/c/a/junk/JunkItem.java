/*
 * Checkable row whose content is a JunkBean; it adds nothing to CheckableItem.
 */
package com.c.a.junk;

public class JunkItem extends CheckableItem<JunkBean> {
}
