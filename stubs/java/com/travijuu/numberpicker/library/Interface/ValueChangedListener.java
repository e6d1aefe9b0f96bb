// Stand-in for the NumberPicker widget library (com.travijuu.numberpicker), which no registry serves:
// told the new value after a minus or plus tap.
package com.travijuu.numberpicker.library.Interface;

import com.travijuu.numberpicker.library.Enums.ActionEnum;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
