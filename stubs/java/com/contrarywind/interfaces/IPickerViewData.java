package com.contrarywind.interfaces;

/**
 * Stand-in for WheelView's IPickerViewData (the library is not served here); only the members
 * this app calls. A picker item that implements it is shown by this text.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
