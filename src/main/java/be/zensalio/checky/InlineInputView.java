/*
 * Compound view for entering one name, built from an inflated layout that holds the nameText field
 * and the addBtn and cancelBtn buttons. The buttons forward to a Callback set by the owner.
 * getValue and setValue go straight to the field, so the view keeps no text of its own.
 */
package be.zensalio.checky;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InlineInputView extends LinearLayout {
    /**
     * May be null, in which case the button handlers only log.
     */
    Callback onFinished;

    public InlineInputView(Context context) {
        super(context);
        init(null, 0);
    }

    public InlineInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public InlineInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Focus moves to the field each time this view itself becomes visible, so the user can
        // start typing at once.
        if (visibility == View.VISIBLE) {
            TextView name = (TextView) findViewById(R.id.nameText);
            name.requestFocus();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up here because they exist only once the layout has been
        // inflated, which is after the constructors run.
        ImageButton addBtn = (ImageButton) findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler leaves reading the value and hiding the view to the callback.
                if (onFinished != null) {
                    onFinished.onSuccess();
                } else {
                    Log.d("InlineInputView", "onAddClick: " + getValue());
                }
            }
        });
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFinished != null) {
                    onFinished.onCancel();
                } else {
                    Log.d("InlineInputView", "onCancelClick");
                }
            }
        });
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }


    public void setValue(String text) {
        EditText input = (EditText) findViewById(R.id.nameText);
        input.setText(text);
    }

    public String getValue() {
        EditText input = (EditText) findViewById(R.id.nameText);
        return input.getText().toString();
    }

    public void setCallback(Callback onFinished) {
        this.onFinished = onFinished;
    }
}
