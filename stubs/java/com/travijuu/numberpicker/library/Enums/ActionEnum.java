// Stand-in for the NumberPicker widget library (com.travijuu.numberpicker), which no registry serves:
// the action a value change came from.
package com.travijuu.numberpicker.library.Enums;

public enum ActionEnum {
    INCREMENT, DECREMENT
}
