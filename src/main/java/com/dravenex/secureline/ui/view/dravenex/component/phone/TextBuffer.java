/*
 * Holds an editable string and supports inserting text at a position under a length cap, and
 * deleting an index range described by a TextRange.
 */
package com.dravenex.secureline.ui.view.dravenex.component.phone;

public class TextBuffer {

    private String text = "";

    /**
     * Returns how many characters were inserted; null or empty input changes nothing and returns
     * 0.
     */
    public int insertText(String textNumToInsert, int start, int maxInputLimit) {
        int acceptedLength = 0;
        if (textNumToInsert != null && !textNumToInsert.equals("")) {
            if (start < 0) {
                throw new IllegalArgumentException("Start position must be non-negative");
            }

            if (start > text.length()) {
                throw new IllegalArgumentException("Start position must be less than the actual text length");
            }

            acceptedLength = textNumToInsert.length();

            String textBefore = "";
            String textAfter = "";
            if (start > 0) {
                textBefore = text.substring(0, start);
            }

            // When start equals the current length, the insertion appends and textAfter stays
            // empty.
            if (start >= 0 && start < text.length()) {
                textAfter = text.substring(start, text.length());
            }

            if (text.length() + textNumToInsert.length() <= maxInputLimit) {
                text = textBefore.concat(textNumToInsert).concat(textAfter);
            } else {
                // Only the room left under the cap is taken: with text "12345", limit 7 and "abc"
                // at position 2, two characters fit and text becomes "12ab345".
                acceptedLength = maxInputLimit - text.length();

                // Need to truncate the number to insert
                textNumToInsert = textNumToInsert.substring(0, acceptedLength);

                // Concatenate the entire text
                text = textBefore.concat(textNumToInsert).concat(textAfter);
            }
        }

        return acceptedLength;
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return text.length();
    }

    /**
     * Keeps the text before start and from end onward, so on "12345" a start of 2 and end of 4
     * give "125"; an end outside 0..length-1 drops the whole tail, and a start of 0 or less drops
     * the head.
     */
    public void deleteRange(TextRange textRange) {
        String firstPart = "";
        String secondPart = "";

        if (textRange.getStart() > 0 && textRange.getStart() <= text.length()) {
            firstPart = text.substring(0, textRange.getStart());
        }

        if (textRange.getEnd() >= 0 && textRange.getEnd() < text.length()) {
            secondPart = text.substring(textRange.getEnd(), text.length());
        }

        text = firstPart.concat(secondPart);
    }
}
