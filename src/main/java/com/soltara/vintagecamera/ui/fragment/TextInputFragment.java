package com.soltara.vintagecamera.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseFragment;

/**
 * Full-screen editor for a text item: the text is pre-filled and the keyboard shown. Done hands
 * a non-blank text to the listener; done and close both remove the editor, and whenever it goes
 * (also by Back) the keyboard is hidden and the listener hears onCloseTextInput.
 */
public class TextInputFragment extends BaseFragment implements View.OnClickListener {
    private OnTextInputListener mOnTextInputListener;
    private String mText = "";
    private boolean isEdit;
    private EditText etText;

    /**
     * The listener, text and edit flag are held in fields only; the arguments Bundle stays empty.
     */
    public static TextInputFragment newInstance(OnTextInputListener onTextInputListener, String text, boolean isEdit) {
        TextInputFragment fragment = new TextInputFragment();
        fragment.mOnTextInputListener = onTextInputListener;
        fragment.mText = text;
        fragment.isEdit = isEdit;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    protected void addControl() {
        etText = findViewById(R.id.et_text);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_done).setOnClickListener(this);
    }

    @Override
    protected void init() {
        etText.setText(mText);
        etText.setSelection(etText.length());
        etText.requestFocus();
        getInputMethodManager().showSoftInput(etText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The editor pops itself before the listener is told, so a menu the listener adds is not the
     * entry popped.
     */
    @Override
    public void onClick(View v) {
        requireActivity().getSupportFragmentManager().popBackStack();
        String text = etText.getText().toString();
        if (v.getId() == R.id.iv_done && !text.trim().isEmpty() && mOnTextInputListener != null) {
            mOnTextInputListener.onSaveTextInput(text, isEdit);
        }
    }

    @Override
    public void onDestroyView() {
        getInputMethodManager().hideSoftInputFromWindow(etText.getWindowToken(), 0);
        super.onDestroyView();
        if (mOnTextInputListener != null) {
            mOnTextInputListener.onCloseTextInput();
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface OnTextInputListener {
        void onCloseTextInput();

        void onSaveTextInput(String text, boolean isEdit);
    }
}
