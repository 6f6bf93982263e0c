/*
 * Shows fonts as preview rows, each drawn in its own typeface, with the selected row colored
 * yellow. The constructor and updateFont find the selected index by matching fontPath against the
 * current path. A row click rebuilds that row's typeface, reports it through OnTextFontListener,
 * then moves the selection and rebinds the old and new rows. Clicks change nothing while no
 * listener is set.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FontModel;

import java.util.List;

import static android.graphics.Typeface.DEFAULT;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.ViewHolder> {
    private static final String TAG = TextFontAdapter.class.getSimpleName();
    private List<FontModel> mList;
    /**
     * Count of entries at the end of the list that are read from app assets; the entries between
     * index 0 and these are read from file paths.
     */
    private int numOfCustomFonts = 0;
    private Context context = null;
    private OnTextFontListener listener = null;

    /**
     * Both indices start at 0, so the default font row is highlighted when no entry matches the
     * current path.
     */
    private int positionOld = 0;
    private int positionCurrent = 0;
    private String mCurrentPathFont;

    private Typeface mTypeFace;

    public TextFontAdapter(Context context, List<FontModel> list, int numOfCustomFonts, String currentPathFont) {
        this.context = context;
        this.mList = list;
        // A null path becomes an empty string so the equals test below can run.
        this.mCurrentPathFont = currentPathFont == null ? "" : currentPathFont;
        this.numOfCustomFonts = numOfCustomFonts;

        positionOld = 0;
        positionCurrent = 0;
        // Every entry is checked, so with duplicate paths the highlight lands on the last match.
        for (int i = 0; i < mList.size(); i++) {
            String path = mList.get(i).fontPath;
            if (path.equals(mCurrentPathFont)) {
                positionOld = i;
                positionCurrent = i;
            }
        }
    }

    public TextFontAdapter setOnTextFontListener(OnTextFontListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public TextFontAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.text_font_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextFontAdapter.ViewHolder viewHolder, int position) {
        FontModel model = mList.get(position);
        // Position 0 is the system default; later entries are loaded from files, the last ones from assets
        if (position == 0) {
            mTypeFace = DEFAULT;
        } else {
            // Example: with 10 entries and numOfCustomFonts 3, indices 1 to 6 come from files and
            // indices 7 to 9 come from assets.
            if (position < mList.size() - numOfCustomFonts) {
                mTypeFace = Typeface.createFromFile(model.fontPath);
            } else {
                mTypeFace = Typeface.createFromAsset(context.getAssets(), model.fontPath);
            }
        }
        viewHolder.mTvFontPreview.setTypeface(mTypeFace);

        // Rebinding is what clears the yellow from a row that has lost the selection.
        if (position == positionCurrent) {
            viewHolder.mTvFontPreview.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
        } else {
            viewHolder.mTvFontPreview.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
        // The handler uses the position captured at bind time and rebuilds the typeface rather
        // than reading mTypeFace, which holds whichever row was bound last.
        viewHolder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                Typeface typeface;
                if (position == 0) {
                    typeface = DEFAULT;
                } else {
                    if (position < mList.size() - numOfCustomFonts) {
                        typeface = Typeface.createFromFile(model.fontPath);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(), model.fontPath);
                    }
                }
                listener.onFontChanged(typeface, model.fontPath, position);
                mCurrentPathFont = model.fontPath;
                // The old index is saved before positionCurrent moves so that both rows can be
                // rebound below; clicking the selected row rebinds the same index twice.
                positionOld = positionCurrent;
                positionCurrent = position;
                notifyItemChanged(position);
                notifyItemChanged(positionOld);
            }
        });


    }

    /**
     * The highlight moves to the entry whose fontPath equals path, as in the constructor.
     */
    public void updateFont(String path) {
        this.mCurrentPathFont = path;
        // Falls back to index 0 when no entry matches.
        positionCurrent = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).fontPath.equals(path)) {
                positionCurrent = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvFontPreview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvFontPreview = itemView.findViewById(R.id.preview_font);
        }
    }

    public interface OnTextFontListener {
        void onFontChanged(Typeface typeface, String path, int position);
    }
}
