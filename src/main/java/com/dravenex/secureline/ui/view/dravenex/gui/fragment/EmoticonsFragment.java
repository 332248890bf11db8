/*
 * Shows the shared emoji set as a grid and turns a tap into text for the host activity.
 * onCreateView binds the RecyclerView, attaches an EmoticonAdapter laid out by
 * GridAutofitLayoutManager, then fills it from EmojiManager. The adapter reports taps back through
 * onEmoticonSelected, which forwards the emoji's shortcode only to a host activity that implements
 * EmoticonInsertListener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.EmoticonAdapter;

import com.dravenex.secureline.ui.view.dravenex.component.GridAutofitLayoutManager;
import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiImage;
import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiManager;
import com.dravenex.sl2_bb.R;

public class EmoticonsFragment extends BaseFragment implements View.OnClickListener, EmoticonAdapter.EmoticonListener {
    /**
     * Implemented by the host activity to receive the chosen emoji's shortcode, already padded
     * with one space on each side.
     */
    public interface EmoticonInsertListener {
        void insertText(String shortcode);
    }
    public static final String TAG = EmoticonsFragment.class.getSimpleName();

    private RecyclerView emoticonsGrid;
    private EmoticonAdapter emoticonsAdapter;

    private void bindGrid(View rootView) {
        emoticonsGrid = (RecyclerView) rootView.findViewById(R.id.emoticonsGrid);
    }

    private void setupGrid() {
        GridAutofitLayoutManager autofitLayoutManager = new GridAutofitLayoutManager(getActivity(), 160);
        emoticonsGrid.setLayoutManager(autofitLayoutManager);
        // Passing this as the listener routes each tap in the grid back to onEmoticonSelected.
        emoticonsAdapter = new EmoticonAdapter(this);
        emoticonsGrid.setAdapter(emoticonsAdapter);
    }

    public static EmoticonsFragment newInstance() {
        return new EmoticonsFragment();
    }

    private void loadEmoticons() {
        // Emojis are set on every view creation from the shared EmojiManager, cut from the sprite
        // sheet the first time.
        if (EmojiManager.getInstance().getEmojis().isEmpty()) {
            EmojiManager.getInstance().initialize(getActivity());
        }
        // Reads emoticonsAdapter, so this must run after setupGrid, as onCreateView orders it.
        emoticonsAdapter.setEmoticons(EmojiManager.getInstance().getEmojis());
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onEmoticonSelected(EmojiImage emojiImage) {
        // A host that does not implement EmoticonInsertListener turns the tap into a no-op. A
        // shortcode such as :smile: is inserted as " :smile: " so it stays apart from the
        // surrounding words.
        if (getActivity() instanceof EmoticonInsertListener) {
            ((EmoticonInsertListener)getActivity()).insertText(" " + emojiImage.getShortcode() + " ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_emoticons, container, false);
        bindGrid(rootView);
        setupGrid();
        loadEmoticons();
        return rootView;
    }

    private void noop() {
    }
}
