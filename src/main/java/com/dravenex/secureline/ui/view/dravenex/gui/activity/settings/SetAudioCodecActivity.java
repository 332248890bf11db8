/*
 * Lets the user choose which audio codecs voice calls may use. A VoiceConfig holds the current
 * codec set: onCreate loads it from preferences and setupList shows every Codec value with that
 * set marked. Each selection change in CodecListAdapter calls onCodecSelected, which pushes the
 * adapter's selection into VoiceConfig, asks VoiceManager to apply it, and saves it only on
 * success; any failure shows a message and reloads the saved set, so the list and preferences stay
 * on the last applied choice.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.CodecListAdapter;
import app.events.UiEventListener;
import app.voice.VoiceManager;
import app.calls.sip.Codec;
import app.voice.config.VoiceConfig;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetAudioCodecActivity extends BaseAnimatedActivity implements UiEventListener, CodecListAdapter.CodecSelectionListener {

    // Constants

    private static final String TAG = SetAudioCodecActivity.class.getSimpleName();

    // Members

    private ImageButton backButton;
    /**
     * Working codec set; it can hold an unsaved selection between setCodecs and the outcome of
     * processCallRequest.
     */
    private VoiceConfig codecManager;
    private CodecListAdapter codecAdapter;

    // UI Components

    private RecyclerView codecList;

    // Helper methods

    private void initViews() {

        this.backButton = findViewById(R.id.backButton);
        this.codecList = findViewById(R.id.audioCodecList);

    }

    /**
     * Builds a fresh adapter on each call, so calling it again discards the old adapter's
     * selection state and redraws from codecManager's current set.
     */
    private void setupList() {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        codecList.setLayoutManager(layoutManager);

        ArrayList<Codec> codecs = new ArrayList<>(Arrays.asList(Codec.values()));
        codecAdapter = new CodecListAdapter(codecs, codecManager.getCodecs(), this);
        codecList.setAdapter(codecAdapter);

    }

    private void resetCodecSelection() {

        // Load whatever was saved
        codecManager.loadCodecsFromPreferences(this);

        // Reset codec selection
        setupList();

    }

    private void setupListeners() {

        this.backButton.setOnClickListener(this);

    }

    // Custom listener methods

    @Override
    public void onCodecSelected(Codec selectedCodec) {

        // An empty selection is not passed on: defaults are loaded and the list rebuilt so the
        // user sees them, and those defaults are what gets applied and, on success, saved.
        if (codecAdapter.countSelected() == 0) {
            codecManager.loadDefaultCodecs();
            setupList();
        } else {
            codecManager.setCodecs(codecAdapter.getSelectedCodecs());
        }

        // The result decides persistence; each failure case both warns the user and rolls the list
        // back to what preferences hold, undoing the in-memory change.
        VoiceFacade.ConfigResult result = VoiceManager.getInstance().processCallRequest(codecManager);

        switch (result) {

            case CONFIG_FAILURE_LINPHONE_CORE_ERROR:
                Toast.makeText(this, R.string.voiceAudioCodecError, Toast.LENGTH_SHORT).show();
                resetCodecSelection();
                break;
            case CONFIG_FAILURE_CALL_IN_PROGRESS:
                Toast.makeText(this, R.string.voiceAudioCodecCallInProgressError, Toast.LENGTH_SHORT).show();
                resetCodecSelection();
                break;
            case CONFIG_FAILURE_LINPHONE_MANAGER_IS_NULL:
                Toast.makeText(this, R.string.voiceAudioCodecManagerIsNotInstantiatedError, Toast.LENGTH_SHORT).show();
                resetCodecSelection();
                break;
            case CONFIG_SUCCESS:
                // Saving happens only here, after the new set has been applied.
                codecManager.saveCodecs(this);
                break;
            default:
                break;

        }

    }

    // Activity LifeCycle methods


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_audio_codec_activity);

        initViews();
        setupListeners();

        // Codec manager is responsible for remembering previous codec selection and loading it by default

        codecManager = new VoiceConfig();
        codecManager.loadCodecsFromPreferences(this);

        setupList();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // codecAdapter stays null if setupList never ran; clearing drops this activity as the
        // adapter's selection listener.
        if (codecAdapter != null) {
            codecAdapter.clearListener();
        }

    }

    // Custom listener methods

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(0, R.anim.screen_vertical_disappear);

    }

    @Override
    public void onClick(View view) {

        // The on-screen back button finishes directly and applies the same exit transition as the
        // system back key.
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(0, R.anim.screen_vertical_disappear);
                break;
            default:
                break;

        }

    }

    @Override
    public void onResponse(String actionName, Object sender, Object args) throws Exception {

    }

    @Override
    public void handleUIEvent(String actionName, Object arguments) {

    }

}
