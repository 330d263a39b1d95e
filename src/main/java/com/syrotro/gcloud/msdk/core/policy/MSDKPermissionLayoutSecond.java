/*
 * A RelativeLayout for a second permission notice, with quit, setting and confirm buttons, that
 * inflates its resource into itself and finds each child view by resource name. Each button's
 * click is forwarded to the matching method of an optional listener, which is ignored while unset
 * or after onDestroy. The text can be set as plain text or as parsed HTML, each button can be
 * shown or hidden, and the confirm button can be enabled or disabled. All setters check their
 * field for null, so they do nothing once onDestroy has cleared the references.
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

public class MSDKPermissionLayoutSecond extends RelativeLayout {

    private RelativeLayout permissionLayout;

    private TextView permissionTextView;
    private Button permissionQuitBtn;
    private Button permissionSettingBtn;
    private Button permissionConfirmBtn;

    private OnClickListener clickListener;
    
    /**
     * The three callbacks match the three buttons one to one; a caller must implement all of them
     * even if it hides some buttons.
     */
    public interface OnClickListener {

        void onQuitBtnClick();

        void onSettingBtnClick();

        void onConfirmBtnClick();

    }

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);

        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        int permissionLayoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");

        // Because the root is this view, inflate returns this view itself, so setLayoutVisibility
        // acts on the whole notice.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(permissionLayoutId, this);

        int permissionTextViewId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
        // The layout must contain this id and all three button ids; if a view is not found, the
        // call that follows on it throws.
        permissionTextView = (TextView) findViewById(permissionTextViewId);

        // Keeps links in the text tappable while clickable is reset to false, since
        // setMovementMethod can turn it on.
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        permissionTextView.setClickable(false);



        // Each button is looked up the same way and gets its own handler, which calls only its
        // matching listener method.
        final int quitBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
        permissionQuitBtn = (Button) permissionLayout.findViewById(quitBtnId);
        permissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Quit Button Click");

                if (clickListener != null) {
                    clickListener.onQuitBtnClick();
                }
            }
        });

        final int settingBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
        permissionSettingBtn = (Button) permissionLayout.findViewById(settingBtnId);
        permissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Setting Button Click");

                if (clickListener != null) {
                    clickListener.onSettingBtnClick();
                }
            }
        });

        final int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(confirmBtnId);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Confirm Button Click");

                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Package-private, so only code in this package can register the listener; calling it again
     * replaces the previous one.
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

    /**
     * Unlike setConfirmBtnVisible, this keeps the button visible but ignores taps while disabled;
     * it does nothing after onDestroy.
     */
    public void enableConfirmButton(boolean flag){
        if(permissionConfirmBtn != null){
            permissionConfirmBtn.setEnabled(flag);
        }
    }

    @SuppressWarnings("deprecation")
    public void setPermissionContentWithHtml(String permissionStr) {
        Spanned content;
        // API 24 and later use compact mode, which puts a single line break after headings, lists,
        // divs and blockquotes; older versions fall back to the legacy parser.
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

    /**
     * The visibility setters take a View constant such as VISIBLE or GONE and pass it through
     * unchanged.
     */
    public void setQuitBtnVisible(int visibility) {
        if (permissionQuitBtn != null) {
            permissionQuitBtn.setVisibility(visibility);
        }
    }

    public void setSettingBtnVisible(int visibility) {
        if (permissionSettingBtn != null) {
            permissionSettingBtn.setVisibility(visibility);
        }
    }

    public void setConfirmBtnVisible(int visibility) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setVisibility(visibility);
        }
    }

    /**
     * Drops the listener and all view references without detaching the view, so later clicks are
     * ignored and every setter becomes a no-op.
     */
    public void onDestroy() {
        clickListener = null;

        permissionLayout = null;
        permissionTextView = null;
        permissionQuitBtn = null;
        permissionSettingBtn = null;
        permissionConfirmBtn = null;
    }
}
