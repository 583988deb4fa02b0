// Stand-in for input-mask-android (com.redmadrobot.inputmask, 3.x API): the library is not served here.
// A text with the position of the caret in it.
package com.redmadrobot.inputmask.model;

public final class CaretString {

    private final String string;
    private final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }

    public String getString() {
        return string;
    }

    public int getCaretPosition() {
        return caretPosition;
    }
}
