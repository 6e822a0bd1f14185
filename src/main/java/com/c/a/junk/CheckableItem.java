/*
 * Wraps one piece of content of any type with a checked flag and an integer check type. It is the
 * base for the junk list's rows and groups.
 */
package com.c.a.junk;

public class CheckableItem<T> {
    /**
     * Package-private, so subclasses in this package read it directly while other code goes
     * through getContent.
     */
    T content;
    public boolean checkStatus = false;
    public int checkType = 0;

    public T getContent() {
        return content;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
