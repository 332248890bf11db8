/*
 * Shows a button-free, non-cancelable progress dialog while a conference invitation goes to one
 * addressee, with a wobbling call icon, looping side waves and the addressee's avatar. The
 * addressee is stored as a Serializable argument by newInstance, read back in onAttach, and used
 * in onViewCreated to build the message and pick how the avatar is loaded. View references are
 * bound in onCreateView, so showSuccess and showNotAnswered work only after that point; they hide
 * the animated views and show a result icon and message. A delayed task closes the dialog after
 * DISMISS_DELAY_MS unless markAnswered was called first.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.member.model.MemberInfo;

import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

/**
 * This dialog fragment is a progress dialog that indicates that a
 * conference participant invitation is being made to the passed {@link Addressee}
 */
public class AddConferenceParticipantProgressDialogFragment extends BaseWarningDialogFragment {

    public static final String TAG = AddConferenceParticipantProgressDialogFragment.class.getSimpleName();
    /**
     * Delay before the task posted in onViewCreated dismisses an invitation that is still
     * unanswered.
     */
    public static final long DISMISS_DELAY_MS = 45000; // 45 seconds
    /**
     * Bundle key under which newInstance stores the addressee and onAttach reads it back.
     */
    public static final String ADDRESSEE_KEY = "ADDRESSEE_EXTRA";

    private Addressee addressee;
    private ImageView callView;
    private ImageView avatarView;
    /**
     * Set only by markAnswered and never reset here; once true, the timed dismiss leaves the
     * dialog open.
     */
    private boolean answered = false;

    private ImageView leftWave;
    private ImageView rightWave;

    /**
     * Constructs and returns a new {@link AddConferenceParticipantProgressDialogFragment} instance
     * @param addressee The {@link Addressee} being invited
     * @return The new dialog instance
     */
    public static AddConferenceParticipantProgressDialogFragment newInstance(@NonNull Addressee addressee) {
        AddConferenceParticipantProgressDialogFragment dialog = new AddConferenceParticipantProgressDialogFragment();
        Bundle args = new Bundle();
        // Putting the addressee in the arguments keeps it across fragment recreation, which
        // requires Addressee to be Serializable.
        args.putSerializable(ADDRESSEE_KEY, addressee);
        dialog.setArguments(args);
        return dialog;
    }

    private void startWaveAnimations(){
        // Rocks the call icon from 0 to 4 to -4 and back to 0 degrees every 200 ms, repeating
        // until the view goes away.
        ObjectAnimator anim = ObjectAnimator.ofFloat(callView, "rotation", 0f, 4f, 0f, -4f, 0f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(200);
        anim.start();

        // The two waves share one Animation instance, and the listener restarts both when it ends,
        // so the waves loop indefinitely.
        final Animation waveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.voice_memo_waves);
        leftWave.startAnimation(waveAnimation);
        rightWave.startAnimation(waveAnimation);
        waveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                 leftWave.startAnimation(waveAnimation);
                rightWave.startAnimation(waveAnimation);
            }
        });
    }

    @Override
    protected void setupView(View view) {
        super.setupView(view);
        // The base setupView already hides the second and third buttons, so after this the dialog
        // has no buttons at all and closes only through dismiss.
        hideFirstButton();
    }

    public void markAnswered() {
        answered = true;
    }

    /**
     * Requires onCreateView to have run, because callView, the waves and avatarView are
     * dereferenced. Clearing the background drops the avatar framing so only the red cancel icon
     * shows.
     */
    public void showNotAnswered() {
        callView.setVisibility(View.GONE);
        leftWave.setVisibility(View.GONE);
        rightWave.setVisibility(View.GONE);
        avatarView.setBackground(null);
        avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_cancel_red_24));
        setMessage(getString(R.string.conferenceInviteNotAnswered, addressee.addresseeName));
    }

    public void showSuccess() {
        callView.setVisibility(View.GONE);
        leftWave.setVisibility(View.GONE);
        rightWave.setVisibility(View.GONE);
        avatarView.setBackground(null);
        avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_check_circle_green_24));
        setMessage(getString(R.string.conferenceInvitedSuccessfullyParam, addressee.addresseeName));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Without this argument addressee stays null, and onViewCreated reads
        // addressee.addresseeName.
        if (bundle != null && bundle.containsKey(ADDRESSEE_KEY)) {
            this.addressee = (Addressee) bundle.getSerializable(ADDRESSEE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.add_conference_participant_progress_dialog_layout, null);
        // Runs before the view lookups and before any setMessage, because setupView binds the
        // message view and configures the window of the dialog that DialogFragment has already
        // created.
        setupView(dialogView);
        avatarView = dialogView.findViewById(R.id.invitingParticipantAvatar);
        callView = dialogView.findViewById(R.id.callView);
        leftWave = dialogView.findViewById(R.id.leftWave);
        rightWave = dialogView.findViewById(R.id.rightWave);
        return dialogView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onAttach having loaded the addressee and on onCreateView having bound the
        // animated views used next.
        setMessage(getString(R.string.conferenceInvitingProgress, addressee.addresseeName));
        startWaveAnimations();
        // Standard contacts load by device contact id with -1 as the member id, and secure
        // contacts use the reverse. Domain members are drawn from a MemberInfo built from the
        // addressee's own fields. Any other type leaves the avatar as inflated.
        switch (addressee.type) {
            case STANDARD_CONTACT:
                AvatarManager.getInstance().showContactAvatar(avatarView, -1L, addressee.deviceContactId, true, ImageSize.CONTACT_ITEM);
                break;
            case SECURE_CONTACT:
                AvatarManager.getInstance().showContactAvatar(avatarView, addressee.memberId, -1L, true, ImageSize.CONTACT_ITEM);
                break;
            case SECURE_DOMAIN_MEMBER:
                final MemberInfo memberInfo = new MemberInfo();
                memberInfo.setThumbnail(addressee.avatarThumbnail);
                memberInfo.setFirstName(addressee.firstName);
                memberInfo.setLastName(addressee.lastName);
                memberInfo.setMemberId(addressee.memberId);
                AvatarManager.getInstance().showContactRecordAvatar(avatarView, memberInfo, true, ImageSize.CONTACT_ITEM);
                break;
        }

        // The Handler binds to the calling thread's looper, which is the main thread here. Every
        // call to onViewCreated posts a new task. The isAdded check stops dismiss from running on
        // a fragment that has already been removed.
        new Handler()
                .postDelayed(()-> {
                    if (!answered && isAdded()) {
                        dismiss();
                    }
                }, DISMISS_DELAY_MS);
    }

    @Override
    protected void onFirstButton() {
        // not used
    }
}
