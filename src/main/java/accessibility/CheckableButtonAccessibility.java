/*
 * Reports a CheckableImageButton's checked state to accessibility services, both on accessibility
 * events and on node info. It holds the button given at construction and reads that button's state
 * on each callback, so later state changes show up with no extra update call.
 */
package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.internal.CheckableImageButton;

public final class CheckableButtonAccessibility extends AccessibilityDelegateCompat {
    public final CheckableImageButton v_button;

    public CheckableButtonAccessibility(CheckableImageButton p_button) {
        super();

        v_button = p_button;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View p_viewObj, AccessibilityEvent p_event) {
        super.onInitializeAccessibilityEvent(p_viewObj, p_event);

        // Runs after super, so the live checked state from the button is the value left on the
        // event.
        p_event.setChecked(v_button.isChecked());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View p_viewObj, AccessibilityNodeInfoCompat p_infoCompat) {
        // The unwrapped framework node is the same node the compat wrapper holds, so setters on it
        // change the node info that super fills.
        AccessibilityNodeInfo v_infoObj = p_infoCompat.unwrap();
        super.onInitializeAccessibilityNodeInfo(p_viewObj, p_infoCompat);

        // The checkable flag comes from the button's checkable setting, while the checked state is read from
        // the button each time.
        v_infoObj.setCheckable(v_button.isCheckable());
        v_infoObj.setChecked(v_button.isChecked());
    }
}
