/*
 * Stand-in for OnekeyShare of ShareSDK (cn.sharesdk.onekeyshare), the share panel: a sharing
 * service, not rebuilt here. show opens a plain list with the caller's own entries
 * (setCustomerLogo) and one that hands the title, text and link to the system's share sheet;
 * hidden platforms are only noted, as there are no platforms to list.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mImageUrl;
    private String mUrl;
    private final List<String> mHiddenPlatforms = new ArrayList<>();
    private final List<String> mCustomerLabels = new ArrayList<>();
    private final List<View.OnClickListener> mCustomerListeners = new ArrayList<>();

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addHiddenPlatform(String platform) {
        mHiddenPlatforms.add(platform);
    }

    /** Adds an entry of the caller's own to the panel; a tap on it calls listener. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
            View.OnClickListener listener) {
        mCustomerLabels.add(label);
        mCustomerListeners.add(listener);
    }

    public void show(final Context context) {
        final int count = mCustomerLabels.size();
        String[] items = mCustomerLabels.toArray(new String[count + 1]);
        items[count] = "分享到其他应用";
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setTitle(mTitle)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which < count) {
                            mCustomerListeners.get(which).onClick(dialog[0].getListView());
                        } else {
                            shareToSystem(context);
                        }
                    }
                })
                .create();
        dialog[0].show();
    }

    private void shareToSystem(Context context) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {mText, mUrl, mImageUrl}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(intent, mTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
