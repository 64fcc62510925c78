/*
 * Joins six one-character EditText boxes into a single code entry field. Each box gets a
 * DigitInputWatcher that knows its neighbours. Extra typed or pasted text overflows forward into
 * the next box, and deleting pulls characters back from the next box. A backspace at the start of
 * a box moves focus back, and focus steps back while the box before is empty. getInputString joins
 * the boxes, and the optional listener hears each change, each backspace at a box start, and the
 * sixth box holding text.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;

public class AccountVerifyCodeView extends LinearLayout {

    /**
     * Maximum joined length; afterTextChanged rolls back any edit that would make the six boxes
     * together longer than this.
     */
    private static final int WIDTH = 6;

    private EditText digit1;
    private EditText digit2;
    private EditText digit3;
    private EditText digit4;
    private EditText digit5;
    private EditText digit6;
    private View rootView;
    private VerifyCodeListener inputListener;

    public interface VerifyCodeListener {
        void onCodeChanged();
        void onBackspaceEmpty();
        void onCodeComplete();
    }

    public AccountVerifyCodeView(Context context) {
        this(context, null);
    }

    public AccountVerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountVerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        // Inflates the layout into this view itself; the watchers are attached later in
        // onFinishInflate.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_account_verify_code, this);
        digit1 = (EditText) rootView.findViewById(R.id.account_verify_code_et1);
        digit2 = (EditText) rootView.findViewById(R.id.account_verify_code_et2);
        digit3 = (EditText) rootView.findViewById(R.id.account_verify_code_et3);
        digit4 = (EditText) rootView.findViewById(R.id.account_verify_code_et4);
        digit5 = (EditText) rootView.findViewById(R.id.account_verify_code_et5);
        digit6 = (EditText) rootView.findViewById(R.id.account_verify_code_et6);
    }

    private void bindWatcher(EditText editText, DigitInputWatcher watcher) {
        editText.addTextChangedListener(watcher);
        editText.setOnKeyListener(watcher);
        editText.setOnFocusChangeListener(watcher);
    }

    public void showKeyboard(Context context) {
        //show Keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard instead of showing it for a given view, so a call while the
        // keyboard is open can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * An empty box contributes nothing, so the result can be shorter than six characters.
     */
    public String getInputString() {
        return String.valueOf(digit1.getText()) +
                digit2.getText() +
                digit3.getText() +
                digit4.getText() +
                digit5.getText() +
                digit6.getText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each box holds at most one character; the first box has no previous neighbour and the
        // last has no next one.
        bindWatcher(digit1, new DigitInputWatcher(digit1, 1, null, digit2));
        bindWatcher(digit2, new DigitInputWatcher(digit2, 1, digit1, digit3));
        bindWatcher(digit3, new DigitInputWatcher(digit3, 1, digit2, digit4));
        bindWatcher(digit4, new DigitInputWatcher(digit4, 1, digit3, digit5));
        bindWatcher(digit5, new DigitInputWatcher(digit5, 1, digit4, digit6));
        bindWatcher(digit6, new DigitInputWatcher(digit6, 1, digit5, null));
        digit1.requestFocus();
    }

    public void setInputListener(VerifyCodeListener inputListener) {
        this.inputListener = inputListener;
    }

    private class DigitInputWatcher implements TextWatcher, OnKeyListener, OnFocusChangeListener {
        private int index;
        private EditText currentBox;
        private EditText prevBox;
        private EditText nextBox;
        /**
         * Set before this watcher rewrites its own box so that the afterTextChanged triggered by
         * that setText is skipped once; text set on a neighbour is still handled by the
         * neighbour's watcher.
         */
        private boolean ignoreChange;
        private String previousText;

        private DigitInputWatcher(EditText currentBox, int i, EditText prevBox, EditText nextBox) {
            this.index = i;
            this.currentBox = currentBox;
            this.prevBox = prevBox;
            this.nextBox = nextBox;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept so an over-long edit can be rolled back and so a deletion in a full box can be
            // detected.
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }
            final int selectionStart = currentBox.getSelectionStart();
            final int sLen = s.length();
            if (inputListener != null) {
                inputListener.onCodeChanged();
            }
            // Over-long edit: restore the previous text and move the cursor back by the inserted
            // count. For example, previous "3", new "35" with the cursor at 2 gives 2-(2-1)=1.
            if (getInputString().length() > WIDTH) {
                ignoreChange = true;
                int preLength = previousText.length();
                currentBox.setText(previousText);
                currentBox.setSelection(selectionStart - (s.toString().length() - preLength));
                return;
            } else if (sLen > index) {
                ignoreChange = true;
                final String realVal = s.toString();
                final String nextText = realVal.substring(index);
                currentBox.setText(s.toString().substring(0, index));
                // If the cursor was past the kept character, focus moves to the next box with its
                // cursor after at most one character; otherwise focus stays and the cursor is
                // clamped to this box.
                if (nextBox != null && selectionStart > index) {
                    nextBox.setText(nextText + nextBox.getText().toString());
                    nextBox.requestFocus();
                    nextBox.setSelection(Math.min(sLen - index, 1));
                } else {
                    if (nextBox != null) {
                        nextBox.setText(nextText + nextBox.getText().toString());
                    }
                    currentBox.setSelection(Math.min(index, selectionStart));
                }
            }
            String nText = null;
            if (nextBox != null) {
                nText = nextBox.getText().toString();
            }
            //if previous char is full and current is empty then pull next box's char into current
            if (previousText.length() == index && sLen < index && !TextUtils.isEmpty(nText)) {
                int nextEditLen = nText.length();
                if (nextEditLen > index - s.toString().length()) {
                    int cap = index - s.toString().length() >= 0 ? index - s.toString().length() : 0;
                    nextEditLen = Math.min(nextEditLen, cap);
                }
                currentBox.setText(s.toString() + nextBox.getText().toString().substring(0, nextEditLen));
                nextBox.setText(nText.substring(nextEditLen));
                currentBox.setSelection(Math.min(sLen, 1));
            }

            // Runs after any handled change that leaves the sixth box non-empty, so the listener
            // is told each time that happens.
            if (currentBox == digit6) {
                if (digit6.getText().length() != 0) {
                    if (inputListener != null) {
                        inputListener.onCodeComplete();
                    }
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus while the previous box is empty hands focus back to it after the
            // current event, which repeats down the chain; otherwise the cursor goes to the end of
            // this box.
            if (hasFocus) {
                //move cursor to the end of first none null edit text
                if (prevBox != null && prevBox.getText().toString().length() < 1) {
                    prevBox.post(new Runnable() {
                        @Override
                        public void run() {
                            prevBox.requestFocus();
                        }
                    });
                } else {
                    int curLength = currentBox.getText().toString().length();
                    currentBox.setSelection(curLength);
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on the key release of a backspace with the cursor at 0, moving to the end of
            // the previous box. Both paths return false, so the key event is never consumed here.
            if ((prevBox != null) && (keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_UP) && currentBox.getSelectionStart() == 0) {
                if (inputListener != null) {
                    inputListener.onBackspaceEmpty();
                }
                prevBox.requestFocus();
                int nEditLen = prevBox.getText().length();
                if (nEditLen > 0) {
                    prevBox.setSelection(nEditLen);
                }
                return false;
            }
            return false;
        }
    }
}
