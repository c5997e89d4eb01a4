/*
 * Base screen for entering a four-digit PIN. A subclass calls findViews, then setListeners and, if
 * it wants, setMasked. After that every keystroke lands in the hidden field. Its text watcher,
 * onTextChanged, copies the newest digit into its box, moves the green border to the next empty
 * box and, at four characters, hides the keyboard and calls onPinComplete. Delete presses are
 * caught by onKey on the hidden field, which clears the last box and shortens the hidden text so
 * that onTextChanged redraws. Focus landing on any box is sent straight back to the hidden field.
 */
package app.academy.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvirex.academy.R;
import com.norvirex.android.view.EditText;

import com.orhanobut.logger.Logger;

/**
 * Four visible digit boxes mirror one hidden field, which is the field that actually receives
 * input. The boxes only display digits and pass focus on.
 */
public class PinEntryActivity extends BaseActivity implements
        View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Display-only boxes whose text is written by onTextChanged and onKey.
     */
    public EditText firstDigit, secondDigit, thirdDigit, fourthDigit;
    public EditText hiddenEdittext;
    /**
     * Built in findViews and shared by all four boxes when masking is applied.
     */
    public PasswordTransformationMethod passwordTransformation;


    /**
     * Must run before setListeners and setMasked, which use these fields without null checks.
     */
    public void findViews() {
        // Must run after the layout is set, since findViewById searches the current content view.
        firstDigit = findViewById(R.id.pin_first_edittext);
        secondDigit = findViewById(R.id.pin_second_edittext);
        thirdDigit = findViewById(R.id.pin_third_edittext);
        fourthDigit = findViewById(R.id.pin_forth_edittext);
        hiddenEdittext = findViewById(R.id.pin_hidden_edittext);

        // Only the first character of the mask string is ever shown.
        passwordTransformation = new PinMaskTransformation("*");
    }

    /**
     * Null is ignored. Focusability is enabled first because requestFocus has no effect on a view
     * that cannot take focus.
     */
    public static void requestFocusOn(EditText view) {
        if (view == null)
            return;

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    //this handles the borders of each edittext when they have focus or not
    public final void setGrayBorder(EditText view) {
        // Gray marks a box that is not next to fill, and onTextChanged resets all four boxes to
        // gray on every change.
        Drawable shape = getResources().getDrawable(R.drawable.border_background_gray_border);

        if (view == null || shape == null)
            return;

        view.setBackground(shape);
    }

    public final void setGreenBorder(EditText view) {
        // Green marks the box the next digit goes into, or the first box when it gains focus.
        Drawable shape = getResources().getDrawable(R.drawable.border_background_green_border);

        if (view == null || shape == null)
            return;

        view.setBackground(shape);
    }

    //function to handle the focus behaviour when it goes to another Edittext
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Any digit box that gains focus hands it to the hidden field so typed keys go there. Only
        // the first box also turns green.
        switch (view.getId()) {

            case R.id.pin_first_edittext:
                if (hasFocus) {
                    // The green set here is undone by the next onTextChanged, which resets every
                    // border to gray.
                    setGreenBorder(firstDigit);
                    requestFocusOn(hiddenEdittext);
                    showKeyboard(hiddenEdittext);
                }
                break;

            case R.id.pin_second_edittext:
                if (hasFocus) {
                    requestFocusOn(hiddenEdittext);
                    showKeyboard(hiddenEdittext);
                }
                break;

            case R.id.pin_third_edittext:
                if (hasFocus) {
                    requestFocusOn(hiddenEdittext);
                    showKeyboard(hiddenEdittext);
                }
                break;

            case R.id.pin_forth_edittext:
                if (hasFocus) {
                    requestFocusOn(hiddenEdittext);
                    showKeyboard(hiddenEdittext);
                }
                break;
        }
    }

    /**
     * Asks for the soft keyboard on the given field. A null field does nothing.
     */
    public void showKeyboard(EditText view) {
        if (view == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    //this handles the delete key on the hidden field and clears the matching digit
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one delete press acts once rather than on both down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.pin_hidden_edittext:
                    // Delete is handled even when the hidden text is empty. In that case no box is
                    // cleared and the text is left alone, but the key is still consumed.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Clears the box matching the current length before one character is
                        // removed. For example, length 3 clears the third box.
                        if (hiddenEdittext.getText().length() == 4)
                            fourthDigit.setText("");
                        else if (hiddenEdittext.getText().length() == 3)
                            thirdDigit.setText("");
                        else if (hiddenEdittext.getText().length() == 2)
                            secondDigit.setText("");
                        else if (hiddenEdittext.getText().length() == 1)
                            firstDigit.setText("");

                        // Example: with text "123", delete clears the third box above and the text
                        // becomes "12". onTextChanged's length-2 branch then writes 2 into the
                        // second box, clears the third and fourth boxes and turns the third box
                        // green.
                        if (hiddenEdittext.length() > 0) {
                            // Shortening the text fires onTextChanged, which redraws the boxes and
                            // borders. The cursor is then moved back to the end.
                            hiddenEdittext.setText(hiddenEdittext.getText().subSequence(0, hiddenEdittext.length() - 1));
                            hiddenEdittext.setSelection(hiddenEdittext.getText().length());
                        }
                        // Consumed so the default delete handling does not remove a second
                        // character.
                        return true;
                    }
                    // Any other key on the hidden field, digits included, returns false so the
                    // field handles it normally.
                    break;
                default:
                    break;
            }
        }
        // Key-up events and keys on the digit boxes are not consumed.
        return false;
    }


    //this changes the data in the pin views depending on what the user has typed.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All borders are reset first. The branch below then turns only the next box to fill
        // green.
        setGrayBorder(firstDigit);
        setGrayBorder(secondDigit);
        setGrayBorder(thirdDigit);
        setGrayBorder(fourthDigit);


        Logger.d("TExt " + s.length());
        // Example: typing 7, 3, 9 gives lengths 1, 2 and 3, so the boxes read 7, 3 and 9 and the
        // green border sits on the fourth box.
        if ((s.length() == 0)) {
            setGreenBorder(firstDigit);
            // Length 0 clears only the first box, and the other boxes keep whatever they hold.
            firstDigit.setText("");
        } else if (s.length() == 1) {
            setGreenBorder(secondDigit);
            // Each branch writes only the newest digit and clears the boxes after it. Earlier
            // boxes keep the digit written when they were filled.
            firstDigit.setText("" + s.charAt(0));
            // Writing into a box does not re-enter this method, since only the hidden field has
            // this watcher.
            secondDigit.setText("");
            thirdDigit.setText("");
            fourthDigit.setText("");
        } else if (s.length() == 2) {
            setGreenBorder(thirdDigit);
            secondDigit.setText("" + s.charAt(1));
            thirdDigit.setText("");
            fourthDigit.setText("");
        } else if (s.length() == 3) {
            setGreenBorder(fourthDigit);
            thirdDigit.setText("" + s.charAt(2));
            fourthDigit.setText("");
        } else if (s.length() == 4) {
            // Length 4 sets no green border and hides the keyboard before reporting the pin.
            // Lengths above 4 match no branch and change nothing.
            fourthDigit.setText("" + s.charAt(3));

            if (fourthDigit != null) {
                // The keyboard closes before onPinComplete runs, so a subclass receives the pin
                // with input already dismissed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fourthDigit.getWindowToken(), 0);

                // The pin passed is the hidden field's full text, not the boxes' text, so masking
                // the boxes does not change it.
                onPinComplete(hiddenEdittext.getText().toString());
            }

        }


    }

    /**
     * Receives the four-character text of the hidden field. It is empty here, so subclasses
     * override it to act on the pin.
     */
    public void onPinComplete(String pin) {

    }

    /**
     * Required by TextWatcher; all updates happen in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }


    //set all the listeners for each Edittext
    public void setListeners() {
        // Only the hidden field has the text watcher, so the boxes update only from what is typed
        // into it.
        hiddenEdittext.addTextChangedListener(this);
        // Focus listeners go on the boxes only, and the hidden field's own focus changes are not
        // handled.
        firstDigit.setOnFocusChangeListener(this);
        secondDigit.setOnFocusChangeListener(this);
        thirdDigit.setOnFocusChangeListener(this);
        fourthDigit.setOnFocusChangeListener(this);
        // The digit boxes share onKey, but it acts only on the hidden field's id and returns false
        // for them.
        firstDigit.setOnKeyListener(this);
        secondDigit.setOnKeyListener(this);
        thirdDigit.setOnKeyListener(this);
        fourthDigit.setOnKeyListener(this);
        // This registration is the one that lets onKey handle delete.
        hiddenEdittext.setOnKeyListener(this);
    }

    //function for if you want to display the pin numbers or cover them with a *.
    public void setMasked(boolean masked) {
        // A true argument removes the transformation so the digits show. False applies the mask.
        if (masked) {
            firstDigit.setTransformationMethod(null);
            secondDigit.setTransformationMethod(null);
            thirdDigit.setTransformationMethod(null);
            fourthDigit.setTransformationMethod(null);
        } else {
            // All four boxes share one PinMaskTransformation instance.
            firstDigit.setTransformationMethod(passwordTransformation);
            secondDigit.setTransformationMethod(passwordTransformation);
            thirdDigit.setTransformationMethod(passwordTransformation);
            fourthDigit.setTransformationMethod(passwordTransformation);
        }
    }

    /**
     * True while the digits show (see setMasked).
     */
    public boolean isMasked() {
        // Only the first box is checked, because setMasked always changes all four together.
        return firstDigit.getTransformationMethod() == null;
    }

    /**
     * The hidden field under the name the screens use.
     */
    public EditText getMPinHiddenEditText() {
        return hiddenEdittext;
    }

    /**
     * Shows every character as the first character of mask, so mask needs at least one character.
     */
    public class PinMaskTransformation extends PasswordTransformationMethod {
        public String mask;

        public PinMaskTransformation(String mask) {
            this.mask = mask;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A new wrapper is made on each call around the box's current text.
            return new MaskedCharSequence(source);
        }

        /**
         * length follows the source so the masked text keeps one symbol per digit.
         */
        public class MaskedCharSequence implements CharSequence {
            /**
             * Held by reference, so length tracks later changes to the source.
             */
            public CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                // index is ignored, so every position shows the same symbol.
                return PinMaskTransformation.this.mask.charAt(0);
            }

            @Override
            public int length() {
                // With source "123" the box shows three copies of the mask symbol.
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }
        }
    }

}
