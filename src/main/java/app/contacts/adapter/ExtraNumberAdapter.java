/*
 * Lists extra phone numbers as filled rows followed by one input row, so the row count is always
 * the number count plus one. Filled rows show the number with a delete button, and the input row
 * shows an edit field with an add button. Pressing add only hands the typed text to the listener,
 * and the list grows through addNumber. Deleting removes the row here and then tells the listener.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.Address2;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class ExtraNumberAdapter extends BaseContactAdapter<Address2, ExtraNumberAdapter.ExtraNumberViewHolder>
        implements View.OnClickListener {

    public interface ExtraNumberListener {
        void onNumberAdded(String address);

        void onNumberRemoved(Address2 address);
    }

    public class ExtraNumberViewHolder extends RecyclerView.ViewHolder {

        ImageButton deleteButton, addButton;
        SecureEditText extraNumberInput;
        SecureTextView extraNumberText;

        ExtraNumberViewHolder(View v) {
            super(v);
            deleteButton = v.findViewById(R.id.deleteButton);
            addButton = v.findViewById(R.id.addButton);
            extraNumberText = v.findViewById(R.id.extraNumber);
            extraNumberInput = v.findViewById(R.id.extraNumberInput);
        }
    }

    /**
     * Filled rows show the text and the delete button; the input row shows the field and the add
     * button. INVISIBLE keeps the hidden views laid out, so both kinds of row keep the same size.
     */
    private void setRowVisibility(ExtraNumberViewHolder holder, boolean filled) {
        holder.extraNumberInput.setVisibility(filled ? View.INVISIBLE : View.VISIBLE);
        holder.extraNumberText.setVisibility(filled ? View.VISIBLE : View.INVISIBLE);
        holder.addButton.setVisibility(filled ? View.INVISIBLE : View.VISIBLE);
        holder.deleteButton.setVisibility(filled ? View.VISIBLE : View.INVISIBLE);
    }

    private ExtraNumberListener listener;

    private ArrayList<Address2> numbers = new ArrayList<>();

    public ExtraNumberAdapter(Context context) {
        // The context must implement ExtraNumberListener; if it does not, the cast throws
        // ClassCastException at construction.
        this.listener = (ExtraNumberListener) context;
    }

    @Override
    public int getItemCount() {
        // The extra position is the input row, so an empty list still shows one row.
        return numbers.size() + 1;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.addButton) {
            // The add button must sit two parent levels below a view that contains the input
            // field. The text is passed on exactly as typed, and it may be empty.
            SecureEditText edit = ((View) view.getParent().getParent()).findViewById(R.id.extraNumberInput);
            listener.onNumberAdded(edit.getText().toString());
        } else if (id == R.id.deleteButton) {
            removeNumber((Address2) view.getTag());
        }
    }

    public void addNumber(Address2 number) {
        // Before the add, position numbers.size() is the input row. It is redrawn as the new
        // filled row, and a new input row is inserted after it. For example, with 2 numbers, row 2
        // becomes the third number and the new input row is inserted at 3.
        notifyItemChanged(numbers.size());
        numbers.add(number);
        notifyItemInserted(numbers.size());
    }

    @Override
    public void onBindViewHolder(ExtraNumberViewHolder holder, int i) {
        Address2 number = null;

        // Positions below the number count are filled rows. The last position is the input row,
        // whose field is cleared because holders are reused.
        if (i < numbers.size()) {
            number = numbers.get(i);
            holder.deleteButton.setTag(number);
            holder.extraNumberText.setText(number.getName());
        } else {
            holder.extraNumberInput.setText(null);
        }

        setRowVisibility(holder, number != null);

        holder.addButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
    }

    @Override
    public ExtraNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_mbn_extra_phone_number_item, parent, false);
        return new ExtraNumberViewHolder(view);
    }

    public void removeNumber(Address2 number) {
        // The listener is told even when the number is not in the list and no row was removed.
        int index = numbers.indexOf(number);
        if (index != -1) {
            numbers.remove(index);
            notifyItemRemoved(index);
        }

        listener.onNumberRemoved(number);
    }
}
