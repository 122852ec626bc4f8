package com.android.miwidgets; class FastScroller2 { }
