/*
 * Builds a dialog with its own layout: a title, a message, an optional custom content view and a
 * row of equally weighted buttons separated by thin divider images. Builder collects settings into
 * an AlertParams, and create() applies them to a new CustomDialog. It adds the positive, negative
 * and neutral buttons in that order, or a single OK button if none is set. It then styles button
 * backgrounds by child count and sizes the window to 91% of the screen width. Each button's click
 * passes its index to its listener and then dismisses the dialog.
 */
package com.dradenix.moweather.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.log.MojiLog;

public class CustomDialog extends Dialog {

    /**
     * Static so that the nested Builder can use it when logging.
     */
    private static String tag = CustomDialog.class.getName();

    private TextView messageText;
    private TextView titleText;
    private LinearLayout buttonLayout;
    private LinearLayout contentLayout;
    /**
     * Number of buttons added so far. It decides whether a divider goes before the next button,
     * and which index that button reports.
     */
    private int buttonCount;

    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        // The window feature must be requested before setContentView adds content, which is why
        // this comes before initViews.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_custom);
        setCancelable(true);
        buttonLayout = (LinearLayout) findViewById(R.id.btnLayout);
    }

    public void setMessage(CharSequence message) {
        // The message view is looked up on every call; if the layout lacks it, the message is
        // silently dropped.
        messageText = (TextView) findViewById(R.id.dialogtext);
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    /** For a dialog whose content view holds its own actions: hides the button row. */
    public void setNoButton() {
        buttonLayout.setVisibility(View.GONE);
    }

    public void setCustomView(View view) {
        contentLayout = (LinearLayout) findViewById(R.id.viewLayout);
        // Existing children are cleared first, so a second call replaces the previous content view
        // instead of stacking it.
        contentLayout.removeAllViewsInLayout();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike setMessage there is no null check here, so the layout must contain the title
        // view.
        titleText = (TextView) findViewById(R.id.dialogtext_title);
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleText = (TextView) findViewById(R.id.dialogtext_title);
        titleText.setText(titleId);
    }

    private Button addButton(int btnTextId, final DialogInterface.OnClickListener listener) {
        return addButtonText(getContext().getResources().getString(btnTextId), listener);
    }

    private Button addButtonText(CharSequence btnText, final DialogInterface.OnClickListener listener) {
        Button btn = new Button(getContext());
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(16);
        btn.setText(btnText);
        btn.setTextColor(ResUtil.getColorById(R.color.common_black_80));
        // Every button after the first is preceded by a divider 1 pixel wide, so the layout's
        // children alternate button, divider, button.
        if (buttonCount > 0) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.custom_dialog_line_dot);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            buttonLayout.addView(dot, dotParams);
        }
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        btnParams.weight = 1.0f;
        buttonLayout.addView(btn, btnParams);
        // The index is captured before buttonCount is incremented. With a positive and a neutral
        // listener set, positive reports 0 and neutral reports 1, because the unset negative
        // button is skipped.
        final int index = buttonCount;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this, index);
                // The listener runs before dismiss, so it still sees the dialog showing.
                CustomDialog.this.dismiss();
            }
        });
        buttonCount++;
        return btn;
    }

    public static class Builder {
        /**
         * Builder setters write into this object; no dialog is touched until create() runs.
         */
        private final AlertParams params;

        public Builder setTitle3(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setTitle2(int title) {
            params.title = params.context.getText(title);
            return this;
        }

        /**
         * setTitle and setCancelable delegate to the numbered variants, which do the actual
         * writes.
         */
        public Builder setTitle(CharSequence title) {
            return setTitle3(title);
        }

        public Builder setTitle(int title) {
            return setTitle2(title);
        }

        public Builder(Context context) {
            this.params = new CustomDialog.AlertParams(context);
        }

        public CustomDialog.Builder setMessage(int message) {
            this.params.message = params.context.getText(message);
            return this;
        }

        public CustomDialog.Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        /**
         * The text is only used if the listener is non-null. create() skips a button whose
         * listener is null even when its text was set.
         */
        public CustomDialog.Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            this.params.positiveText = params.context.getText(textId);
            this.params.positiveListener = listener;
            return this;
        }

        public CustomDialog.Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.positiveText = text;
            this.params.positiveListener = listener;
            return this;
        }

        public CustomDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            this.params.negativeText = this.params.context.getText(textId);
            this.params.negativeListener = listener;
            return this;
        }

        public CustomDialog.Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.negativeText = text;
            this.params.negativeListener = listener;
            return this;
        }

        public CustomDialog.Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
            this.params.neutralText = this.params.context.getText(textId);
            this.params.neutralListener = listener;
            return this;
        }

        public CustomDialog.Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.params.neutralText = text;
            this.params.neutralListener = listener;
            return this;
        }

        public CustomDialog.Builder setCancelable2(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public CustomDialog.Builder setCanceledOnTouchOutside(boolean cancelOutside) {
            this.params.canceledOnTouchOutside = cancelOutside;
            return this;
        }

        public CustomDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.params.cancelListener = onCancelListener;
            return this;
        }

        public CustomDialog.Builder setCustomView(View view) {
            this.params.customView = view;
            return this;
        }

        public CustomDialog.Builder setView(View view) {
            return setCustomView(view);
        }

        public CustomDialog.Builder setCancelable(boolean cancelable) {
            return setCancelable2(cancelable);
        }

        /**
         * Each call builds a fresh dialog from the same parameters. A View can have only one
         * parent, so calling create() twice with the same custom view throws when the second
         * dialog adds it.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(this.params.context);
            dialog.setCancelable(this.params.cancelable);
            dialog.setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
            dialog.setOnCancelListener(this.params.cancelListener);

            if (this.params.title != null) {
                dialog.setTitle(this.params.title);
            }
            MojiLog.debug(tag, "===============" + params.positiveListener + "," + this.params.negativeListener + "," + this.params.neutralListener);
            // Buttons are added only for non-null listeners, in positive, negative, neutral order.
            if (this.params.positiveListener != null) {
                dialog.addButtonText(this.params.positiveText, this.params.positiveListener);
            }
            if (this.params.negativeListener != null) {
                dialog.addButtonText(this.params.negativeText, this.params.negativeListener);
            }
            if (this.params.neutralListener != null) {
                dialog.addButtonText(this.params.neutralText, this.params.neutralListener);
            }

            // With no listeners at all, an OK button that just dismisses is added, so the dialog
            // always has at least one button.
            if (this.params.positiveListener == null && this.params.negativeListener == null && this.params.neutralListener == null) {
                dialog.addButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
            }
            // Backgrounds depend on buttonLayout's child count, so this must run after every
            // button has been added.
            applyButtonBackgrounds(dialog);
            if (this.params.customView != null) {
                dialog.setCustomView(this.params.customView);
            }
            dialog.setMessage(this.params.message);
            // The width is 91% of the screen width, truncated: a 1080-pixel screen gives 982
            // pixels. The height wraps the content.
            dialog.getWindow().setLayout((int) (UiUtil.getScreenWidth() * 0.91), LinearLayout.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private void applyButtonBackgrounds(final CustomDialog dialog) {
            View view;
            final LinearLayout btnLayout = dialog.getButtonLayout();
            // Dividers count as children. One button gives 1 child, which gets the single
            // selector. Two buttons give 3 children (button, divider, button), and the divider
            // takes the middle selector. Three buttons give 5 children, which match no case and
            // keep their default backgrounds.
            final int count = btnLayout.getChildCount();
            switch (count) {
            case 3:
                view = btnLayout.getChildAt(0);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_left_selector);
                }

                view = btnLayout.getChildAt(1);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_middle_selector);
                }

                view = btnLayout.getChildAt(2);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_right_selector);
                }
                break;
            case 2:
                view = btnLayout.getChildAt(0);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_left_selector);
                }

                view = btnLayout.getChildAt(1);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_right_selector);
                }
                break;
            case 1:
                view = btnLayout.getChildAt(0);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.custom_dialog_btn_single_selector);
                }
                break;
            default:
                break;
            }
        }

        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            // The same width is set again once the dialog is showing.
            dialog.getWindow().setLayout((int) (UiUtil.getScreenWidth() * 0.91), LinearLayout.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }

    public static class AlertParams {
        private Context context;
        private DialogInterface.OnCancelListener cancelListener;
        private View customView;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private CharSequence positiveText;
        private CharSequence title;
        /**
         * By default the dialog can be cancelled with the back key but not by touching outside it.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;

        public AlertParams(Context context) {
            this.context = context;
        }
    }
}
