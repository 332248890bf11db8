/*
 * Builds a group avatar by compositing up to four member images into one square bitmap. run()
 * checks that the view still exists and still carries this task's loader-id tag, then calls
 * buildCollage(). That method gets bitmaps from loadBitmaps(), which takes members from the
 * overridable loadMembers() and falls back to initials when a member has no avatar data. It lays
 * the bitmaps out as one image, two halves, a half plus two quarters, or a 2x2 grid. It draws
 * divider lines, recycles the intermediate bitmaps, and rounds the result, which run() shows and
 * caches under loaderId.
 */
package com.dravenex.secureline.ui.view.dravenex.util.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.log.Logger;
import app.data.manager.GroupRepository;
import app.contacts.model2.ContactBean;

import com.dravenex.enums.ImageSize;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

class CollageGroupAvatarLoader extends AvatarLoadTask implements Runnable {
    private final static String TAG = CollageGroupAvatarLoader.class.getSimpleName();
    /**
     * Group id passed to loadMembers() to fetch the participants.
     */
    private long conversationId;


    public CollageGroupAvatarLoader(ImageView imageView, long conversationId, boolean renderEmptyStub
            , ImageSize requiredSize, String avatarLoaderId) {
        super(imageView, conversationId, avatarLoaderId, renderEmptyStub, requiredSize);
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        try {
            ImageView imageView = viewRef.get();
            // Stops if the view is gone or was re-tagged for another loader, so a stale result
            // never overwrites a recycled view.
            if (imageView == null || !imageView.getTag(R.string.avatarLoaderIdTagKey).equals(loaderId)) return;

            RoundedBitmapDrawable collageDrawable = buildCollage(imageView.getContext());
            // A null collage, for example when there are no members, leaves the view unchanged and
            // caches nothing.
            if(collageDrawable != null) {
                setAvatarDrawable(imageView, collageDrawable);
                AvatarManager.getInstance().cacheDrawable(loaderId, collageDrawable);
            }
        } catch (OutOfMemoryError error) {
            Logger.warn(TAG, "LoadCollageGroupAvatar OOM Error: " + error.getMessage());
        }
    }


    /**
     * Returns null for an empty list. A single bitmap is rounded as is, without scaling or
     * dividers.
     */
    private RoundedBitmapDrawable buildCollage(Context context) {
        ArrayList<Bitmap> bitmapList = loadBitmaps(context);
        if(bitmapList != null && bitmapList.size() == 1) {
            return AvatarManager.toRoundedDrawable(context, bitmapList.get(0));
        } else if (bitmapList != null && bitmapList.size() >= 2) {
            int width = avatarType.getWidth();
            // Both sides come from avatarType's width, so the canvas is square.
            int height = avatarType.getWidth();
            RoundedBitmapDrawable avatarDrawable = null;
            Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // Configuring bitmap
            Canvas bitmapCanvas = new Canvas(bmOverlay); // Creating a canvas to work on.
            // Black background behind the tiles.
            bitmapCanvas.drawColor(Color.BLACK);

            if(bitmapList.size() ==2 ) {
                Bitmap bitmap1 = scaleBitmap(bitmapList.get(0), width, height);
                // Each image is first stretched to the full square and then cut to its middle
                // half; with width 100 that is x 25..75, giving a 50x100 strip.
                bitmap1 = Bitmap.createBitmap(bitmap1, bitmap1.getWidth() / 4, 0, bitmap1.getWidth() / 2, bitmap1.getHeight()); // Keep the middle half
                Bitmap bitmap2 = scaleBitmap(bitmapList.get(1), width, height);
                bitmap2 = Bitmap.createBitmap(bitmap2, bitmap2.getWidth() / 4, 0, bitmap2.getWidth() / 2, bitmap2.getHeight()); // Keep the middle half
                bitmapCanvas.drawBitmap(bitmap1, 0, 0, null);
                // The second strip starts at its own width, which is half the canvas, so the two
                // strips fill the left and right halves.
                bitmapCanvas.drawBitmap(bitmap2, bitmap2.getWidth(), 0, null);
                drawDividers(context, bitmapCanvas, 2, width, height);
                // Recycles the scaled and cropped copies and then the loaded sources. bmOverlay is
                // not recycled because the returned drawable is built from it.
                bitmap1.recycle();
                bitmap2.recycle();
                recycleBitmaps(bitmapList);
                avatarDrawable = AvatarManager.toRoundedDrawable(context, bmOverlay);
            } else if(bitmapList.size() == 3) {
                Bitmap bitmap1 = scaleBitmap(bitmapList.get(0), width, height);
                // In the three-image layout the first member takes the left half as a middle
                // strip, and the other two become width/2 by height/2 tiles stacked on the right:
                // with width 100 at (50,0) and (50,50).
                bitmap1 = Bitmap.createBitmap(bitmap1, bitmap1.getWidth() / 4, 0, bitmap1.getWidth() / 2, bitmap1.getHeight()); // Display one big image
                Bitmap bitmap2 = bitmapList.get(1);
                bitmap2 = scaleBitmap(bitmap2, width / 2, height / 2);
                Bitmap bitmap3 = bitmapList.get(2);
                bitmap3 = scaleBitmap(bitmap3, width / 2, height / 2);
                bitmapCanvas.drawBitmap(bitmap1, 0, 0, null);
                bitmapCanvas.drawBitmap(bitmap2, bitmap2.getWidth(), 0, null);
                bitmapCanvas.drawBitmap(bitmap3, bitmap2.getWidth(), height / 2, null); // Draw 2x2 grids of remaining images
                drawDividers(context, bitmapCanvas, 3, width, height);
                bitmap1.recycle();
                bitmap2.recycle();
                bitmap3.recycle();
                recycleBitmaps(bitmapList);
                avatarDrawable = AvatarManager.toRoundedDrawable(context, bmOverlay);
            } else if(bitmapList.size() >= 4) {
                Bitmap bitmap1 = bitmapList.get(0);
                bitmap1 = scaleBitmap(bitmap1, width / 2, height / 2); // Display 2x2 grids
                Bitmap bitmap2 = bitmapList.get(1);
                bitmap2 = scaleBitmap(bitmap2, width / 2, height / 2); // Display 2x2 grids
                Bitmap bitmap3 = bitmapList.get(2);
                bitmap3 = scaleBitmap(bitmap3, width / 2, height / 2); // Display 2x2 grids
                Bitmap bitmap4 = bitmapList.get(3);
                bitmap4 = scaleBitmap(bitmap4, width / 2, height / 2); // Display 2x2 grids
                bitmapCanvas.drawBitmap(bitmap1, 0, 0, null);
                bitmapCanvas.drawBitmap(bitmap2, bitmap2.getWidth(), 0, null);
                // Tile order is clockwise from top-left: bitmap1 at (0,0), bitmap2 top-right,
                // bitmap3 bottom-right, bitmap4 bottom-left. With width 100 each tile is 50x50.
                bitmapCanvas.drawBitmap(bitmap3, bitmap4.getWidth(), height / 2, null); // Draw 2x2 grids of remaining images
                bitmapCanvas.drawBitmap(bitmap4, 0, height / 2, null);
                drawDividers(context, bitmapCanvas, 4, width, height);
                bitmap1.recycle();
                bitmap2.recycle();
                bitmap3.recycle();
                bitmap4.recycle();
                recycleBitmaps(bitmapList);
                avatarDrawable = AvatarManager.toRoundedDrawable(context, bmOverlay);
            }
            return avatarDrawable;
        }
        return null;
    }


    /**
     * Lines are 1dp wide in Paint's default colour. Two images get one vertical centre line, three
     * get that line plus a horizontal line across the right half only, four get a full cross, and
     * any other size gets nothing.
     */
    private void drawDividers(Context context, Canvas canvas, int size, int width, int height) {
        int mid_width = width / 2;
        int mid_height = height / 2;
        Paint paint = new Paint();
        paint.setStrokeWidth(AvatarManager.dpToPx(context, 1));

        if(size != 2) {
            if(size != 3) {
                if(size == 4) {
                    canvas.drawLine(mid_width, 0, mid_width, height, paint);
                    canvas.drawLine(0, mid_height, width, mid_height, paint);
                }
            }
            else {
                canvas.drawLine(mid_width, 0, mid_width, height, paint);
                canvas.drawLine(mid_width, mid_height, width, mid_height, paint);
            }
        }
        else
            canvas.drawLine(mid_width, 0, mid_width, height, paint);
    }

    /**
     * Produces one bitmap per member, in member order, which sets the collage positions. Null
     * avatar data gives an initials bitmap, otherwise the data is decoded.
     */
    private ArrayList<Bitmap> loadBitmaps(Context context) {
        ArrayList<ContactBean> conversationList = loadMembers(conversationId);
        ArrayList<Bitmap> writableList = new ArrayList<>();
        for (ContactBean conversationItem : conversationList) {
            if(conversationItem.getAvatarData()  == null)
                writableList.add(AvatarManager.createInitialsBitmap(context, conversationItem.getFirstName(), conversationItem.getLastName(), avatarType));
            else
                writableList.add(decodeBitmap(conversationItem.getAvatarData()));
        }
        return writableList;
    }

    private void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
       for(Bitmap bitmap : bitmaps)
           bitmap.recycle();
    }

    /**
     * Asks the group repository for at most four contacts of the conversation. Subclasses override
     * this to change where members come from.
     */
    protected ArrayList<ContactBean> loadMembers(long conversationId) {
        GroupRepository repository = GroupRepository.getInstance();
        return repository.getContacts(conversationId, 4, true);
    }

    /**
     * Stretches the source to exactly wantedWidth x wantedHeight without keeping its aspect ratio.
     * The source is drawn at its own size, centred on the output, and the matrix scales it about
     * the output centre. For example, a 200x100 source into 50x50 is drawn at (-75,-25) and scaled
     * by 0.25 and 0.5 around (25,25), so it covers 0..50 on both axes. The result is a new bitmap;
     * the input is not recycled here.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        matrix.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(), wantedWidth / 2f, wantedHeight / 2f);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, wantedWidth / 2f - bitmap.getWidth() / 2, wantedHeight / 2f - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }
}
