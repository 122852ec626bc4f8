package com.android.miwidgets; public class MiDatePicker extends android.widget.FrameLayout { public MiDatePicker(android.content.Context c){super(c);} }
