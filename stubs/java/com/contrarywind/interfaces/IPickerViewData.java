// Stand-in for Android-PickerView 4.x (com.contrarywind.interfaces), not served here: the members this app calls.
package com.contrarywind.interfaces;

/** An option that names itself in a picker. */
public interface IPickerViewData {
    String getPickerViewText();
}
