/*
 * Offers a time picker with OK and cancel buttons as an attachment option inside the attachment
 * menu. Cancel passes teardown to the cancelAttachment method of BaseAttachmentFragment, and OK
 * shows a short toast.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

public class RespondByFragment extends BaseAttachmentFragment implements View.OnClickListener {

  public static final String TAG = RespondByFragment.class.getSimpleName();

    private SecureTextView cancelButton;
    private SecureTextView okButton;
    private TimePicker timePicker;

    private void bindViews(View view) {
        timePicker = view.findViewById(R.id.timePicker);
        cancelButton = view.findViewById(R.id.buttonCancel);
        okButton = view.findViewById(R.id.buttonOk);
    }
    public static RespondByFragment newInstance() {
        return new RespondByFragment();
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the id of the clicked view, so both buttons share this one listener and any
     * other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                Toast.makeText(getActivity(), "Button Ok", Toast.LENGTH_SHORT).show();

                break;
            case R.id.buttonCancel:
                cancelAttachment();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout has to contain the picker and both buttons, because bindViews and the
        // listener calls below use them without null checks.
        View view = inflater.inflate(R.layout.fragment_attached_menu_respond_by, container, false);
        bindViews(view);
        setClickListeners();


        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {


            }
        });


        return view;
    }
}
