package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.internal.CheckableImageButton;

public final class CheckableButtonAccessibility extends k0.a_2 {
    public final CheckableImageButton v_button;

    public CheckableButtonAccessibility(CheckableImageButton p_button) {
        super();

        v_button = p_button;
    }

    @Override
    public final void c(View p_viewObj, AccessibilityEvent p_event) {
        super.c(p_viewObj, p_event);

        // Sets the event's checked state from the button after the superclass call.
        p_event.setChecked(v_button.isChecked());
    }

    @Override
    public final void d(View p_viewObj, l0.h_2 p_infoCompat) {
        View.AccessibilityDelegate v_delegate = this.a;
        AccessibilityNodeInfo v_infoObj = p_infoCompat.a;
        v_delegate.onInitializeAccessibilityNodeInfo(p_viewObj, v_infoObj);

        // The checkable flag comes from the button's field e, while the checked state is read from
        // the button each time.
        v_infoObj.setCheckable(v_button.e);
        v_infoObj.setChecked(v_button.isChecked());
    }
}
