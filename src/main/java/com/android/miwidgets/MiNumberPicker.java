package com.android.miwidgets; public class MiNumberPicker extends android.widget.LinearLayout { public MiNumberPicker(android.content.Context c){super(c);} }
