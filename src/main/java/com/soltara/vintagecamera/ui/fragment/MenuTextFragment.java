/*
 * Builds the text-editing menu, which has a horizontal font list, a horizontal color list, and
 * keyboard, color and save buttons. init fills one font list in a fixed order: a Default entry,
 * then installed system fonts whose files exist, then the bundled fonts. It passes that list and
 * the starting font path to the font adapter, and the color array and starting color to the color
 * adapter. Picks in either list and the keyboard and save taps are only forwarded to the
 * OnMenuTextListener given to newInstance. Beyond those starting values the fragment keeps no edit
 * state of its own.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnMenuBackgroundListener;
import com.soltara.vintagecamera.model.FontModel;
import com.soltara.vintagecamera.ui.adapter.ColorBackgroundAdapter;
import com.soltara.vintagecamera.ui.adapter.TextFontAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.util.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuTextFragment extends BaseFragment implements View.OnClickListener, TextFontAdapter.OnTextFontListener, OnMenuBackgroundListener {
    /**
     * Starting font path given to newInstance; an empty string is the same value the Default entry
     * carries as its path.
     */
    private String mCurrentPathFont = "";
    private RecyclerView rvFont, rvColor;
    private TextFontAdapter mAdapterFont = null;
    private OnMenuTextListener mOnMenuTextListener;
    // new font
    private List<FontModel> fontList = new ArrayList<>();
    /**
     * setCustomFonts reads NAME_FONTS[i-1] for i from 1 up to this count, so NAME_FONTS must hold
     * at least this many names; it holds exactly 13.
     */
    private static final int NUMBER_CUSTOM_FONTS = 13;
    private static final String[] NAME_FONTS = {"Bambi", "Cafe rojo", "Champagne & limousines", "Digs my hart", "Doris day", "Duality",
            "Fairfax station", "Honey script", "Romance fatal serif", "Lobster", "Missed your exit", "Lauren script", "Mom's typewriter"};
    private ColorBackgroundAdapter mColorAdapter;
    private int mCurrentColor = 0;
    private int mPositionFontCurrent = 0;

    public MenuTextFragment() {
        // Required empty public constructor
    }

    /**
     * The listener, color and font path are set straight on the fields, not put in the arguments
     * bundle, which stays empty.
     */
    public static MenuTextFragment newInstance(OnMenuTextListener onMenuTextListener,int color, String fontPath) {
        MenuTextFragment fragment = new MenuTextFragment();
        fragment.mOnMenuTextListener = onMenuTextListener;
        fragment.mCurrentColor = color;
        fragment.mCurrentPathFont = fontPath;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_text, container, false);
    }

    /**
     * Order matters: both fills run before initRvFont hands fontList to the adapter, and
     * setLocalFonts runs first so the Default entry sits at index 0. The RecyclerViews used here
     * must already have been bound by addControl.
     */
    @Override
    protected void init() {
        // get all font local
        setLocalFonts();
        // create font
        setCustomFonts();
        // init rv font
        initRvFont();
        // init list color
        initListColor();
    }


    private void initListColor() {
        // background color :
        int[] colorData = getResources().getIntArray(R.array.color_picker);
        // The setter returns the adapter itself, so the result of the chained call is what gets
        // stored and attached.
        mColorAdapter = new ColorBackgroundAdapter(getContext(), colorData,mCurrentColor).
                setOnMenuBackgroundListener(this);
        rvColor.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvColor.setAdapter(mColorAdapter);
    }

    private void initRvFont() {
        mAdapterFont = new TextFontAdapter(getContext(), fontList, NUMBER_CUSTOM_FONTS, mCurrentPathFont)
                .setOnTextFontListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFont.setLayoutManager(layoutManager);
        rvFont.setAdapter(mAdapterFont);
    }

    private void setCustomFonts() {
        FontModel fontModel;
        for (int i = 1; i <= NUMBER_CUSTOM_FONTS; i++) {
            fontModel = new FontModel();
            // Numbers below 10 get a leading zero: i = 7 gives text/font/f07.ttf and i = 12 gives
            // text/font/f12.ttf.
            fontModel.fontPath = "text/font/f" + ((i < 10) ? "0" + i : i) + ".ttf";
            fontModel.fontPreview = NAME_FONTS[i-1];
            fontList.add(fontModel);
        }
    }

    @Override
    protected void addControl() {
        rvFont = findViewById(R.id.rv_font);
        rvColor = findViewById(R.id.rv_color);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_keyboard).setOnClickListener(this);
        findViewById(R.id.iv_color).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
    }

    /**
     * Requires init to have run, since both adapters are created there and the fields are null
     * before that.
     */
    public void updateColorAndFont(int colorText, String fontPath) {
        mColorAdapter.updateCurrentColor(colorText);
        mAdapterFont.updateFont(fontPath);
    }

    /**
     * The Default entry with an empty path is always added first; each system font after it is
     * listed only if its file exists on disk.
     */
    private void setLocalFonts() {
        List<FontUtils.SystemFont> systemFonts = FontUtils.safelyGetSystemFonts();
        FontModel fontModel = new FontModel();
        fontModel.fontPath = "";
        fontModel.fontPreview = "Default";
        fontList.add(fontModel);
        for (int i = 0; i < systemFonts.size(); i++) {
            fontModel = new FontModel();
            fontModel.fontPath = systemFonts.get(i).path;
            fontModel.fontPreview = systemFonts.get(i).name;
            File file = new File(fontModel.fontPath);
            if (file.exists()) {
                fontList.add(fontModel);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_keyboard:
                if (mOnMenuTextListener != null) {
                    mOnMenuTextListener.keyboardClick();
                }
                break;
            case R.id.iv_save:
                // Closes this menu by popping the back stack, then tells the listener the text
                // edit is over.
                requireActivity().getSupportFragmentManager().popBackStack();
                if (mOnMenuTextListener != null) {
                    mOnMenuTextListener.destroyTextEdit();
                }
                break;
            // Shows both the color and the font lists.
            case R.id.iv_color:
                rvColor.setVisibility(View.VISIBLE);
                rvFont.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onFontChanged(Typeface typeface, String fontPath, int pos) {
        if (mOnMenuTextListener != null) {
            mOnMenuTextListener.menuFontClick(typeface, fontPath, pos);
        }
    }

    @Override
    public void onMenuColorBackgroundClickListener(int color) {
        // background color :
        if (mOnMenuTextListener != null) {
            mOnMenuTextListener.menuColorClick(color);
        }
    }

    /**
     * Callbacks the host passes to newInstance; every call site checks for a null listener first.
     */
    public interface OnMenuTextListener {
        void destroyTextEdit();

        void keyboardClick();

        void menuColorClick(int color);

        void menuFontClick(Typeface typeface, String fontPath, int pos);
    }
}
