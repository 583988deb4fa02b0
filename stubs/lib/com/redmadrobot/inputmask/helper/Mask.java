// Stand-in for input-mask-android (com.redmadrobot.inputmask, 3.x API): the library is not served here.
// Applies a mask such as "+7([000])[000]-[0000]" to a text: "[0]" is a digit slot (its digit goes into the
// extracted value), any other character is fixed text, kept when typed and inserted when not. Other
// characters typed where a digit belongs are dropped. With autocomplete, fixed text that follows the last
// typed character is appended when the caret is at the end.
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

import java.util.ArrayList;
import java.util.List;

public class Mask {

    private static final char DIGIT = '0';
    private static final char FIXED = 0;

    // per position: DIGIT for a digit slot, FIXED for fixed text (its character in fixedChars)
    private final List<Character> kinds = new ArrayList<>();
    private final StringBuilder fixedChars = new StringBuilder();

    public Mask(String format) {
        boolean inBrackets = false;
        for (char c : format.toCharArray()) {
            if (c == '[') {
                inBrackets = true;
            } else if (c == ']') {
                inBrackets = false;
            } else if (inBrackets) {
                if (c != DIGIT) {
                    throw new IllegalArgumentException("Unsupported mask slot '" + c + "' in " + format);
                }
                kinds.add(DIGIT);
                fixedChars.append(' ');
            } else {
                kinds.add(FIXED);
                fixedChars.append(c);
            }
        }
    }

    public Result apply(CaretString text, boolean autocomplete) {
        String input = text.getString();
        int caret = text.getCaretPosition();
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int newCaret = 0;
        int in = 0;
        int slot = 0;
        while (slot < kinds.size() && in < input.length()) {
            char c = input.charAt(in);
            if (kinds.get(slot) == FIXED) {
                formatted.append(fixedChars.charAt(slot));
                if (c == fixedChars.charAt(slot)) {
                    in++;
                }
                slot++;
            } else if (Character.isDigit(c)) {
                formatted.append(c);
                extracted.append(c);
                in++;
                slot++;
            } else {
                in++;
            }
            if (in <= caret) {
                newCaret = formatted.length();
            }
        }
        if (autocomplete && caret >= input.length()) {
            while (slot < kinds.size() && kinds.get(slot) == FIXED) {
                formatted.append(fixedChars.charAt(slot));
                slot++;
            }
            newCaret = formatted.length();
        }
        boolean complete = true;
        for (int i = slot; i < kinds.size(); i++) {
            if (kinds.get(i) == DIGIT) {
                complete = false;
            }
        }
        return new Result(new CaretString(formatted.toString(), newCaret), extracted.toString(), complete);
    }

    public static final class Result {

        private final CaretString formattedText;
        private final String extractedValue;
        private final boolean complete;

        public Result(CaretString formattedText, String extractedValue, boolean complete) {
            this.formattedText = formattedText;
            this.extractedValue = extractedValue;
            this.complete = complete;
        }

        public CaretString getFormattedText() {
            return formattedText;
        }

        public String getExtractedValue() {
            return extractedValue;
        }

        public boolean getComplete() {
            return complete;
        }
    }
}
