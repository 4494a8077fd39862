package me.obnolio.uuchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

/**
 * Places saved sticker labels over a picture: each label becomes a view in the given layout that
 * shows the sticker's first frame at its natural size times the label's scale, centred on the
 * label's point, turned by its rotation and mirrored when flipped, with the label's text in the
 * sticker's text box.
 */
public class SingleTouchViewManager {

    private final Context mContext;

    private final RelativeLayout mLayout;

    public SingleTouchViewManager(Context context, RelativeLayout layout) {
        mContext = context;
        mLayout = layout;
    }

    /**
     * center is in the layout's pixels. tx, ty, tw and th place the text box as fractions of the
     * sticker's width and height. stickerId, stickerCommentId and stickerType identify the label
     * and are not needed to show it; a view that is not editable takes no touches.
     */
    public void addStickerView(final float rotation, final PointF center, final float scale,
                               List<String> images, boolean editable, int stickerId,
                               String stickerCommentId, int stickerType, final float th,
                               final float tw, final float tx, final float ty, final String text,
                               final boolean isYFliped) {
        if (images == null || images.isEmpty()) {
            return;
        }
        final FrameLayout stickerView = new FrameLayout(mContext);
        stickerView.setEnabled(editable);
        stickerView.setClickable(editable);
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        stickerView.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLayout.addView(stickerView, new RelativeLayout.LayoutParams(0, 0));

        Glide.with(mContext).load(images.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                int width = Math.round(bitmap.getWidth() * scale);
                int height = Math.round(bitmap.getHeight() * scale);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = Math.round(center.x - width / 2f);
                params.topMargin = Math.round(center.y - height / 2f);
                stickerView.setLayoutParams(params);
                stickerView.setRotation(rotation);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleX(isYFliped ? -1f : 1f);

                if (!TextUtils.isEmpty(text) && tw > 0 && th > 0) {
                    TextView textView = new TextView(mContext);
                    textView.setText(text);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                            Math.round(width * tw), Math.round(height * th));
                    textParams.leftMargin = Math.round(width * tx);
                    textParams.topMargin = Math.round(height * ty);
                    stickerView.addView(textView, textParams);
                }
            }
        });
    }
}
