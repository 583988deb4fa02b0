/*
 * Attaches input masks and keyboard-action validation to EditText fields; a failed check puts a
 * fixed Error message on the field.
 */
package ru.priridex.cesar.home.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

public class ValidationUtils {
    public static void bindValidator(EditText editText, Validator validator) {
        bindValidator(editText, validator, null);
    }

    public static void initMasks(EditText editText, String mask) {
        // Mask formatting happens as the user types; the value callback is empty, so extracted
        // values are not passed on anywhere.
        editText.addTextChangedListener(new MaskedTextChangedListener(mask, true, editText, null, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean b, @NonNull String s) {

            }
        }));
    }

    public static void setFieldError(EditText editText) {
        editText.setError("Error");
    }
    public static void bindValidator(final EditText editText, final Validator validator, @Nullable final Runnable additionOnEditAction) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on every editor action before the action id is checked, including actions
                // that are not next or done.
                if (additionOnEditAction != null) {
                    additionOnEditAction.run();
                }
                if (actionId != EditorInfo.IME_ACTION_NEXT
                        && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                } else {
                    boolean isValid = validator.isValid(v.getText().toString());
                    if (!isValid) {
                        setFieldError(editText);
                    }
                    // Returning true consumes the action, so invalid input keeps focus on the
                    // field; valid input returns false and the default next or done behaviour goes
                    // ahead.
                    return !isValid;
                }
            }
        });
    }


}
