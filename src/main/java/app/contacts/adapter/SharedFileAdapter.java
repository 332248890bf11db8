/*
 * Shows a caller-supplied list of AttachedFile entries as rows, with documents drawn as a name and
 * type icon and images as a loaded thumbnail. Binding puts the file in the row's tag so onClick
 * can pass it to SharedFileListener.openFile, and refreshItem rebinds a single row by file id
 * after its data changes. The list is kept by reference, so the caller's list is the one counted
 * and bound.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.messages.response.AttachedFile;

import com.dravenex.secureline.ui.view.dravenex.util.MiddleMultilineTextView;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageOptions;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class SharedFileAdapter extends DiffListAdapter<AttachedFile, SharedFileAdapter.SharedFileViewHolder> implements View.OnClickListener {

    private ArrayList<AttachedFile> files;
    private SharedFileViewHolder lastViewHolder;
    private SharedFileListener listener;

    /**
     * The list is stored as given, so later changes to it by the caller need a notify call before
     * rows match.
     */
    public SharedFileAdapter(ArrayList<AttachedFile> files, SharedFileListener listener) {
        this.files = files;
        this.listener = listener;
    }

    /**
     * The conversation id is passed as the builder's timestamp, with the grey panorama drawable as
     * the resource image; results may be cached and are not animated.
     */
    private ImageOptions buildThumbnailOptions(long conversationId) {
        return ImageOptions.newBuilder().setTimestamp(conversationId)
                .setDrawableResId(R.drawable.ic_panorama_grey_24dp)
                .setAnimated(false)
                .setCacheable(true)
                .build();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fileArea:
                // The instanceof check turns a missing or foreign tag into a no-op instead of a
                // cast failure.
                Object data = view.getTag();
                if (data instanceof AttachedFile) {
                    listener.openFile((AttachedFile) data);
                }
                break;
        }
    }

    /**
     * Scans for the first file with this id and rebinds only its row, e.g. a match at index 4
     * refreshes row 4; no match, or a null list, does nothing.
     */
    public void refreshItem(long fileId) {
        if (files != null) {
            for (AttachedFile file : files) {
                if (file.getFileId() == fileId) {
                    int position = files.indexOf(file);
                    notifyItemChanged(position);
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SharedFileViewHolder holder, int position) {
        AttachedFile file = files.get(position);
        // Video controls are hidden on every bind because neither branch below shows them.
        holder.videoActions.setVisibility(View.GONE);
        switch (file.getFileTypeEnum()) {
            case Document:
                holder.fileName.setText(file.getFileName());
                holder.icon.setImageResource(file.getSmallIconRes());
                holder.fileName.setVisibility(View.VISIBLE);
                file.isVideo();
                holder.icon.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                break;
            // INVISIBLE rather than GONE keeps the name's space in the layout while the thumbnail
            // shows.
            case Image:
                holder.icon.setVisibility(View.GONE);
                holder.fileName.setVisibility(View.INVISIBLE);
                // The thumbnail is requested by file id, with options built from the file's
                // conversation id.
                ImageLoader.getInstance().display(holder.thumbnail, file.getFileId(),
                        buildThumbnailOptions(file.getConversationId()));
                holder.thumbnail.setVisibility(View.VISIBLE);
                break;
        }

        // Listener and tag are set on every bind so a recycled row opens the file now bound to it.
        holder.fileArea.setOnClickListener(this);
        holder.fileArea.setTag(file);
    }

    @NonNull
    @Override
    public SharedFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.shared_file_item, parent, false);
        lastViewHolder = new SharedFileViewHolder(view);
        return lastViewHolder;
    }

    @Override
    public void applyFilter(String filterString) {
    }

    public static class SharedFileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView thumbnail;
        MiddleMultilineTextView fileName;
        ImageView videoActions;
        View fileArea;

        SharedFileViewHolder(View itemView) {
            super(itemView);
            fileArea = itemView.findViewById(R.id.fileArea);
            // This id comes from the com.solmetro.gd resource package, not the app's own R.
            icon = itemView.findViewById(com.solmetro.gd.R.id.icon);
            thumbnail = itemView.findViewById(R.id.iconImageThumb);
            fileName = itemView.findViewById(R.id.fileName);
            videoActions = itemView.findViewById(R.id.videoActions);
        }
    }

    public interface SharedFileListener {
        void openFile(AttachedFile file);
    }
}
