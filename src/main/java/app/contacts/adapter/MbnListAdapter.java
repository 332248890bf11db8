/*
 * Lists mobile numbers as checkable rows and reports checks and unchecks to an
 * MbnSelectionListener. A null entry in items stands for a loading footer: addFooter appends one,
 * removeFooter takes it off the end, and getItemViewType uses it to pick the footer layout.
 * Tapping a row flips its checkbox and tells the listener. selectItem and deselectItem set the
 * model's active flag and rebind the row, so the box matches isActive on the next bind.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.MobileNumber;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.AvatarLoader;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class MbnListAdapter extends BaseContactAdapter<MobileNumber, MbnListAdapter.MbnViewHolder> {
    /**
     * View types: 0 for a number row, 1 for the footer.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeFooter = 1;
    private MbnSelectionListener listener;
    private ArrayList<MobileNumber> items;

    public interface MbnSelectionListener {
        void onItemSelected(MobileNumber mbn);
        void onItemDeselected(MobileNumber mbn);
    }

    public static class MbnViewHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        CheckBox checkBox;
        ImageView flagImage;
        SecureTextView countryText;
        SecureTextView numberText;

        MbnViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootLayout);
            checkBox = view.findViewById(R.id.checkBox);
            flagImage = view.findViewById(R.id.mbnFlag);
            countryText = view.findViewById(R.id.mbnCountry);
            numberText = view.findViewById(R.id.number);
        }
    }

    public MbnListAdapter(@NonNull MbnSelectionListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public MbnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = (viewType == viewTypeItem) ? R.layout.ct_select_mbn_list_item : R.layout.ct_list_loading_footer;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layout, parent, false);
        return new MbnViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer.
        return items.get(position) == null ? viewTypeFooter : viewTypeItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MbnViewHolder holder, int position) {
        MobileNumber mbn = items.get(position);
        if (mbn == null) return;

        holder.rootLayout.setTag(mbn);
        // A new lambda is set on every bind; the tag carries the number, so onItemClick needs no
        // position.
        holder.rootLayout.setOnClickListener(v -> onItemClick(v));
        holder.numberText.setText(TextFormatUtils.formatPhoneNumber(mbn.getMbn()));
        // The checkbox follows the model flag, which overrides any toggle left on a recycled view.
        holder.checkBox.setChecked(mbn.isActive());

        holder.flagImage.setImageBitmap(
                AvatarLoader.loadAvatar(holder.flagImage.getContext(), mbn.getCountryCode())
        );

        holder.countryText.setText(
                AvatarLoader.getCountryName(mbn.getCountryId())
        );
    }

    /**
     * No filtering: the list always shows all loaded items.
     */
    @Override
    public void applyFilter(String filterText) {
    }

    /**
     * Decides by the checkbox's state before the tap, then flips it; the model's active flag is
     * left to selectItem or deselectItem. Example: an unchecked row calls onItemSelected and ends
     * up checked.
     */
    private void onItemClick(View v) {
        CheckBox checkBox = v.findViewById(R.id.checkBox);
        if (checkBox.isChecked()) {
            listener.onItemDeselected((MobileNumber) v.getTag());
        } else {
            listener.onItemSelected((MobileNumber) v.getTag());
        }
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Appended as null so that getItemViewType treats the last row as the footer.
     */
    public void addFooter() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the last entry only when it is the footer.
     */
    public void removeFooter() {
        int index = items.size() - 1;
        if (items.get(index) == null) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addItems(@NonNull ArrayList<MobileNumber> items) {
        // The range starts at the old size; the notified count is the size of the added list,
        // because the parameter shadows the field.
        int rangeStart = this.items.isEmpty() ? 0 : this.items.size();
        this.items.addAll(items);

        notifyItemRangeInserted(
                rangeStart,
                items.size()
        );
    }

    /**
     * Finds the number by equals, marks it active and rebinds that row.
     */
    public void selectItem(MobileNumber mbn) {
        int position = this.items.indexOf(mbn);
        this.items.get(position).setActive(true);
        notifyItemChanged(position);
    }

    public void deselectItem(MobileNumber mbn) {
        int position = this.items.indexOf(mbn);
        this.items.get(position).setActive(false);
        notifyItemChanged(position);
    }

    /**
     * Drops the reference, so this adapter no longer holds the listener.
     */
    public void detachListener() {
        this.listener = null;
    }
}
