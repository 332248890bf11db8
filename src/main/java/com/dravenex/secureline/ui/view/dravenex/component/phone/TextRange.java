/*
 * Mutable start and end indices, both -1 until set; TextBuffer.deleteRange removes the text
 * between them.
 */
package com.dravenex.secureline.ui.view.dravenex.component.phone;

public class TextRange {

    private int start = -1;
    private int end = -1;

    TextRange() {}

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
