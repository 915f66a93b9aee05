/*
 * Text view used as a permission prompt whose click listener is fixed internally. Each click hides
 * the view and increments a counter. The first two clicks ask the registered callback to request
 * the permission again, and later clicks open this app's system settings page. The public
 * setOnClickListener is a no-op, so outside code cannot replace this behaviour.
 */
package com.obmeren.obd.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class GrantPermissionMessageView extends AppCompatTextView {

    /**
     * With 3, clicks 1 and 2 go to the callback, and click 3 and every later one opens system
     * settings.
     */
    private final int CLICK_COUNT_THRESHOLD = 3;
    private GrantPermissionMessageView.RequestPermissionCallback requestPermissionCallback = null;
    private int clickCount = 0;

    public GrantPermissionMessageView(Context context) {
        // Each constructor delegates down the chain and also calls init, so init runs once per
        // level and the last listener installed is the one kept.
        this(context, null);
        init(null, 0);
    }

    public GrantPermissionMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs, 0);
    }

    public GrantPermissionMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // This goes through super because the overridden setOnClickListener below ignores all
        // calls.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ++clickCount;
                // clickCount is never reset, so the owner must make the view visible again for the
                // next click to count.
                setVisibility(GONE);
                if (clickCount < CLICK_COUNT_THRESHOLD) {
                    if (requestPermissionCallback != null) {
                        requestPermissionCallback.requestPermission();
                    }
                } else {
                    showSystemAppSettings();
                }
            }
        });
    }

    private void showSystemAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI with this app's package name makes the details screen open for this
        // app.
        i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        getContext().startActivity(i);

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // do nothing since our implementation will be in init(). This is for preventing the developer to override our implementation
    }

    public void setRequestPermissionCallback(GrantPermissionMessageView.RequestPermissionCallback requestPermissionCallback) {
        this.requestPermissionCallback = requestPermissionCallback;
    }

    /**
     * Implemented by the owner, which performs the actual permission request when the view asks
     * for it.
     */
    public interface RequestPermissionCallback {
        public void requestPermission();
    }
}
