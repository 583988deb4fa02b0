// Stand-in for input-mask-android (com.redmadrobot.inputmask, 3.x API): the library is not served here.
// A TextWatcher that rewrites the field's text through the mask as the user types (caret kept in place)
// and reports whether the mask is filled and the extracted value.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import java.lang.ref.WeakReference;

/**
 * Only a TextWatcher: in the library this listener is also a View.OnFocusChangeListener that, with
 * autocomplete on, applies the mask to the text when the field gains focus, which this stub never
 * does.
 */
public class MaskedTextChangedListener implements TextWatcher {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final Mask mask;
    private final boolean autocomplete;
    private final WeakReference<EditText> field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private String afterText = "";
    private int caretPosition = 0;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener,
                                     ValueListener valueListener) {
        this.mask = new Mask(format);
        this.autocomplete = autocomplete;
        this.field = new WeakReference<>(field);
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int cursorPosition, int before, int count) {
        boolean isDeletion = before > 0 && count == 0;
        int caret = isDeletion ? cursorPosition : cursorPosition + count;
        Mask.Result result = mask.apply(new CaretString(text.toString(), caret), autocomplete && !isDeletion);
        afterText = result.getFormattedText().getString();
        caretPosition = isDeletion ? cursorPosition : result.getFormattedText().getCaretPosition();
        if (valueListener != null) {
            valueListener.onTextChanged(result.getComplete(), result.getExtractedValue());
        }
    }

    @Override
    public void afterTextChanged(Editable edit) {
        EditText editText = field.get();
        if (editText != null) {
            editText.removeTextChangedListener(this);
            edit.replace(0, edit.length(), afterText);
            editText.setSelection(Math.min(caretPosition, edit.length()));
            editText.addTextChangedListener(this);
        }
        if (listener != null) {
            listener.afterTextChanged(edit);
        }
    }
}
