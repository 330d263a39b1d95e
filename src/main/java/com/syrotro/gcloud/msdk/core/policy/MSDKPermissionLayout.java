/*
 * A RelativeLayout that inflates a permission notice into itself, looks up its text view and
 * confirm button by resource name, and forwards confirm clicks to an optional listener. Content
 * can be set as plain text or as parsed HTML. Every setter checks for null, so after onDestroy
 * clears the references the setters do nothing.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayout extends RelativeLayout {
    private RelativeLayout permissionLayout;

    private TextView permissionTextView;
    private Button permissionConfirmBtn;

    private OnClickListener clickListener;

    public interface OnClickListener {
        void onConfirmBtnClick();
    }

    public MSDKPermissionLayout(Context context) {
        super(context);

        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        String layoutName = "msdk_permission_layout";
        int permissionLayoutId = MSDKPolicyResourceUtil.getLayoutId(context, layoutName);

        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // permissionLayout is this view itself and setLayoutVisibility shows or hides the whole
        // view.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(permissionLayoutId, this);

        String id = "msdk_permission_content_tv";
        int permissionTextViewId = MSDKPolicyResourceUtil.getId(context, id);
        // The inflated layout must contain this id and the confirm button id; if a view is not
        // found, the next call on it throws.
        permissionTextView = (TextView) findViewById(permissionTextViewId);

        // Lets links in the text be tapped; setMovementMethod can make the view clickable, so
        // clickable is set back to false afterward.
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        permissionTextView.setClickable(false);



        final int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(confirmBtnId);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");

                // Clicks are ignored when no listener is set or after onDestroy.
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Package-private, so only code in this package can register for clicks.
     */
    void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setLayoutVisibility(int visibility) {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(visibility);
        }
    }

    public void setPermissionContent(CharSequence permissionStr) {
        if (permissionTextView != null) {
            permissionTextView.setText(permissionStr);
        }
    }

    @SuppressWarnings("deprecation")
    public void setPermissionContentWithHtml(String permissionStr) {
        Spanned content;
        // From API 24 on, compact mode with these separator flags puts a single line break after
        // block elements; older versions use the legacy one-argument call, which is why the
        // deprecation warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int flags = Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM;
            content = Html.fromHtml(permissionStr, flags);
        } else {
            content = Html.fromHtml(permissionStr);
        }

        setPermissionContent(content);
    }

    public void setConfirmBtnVisible(int visibility) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * Only drops references; the view stays in its parent, and later setter calls become no-ops.
     */
    public void onDestroy() {
        clickListener = null;

        permissionLayout = null;
        permissionTextView = null;

        permissionConfirmBtn = null;
    }
}
