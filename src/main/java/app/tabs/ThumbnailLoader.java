package app.tabs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.Stack;

import com.dalrodor.onetouchlauncher.R;

public class ThumbnailLoader implements Runnable {

    public final FileDialog owner;

    public ThumbnailLoader(FileDialog parent)
    {
        this.owner = parent;

    }



    @Override
    public void run() {

        // Runs until pendingThumbs is set to null, and polls every 250 ms while the stack is
        // empty.
        while(true)
        {
            // Stop once there is no queue of pending thumbnails (the dialog's dismiss sets it to
            // null); the queue is read once, so it cannot turn null between the checks below.
            final Stack<String> pendingThumbs = owner.pendingThumbs;
            if (pendingThumbs == null)
            {
                break;
            }

            if (pendingThumbs.size() > 0)
            {
                // pop takes the most recently pushed path, so rows bound last are served first.
                String path = pendingThumbs.pop();
                Bitmap thumb = null;

                // If there is no data in the cache, create some
                if (FileDialog.thumbnailCache != null && path != null && path.length() != 0) {
                    thumb = FileDialog.thumbnailCache.get(path);
                }
                // On a cache miss the image is decoded at full size, then scaled to thumbWidth by
                // thumbHeight.
                if (thumb == null) {
                    Bitmap bm = BitmapFactory.decodeFile(path);
                    thumb = ThumbnailUtils.extractThumbnail(bm, owner.thumbWidth, owner.thumbHeight);

                    // Add the thumbnail to the cache if we could create it
                    if(null != thumb)
                    {
                        // The shared cache is created lazily and holds up to 200 thumbnails,
                        // because LruCache counts entries by default.
                        if (FileDialog.thumbnailCache == null) {
                            FileDialog.thumbnailCache = new LruCache<>(200);
                        }

                        // Double check that we don't already have one
                        if (null == FileDialog.thumbnailCache.get(path))
                        {
                            FileDialog.thumbnailCache.put(path, thumb);
                        }
                    }

                }

                // Set the thumbnail
                if(null != thumb)
                {
                    final Bitmap finalThumb = thumb;
                    final Runnable uiRunner = new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the handler's thread. Rows are matched by the path tag
                            // set in getView, so a recycled row tagged with another path is
                            // skipped.
                            for(int i = 0; i < owner.gridView.getChildCount(); i++)
                            {
                                View v = owner.gridView.getChildAt(i);
                                if (path.equals(v.findViewById(R.id.imgIcon).getTag()))
                                {
                                    ((ImageView)v.findViewById(R.id.imgIcon)).setImageBitmap(finalThumb);
                                    v.invalidate();
                                    break;
                                }
                            }
                        }
                    };

                    // Run in UI thread
                    owner.handler.post(uiRunner);
                }
            }
            else
            {
                try {
                    Thread.sleep(250);
                } catch (Exception e) {
                }
            }
        }
    }
}
